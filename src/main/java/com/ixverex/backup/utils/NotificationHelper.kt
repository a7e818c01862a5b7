/*
 * Creates the app's transfer notification channel when constructed on Android O or later, then
 * builds notifications on it. There are two builders: an ongoing one with a progress bar and a
 * tap-to-open one that cancels itself. Callers take a Builder, then post it with notify under an
 * id; posting again with the same id updates it, and cancelNotification removes it.
 */
package com.ixverex.backup.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R

/**
 * Builds and posts the transfer notifications on the app's own channel.
 */
class NotificationHelper(private val context: Context) {
    private val manager = NotificationManagerCompat.from(context)

    init {
        // Channels exist only from Android O. Creating one whose id already exists does not reset
        // its importance, so each new helper can run this again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            val systemManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            systemManager.createNotificationChannel(channel)
        }
    }

    /**
     * Ongoing notification with a 0-100 progress bar.
     */
    fun getNotification(title: String, body: String, progress: Int): NotificationCompat.Builder {
        // The ongoing builder has a maximum of 100 and a determinate bar, so a progress of 45
        // fills 45 percent. setOnlyAlertOnce keeps repeated updates under one id from alerting
        // again.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle(title)
            .setContentText(body)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, progress, false)
    }

    /**
     * Notification that opens resultIntent on tap and then goes away.
     */
    fun getNotification(
        title: String,
        body: String,
        resultIntent: PendingIntent
    ): NotificationCompat.Builder {
        // This builder has no progress bar, and setAutoCancel removes the notification once it is
        // tapped.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(resultIntent)
    }

    fun notify(id: Int, builder: NotificationCompat.Builder) {
        // Posting under an id that is already shown replaces that notification instead of adding a
        // new one.
        manager.notify(id, builder.build())
    }

    fun cancelNotification(id: Int) {
        manager.cancel(id)
    }

    companion object {
        /**
         * Changing this id makes a new channel, and user settings made for the old channel do not
         * carry over.
         */
        private const val CHANNEL_ID = "backup_transfers"
    }
}
