/*
 * Serializable record for one item, so lists of it can be passed as intent extras; only title is
 * read-only.
 */
package com.ixverex.backup.model

import android.graphics.drawable.Drawable

import java.io.Serializable

data class AllMedia(
        val title: String,
        var duration: String?,
        var size: String?,
        var path: String?,
        var date: String?,
        var checked: Boolean,
        var appIcon: Drawable?,
        var phoneNo: String?

):Serializable
