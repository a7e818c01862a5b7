/*
 * Handles the retry and clear actions for a download notification. Each broadcast carries a
 * notification id, a file path and a Drive file id. On ACTION_RETRY it cancels that notification
 * and starts MyDownloadService again in the foreground with the same path and id. On ACTION_CLEAR
 * it only cancels the notification. A broadcast missing either string extra, or carrying any other
 * action, does nothing.
 */
package com.ixverex.backup.broadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.ixverex.backup.service.MyDownloadService
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.NotificationHelper

class DownloadRetryJobReceiver: BroadcastReceiver() {

   lateinit var mNotificationHelper: NotificationHelper
     val TAG = "DownloadRetryJobReceiver"
     val ACTION_RETRY = "ACTION_RETRY"
     val ACTION_CLEAR = "ACTION_CLEAR"

    override fun onReceive(context: Context, intent: Intent) {
        mNotificationHelper = NotificationHelper(context)
        // A missing id falls back to 0, and that 0 is what gets cancelled.
        val notificationId = intent.getIntExtra(MyConstants.KEY_NOTI_ID, 0)
        val requestFilePath = intent.getStringExtra(MyConstants.KEY_FILEPATH)
        val requestFileId = intent.getStringExtra(MyConstants.KEY_DRIVE_FILE_ID)
        if (requestFilePath != null && requestFileId != null) {
            val action = intent.action
            when (action) {
                ACTION_RETRY -> {
                    mNotificationHelper.cancelNotification(notificationId)
                    val attemptDownload = Intent(context, MyDownloadService::class.java)
                    attemptDownload.putExtra(MyConstants.KEY_FILEPATH, requestFilePath)
                    attemptDownload.putExtra(MyConstants.KEY_DRIVE_FILE_ID, requestFileId)
                    // The service is started as a foreground service so the start is allowed from
                    // a broadcast on recent Android versions; the service must then call
                    // startForeground promptly.
                    ContextCompat.startForegroundService(context, attemptDownload)
                }
                ACTION_CLEAR -> mNotificationHelper.cancelNotification(notificationId)
            }
        }
    }

}
