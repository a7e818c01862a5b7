/*
 * Downloads one Google Drive file to a local path inside a foreground service and reports the
 * download through notifications and broadcasts. onStartCommand reads the path and file ID from
 * the start intent and starts foreground with a progress notification. It then hands the download
 * to downloadFile, which runs on a single worker thread. That thread's progress listener drives
 * onProgress and onSuccess. A failed task leads to onErrors, which posts a notification whose
 * Retry and Cancel actions carry the same path and ID to DownloadRetryJobReceiver.
 */
package com.ixverex.backup.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.ixverex.backup.broadcastReceiver.DownloadRetryJobReceiver
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.NotificationHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.media.MediaHttpDownloader
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.Executors

class MyDownloadService : Service() {
    private lateinit var mFileSavePath: String
    private lateinit var mDriveFileId: String
    private val TAG = "MyDownloadService"
    private lateinit var mDriveService: Drive
    private lateinit var mNotificationHelper: NotificationHelper
    /**
     * Notification slots: 1 holds the foreground progress notification, 2 the failure notification
     * with its actions; onSuccess posts to a separate slot, 10.
     */
    val NOTIFICATION_ID = 1
    val NOTIFICATION_RETRY_ID = 2
    private lateinit var notification: NotificationCompat.Builder
    /**
     * One thread, so downloads from repeated start commands run one after another in arrival order
     * rather than at the same time.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun onCreate() {
        super.onCreate()
        mNotificationHelper = NotificationHelper(this)
        // The Drive client is built only when a Google account is already signed in; the
        // credential is limited to the DRIVE_FILE scope.
        val googleAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (googleAccount != null) {
            val credential = GoogleAccountCredential.usingOAuth2(
                this, setOf<String>(DriveScopes.DRIVE_FILE)
            )
            credential.selectedAccount = googleAccount.account
            mDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential
            ).setApplicationName(getString(R.string.app_name))
                .build()
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("Not yet implemented")
    }

    /**
     * Each start command overwrites mFileSavePath and mDriveFileId, so onErrors always reports the
     * file from the latest start, even if an earlier queued download is the one that failed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = mNotificationHelper
            .getNotification(
                baseContext.getString(R.string.downloading),
                baseContext.getString(R.string.in_progress),
                0
            )
            .build()
        // startForeground is called before the intent is read, so the service is promoted to the
        // foreground as soon as it is started.
        startForeground(NOTIFICATION_ID, notification)
        // The intent must carry both KEY_FILEPATH and KEY_DRIVE_FILE_ID; if either is missing, the
        // !! throws a NullPointerException.
        mFileSavePath = intent?.getStringExtra(MyConstants.KEY_FILEPATH)!!
        mDriveFileId = intent.getStringExtra(MyConstants.KEY_DRIVE_FILE_ID)!!
        // The Task listeners are attached without an executor, so onErrors runs on the main thread
        // after the worker thread's exception.
        downloadFile(File(mFileSavePath), mDriveFileId)
            .addOnSuccessListener {
                Log.d(TAG, "onSuccess:")
            }
            .addOnFailureListener { e ->
                Log.d(TAG, "onFailure: ${e.localizedMessage}")
                onErrors()
            }
        // Hiển thị hộp thoại DialogFragment
        val dialogIntent = Intent()
        dialogIntent.action = "ACTION_SHOW_DOWNLOAD_DIALOG"
        sendBroadcast(dialogIntent)
        // START_NOT_STICKY: if the process is killed, the system does not restart the service, so
        // an interrupted download is not resumed.
        return Service.START_NOT_STICKY
    }

    /**
     * fileName receives the Drive file ID from downloadFile and is used only in log lines.
     */
    inner class FileDownloadProgressListener(private val fileName: String) :
        MediaHttpDownloaderProgressListener {
        override fun progressChanged(downloader: MediaHttpDownloader?) {
            when (downloader?.downloadState) {

                MediaHttpDownloader.DownloadState.MEDIA_IN_PROGRESS -> {
                    // progress is the fraction of bytes downloaded, from 0.0 to 1.0. For example,
                    // 0.375 becomes 37.5 here, and onProgress truncates it to 37.
                    val percentProgress = downloader.progress * 100
                    Log.d("TAG", "Download: $fileName - $percentProgress%")
                    onProgress(percentProgress)

                }

                MediaHttpDownloader.DownloadState.MEDIA_COMPLETE -> {
                    Log.d("TAG", "Download Completed!")
                    // MEDIA_COMPLETE fires once the last chunk is written, before
                    // executeMediaAndDownloadTo returns.
                    onSuccess()
                }

                MediaHttpDownloader.DownloadState.NOT_STARTED -> {
                    Log.d("TAG", "Download Not Started!")
                }

                else -> {}
            }
        }

    }

    /**
     * Runs on the service's single-thread executor, so the Drive request runs off the main
     * thread. The progress listener, and therefore onProgress and onSuccess, is invoked on that
     * worker thread.
     */
    private fun downloadFile(targetFile: File, fileId: String): Task<Void?> =
        Tasks.call(executor) {
            val outputStream: OutputStream = FileOutputStream(targetFile)
            // files()[fileId] is Kotlin index syntax for files().get(fileId), a metadata request
            // that is turned into a media download below.
            val download = mDriveService.files()[fileId]
            download.mediaHttpDownloader.apply {
                // With direct download disabled, the file is fetched in range requests of
                // chunkSize bytes, and the listener fires after each chunk. That per-chunk
                // callback is what makes progress updates possible.
                isDirectDownloadEnabled = false
                // 1 × 1024 × 512 = 524,288 bytes, so a 2 MB file arrives in four chunks.
                chunkSize = 1 * 1024 * 512
                progressListener = FileDownloadProgressListener(fileId)
            }

            // use closes the stream even when the download throws. FileOutputStream has already
            // created or truncated the target file, so a failure leaves a partial file behind.
            outputStream.use { download.executeMediaAndDownloadTo(it) }
            null
        }

    /**
     * The clear broadcast asks whatever listens for it to remove the progress notification; the
     * failure notification then goes in slot 2 so it is not tied to the foreground slot.
     */
    private fun onErrors() {

        val clearIntent = Intent("ACTION_CLEAR_NOTIFICATION")
        clearIntent.putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_ID)
        sendBroadcast(clearIntent)

        // Tapping the failure notification's body opens MainActivity; the two actions below go to
        // the receiver instead.
        val openInfoIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val retryIntent = Intent(this, DownloadRetryJobReceiver::class.java)
        retryIntent.putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_RETRY_ID)
        retryIntent.putExtra(MyConstants.KEY_FILEPATH, mFileSavePath)
        retryIntent.putExtra(MyConstants.KEY_DRIVE_FILE_ID, mDriveFileId)
        retryIntent.action = "ACTION_RETRY"

        val clearRetryIntent = Intent(this, DownloadRetryJobReceiver::class.java)
        clearRetryIntent.putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_RETRY_ID)
        clearRetryIntent.putExtra(MyConstants.KEY_FILEPATH, mFileSavePath)
        clearRetryIntent.putExtra(MyConstants.KEY_DRIVE_FILE_ID, mDriveFileId)
        clearRetryIntent.action = "ACTION_CLEAR"

        // Both PendingIntents use request code 0. They stay distinct only because their actions
        // differ ("ACTION_RETRY" and "ACTION_CLEAR"); FLAG_UPDATE_CURRENT gives them this
        // failure's file rather than an earlier one's.
        val retryPendingIntent = PendingIntent.getBroadcast(this, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val clearPendingIntent = PendingIntent.getBroadcast(this, 0, clearRetryIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notification = mNotificationHelper
            .getNotification(
                getString(R.string.error_download_failed),
                getString(R.string.message_download_failed),
                openInfoIntent
            )
            .addAction(R.drawable.icon, "Retry", retryPendingIntent)
            .addAction(R.drawable.icon, "Cancel", clearPendingIntent)

        mNotificationHelper.notify(NOTIFICATION_RETRY_ID, notification)
        // The failed download is over: the progress notification goes and the service stops.
        stopForeground(true)
        stopSelf()
    }


    /**
     * Runs on the executor thread from the listener; it broadcasts a final progress of 100 before
     * posting the success notification.
     */
    fun onSuccess() {
        // Handle successful download.

        val downloadSuccessIntent = Intent()
        downloadSuccessIntent.action = "ACTION_DOWNLOAD"
        downloadSuccessIntent.putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_ID)
        downloadSuccessIntent.putExtra(MyConstants.KEY_PROGRESS, 100)
        sendBroadcast(downloadSuccessIntent)

        val resultIntent = Intent(baseContext, MainActivity::class.java)
        val resultPendingIntent: PendingIntent = PendingIntent.getActivity(
            baseContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        notification = mNotificationHelper
            .getNotification(
                baseContext.getString(R.string.message_download_success),
                baseContext.getString(R.string.file_download_successful),
                resultPendingIntent
            )
        // Slot 10 is separate from NOTIFICATION_ID, so the success message does not replace the
        // progress notification's slot.
        mNotificationHelper.notify(10, notification)
        stopForegroundService()
    }


    /**
     * Called once per downloaded chunk, so the broadcast and notification rates follow the chunk
     * count, not a timer.
     */
    fun onProgress(progress: Double) {
        //update progress when downloading
        val progressIntent = Intent()
        progressIntent.action = "ACTION_PROGRESS_DOWNLOAD"
        progressIntent.putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_ID)
        progressIntent.putExtra(MyConstants.KEY_PROGRESS, progress.toInt())
        sendBroadcast(progressIntent)

        notification = mNotificationHelper
            .getNotification(
                baseContext.getString(R.string.downloading),
                baseContext.getString(R.string.in_progress),
                progress.toInt()
            )
        mNotificationHelper.notify(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets an already submitted download finish but accepts no new tasks.
        executor.shutdown()
    }

    private fun stopForegroundService() {
        // false detaches the service from the foreground but leaves the last posted progress
        // notification on screen.
        stopForeground(false)
        stopSelf()
    }
}
