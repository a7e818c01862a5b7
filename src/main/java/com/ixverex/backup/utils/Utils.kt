package com.ixverex.backup.utils

import android.graphics.drawable.Drawable
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.model.GoogleDriveFileHolder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

/**
 * Formatting helpers and the JSON conversions for AllMedia and GoogleDriveFileHolder lists.
 */
object Utils {

    /**
     * Drawable fields (AllMedia.appIcon) are left out of JSON both ways.
     */
    private val gson: Gson = GsonBuilder()
        .setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean =
                Drawable::class.java.isAssignableFrom(f.declaredClass)

            override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        })
        .create()

    /**
     * Bytes as a readable size with 1024 steps, for example "1.5 MB". Zero or less gives "0 B".
     */
    fun getFileSize(size: Long): String {
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB")
        // This is the power of 1024 to divide by. For 1536, log10(1536)/log10(1024) ≈ 1.06 gives
        // group 1, and 1536/1024 prints as "1.5 KB".
        val group = (log10(size.toDouble()) / log10(1024.0)).toInt()
        // Locale.US keeps the decimal point a dot on every device, and "0.#" prints at most one
        // decimal place.
        return DecimalFormat("0.#", DecimalFormatSymbols(Locale.US))
            .format(size / 1024.0.pow(group)) + " " + units[group]
    }

    /**
     * Epoch millis as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    fun toYYYYMMDDHHMMSS(millis: Long): String {
        // Locale.US keeps the digits Western on every device.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))
    }

    /**
     * A duration in millis as "mm:ss", or "h:mm:ss" from one hour on.
     */
    fun getTimeFromMillis(millis: Long): String {
        // Leftover millis are dropped. 59999 gives "00:59", and 3725000 gives 3725 s, which prints
        // as "1:02:05".
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Null when the JSON is empty or the literal null.
     */
    fun deserializeAllMediaListFromJson(json: String): List<AllMedia>? {
        // Text that is not a JSON array of AllMedia makes Gson throw rather than return null.
        return gson.fromJson(json, object : TypeToken<List<AllMedia>>() {}.type)
    }

    fun serializeFileHolderListToJson(list: List<GoogleDriveFileHolder>): String? {
        return gson.toJson(list)
    }
}
