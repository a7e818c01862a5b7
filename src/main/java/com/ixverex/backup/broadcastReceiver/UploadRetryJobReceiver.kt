/*
 * Handles the retry and clear actions for an upload notification. Each broadcast carries a
 * notification id and a file path. On ACTION_RETRY it cancels that notification and starts
 * MyUploadService in the foreground, with the path wrapped in an AllMedia. On ACTION_CLEAR it only
 * cancels the notification. A missing path, or any other action, leaves everything untouched.
 */
package com.ixverex.backup.broadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import java.io.File

import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.service.MyUploadService
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.NotificationHelper

class UploadRetryJobReceiver : BroadcastReceiver() {

    lateinit var mNotificationHelper: NotificationHelper
     val TAG = "RetryJobReceiver"
     val ACTION_RETRY = "ACTION_RETRY"
     val ACTION_CLEAR = "ACTION_CLEAR"

    override fun onReceive(context: Context, intent: Intent) {
        mNotificationHelper = NotificationHelper(context)
        // A missing id falls back to 0, and that 0 is what gets cancelled.
        val notificationId = intent.getIntExtra(MyConstants.KEY_NOTI_ID, 0)
        val requestFilePath = intent.getStringExtra(MyConstants.KEY_FILEPATH)
        if (requestFilePath != null) {
            val action = intent.action
            when (action) {
                ACTION_RETRY -> {
                    mNotificationHelper.cancelNotification(notificationId)
                    // The AllMedia built below takes the file name as its title and the full path
                    // as its path, sets checked to false and leaves every other field null.
                    val attemptUpload = Intent(context, MyUploadService::class.java)
                    // The service reads its files from KEY_LIST, so the path goes there as a
                    // one-item list.
                    attemptUpload.putExtra(MyConstants.KEY_LIST, arrayListOf(AllMedia(File(requestFilePath).name, null, null, requestFilePath, null, false, null, null)))
                    ContextCompat.startForegroundService(context, attemptUpload)
                }
                ACTION_CLEAR -> mNotificationHelper.cancelNotification(notificationId)
            }
        }
    }


}
