/*
 * Runs a started foreground service that uploads a list of media files to the signed-in user's
 * Google Drive root, one file at a time. onStartCommand reads the list from the intent and starts
 * the chain with the first item. uploadFileToDrive moves the shared counters forward and hands the
 * file to uploadFile, which runs a chunked Drive create request on a single-thread executor. The
 * progress listener reports percentages and, on completion, starts the next item; the task's
 * failure listener posts a retry notification and also moves on. When the counters reach the list
 * size, a summary broadcast and notification go out and the service stops.
 */
package com.ixverex.backup.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.app.NotificationCompat
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.ixverex.backup.broadcastReceiver.UploadRetryJobReceiver
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.model.GoogleDriveFileHolder
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.NotificationHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener
import com.google.api.client.http.FileContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class MyUploadService : Service() {

    private val TAG = "MyUploadService"
    /**
     * NOTIFICATION_ID is the ongoing foreground progress notification and NOTIFICATION_RETRY_ID is
     * the separate failure notification, so a failure never replaces the progress notification by
     * id.
     */
    val NOTIFICATION_ID = 1
    val NOTIFICATION_RETRY_ID = 2
    private val JOB_ID = 102

    /**
     * The counters below index into this list, so it must stay unchanged while a chain of uploads
     * runs.
     */
    lateinit var mList: ArrayList<AllMedia>
    private lateinit var mNotificationHelper: NotificationHelper
    private lateinit var notification: NotificationCompat.Builder
    private lateinit var mDriveService: Drive
    /**
     * Path of the last upload started; onErrors puts it into the retry and clear intents.
     */
    private lateinit var mFilePath: String
    /**
     * One thread means uploads never overlap; a next upload queued from inside the progress
     * listener waits until the current callable returns.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * These are written from both the executor thread (progress listener) and the main thread
     * (failure listener). totalProcessedFiles counts items started, including those with no path,
     * and doubles as the index of the next item: with 3 items it is 1 once the first starts, so
     * the next pick is mList[1], and at 3 the list is done.
     */
    var successCounter = 0
    var failedCounter = 0
    var totalProcessedFiles = 0

    override fun onCreate() {
        super.onCreate()
        mNotificationHelper = NotificationHelper(this)

        // mDriveService is built only when an account is already signed in, and uploadFile relies
        // on it.
        val googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this)

        if (googleSignInAccount != null) {
            // DRIVE_FILE limits access to files this app creates or opens.
            val credential = GoogleAccountCredential.usingOAuth2(
                this, Collections.singleton(DriveScopes.DRIVE_FILE))
            credential.selectedAccount = googleSignInAccount.account
            mDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential)
                .setApplicationName(resources.getString(R.string.app_name))
                .build()
        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The list is read on each start; the counters are not reset here, so they carry over
        // within one service instance.
        mList = intent?.getSerializableExtra(MyConstants.KEY_LIST) as ArrayList<AllMedia>

        // Shows "1 of N Files" at 0% at once, since a started foreground service has to call
        // startForeground promptly.
        val notification = mNotificationHelper.getNotification(baseContext.getString(R.string.uploading),"1 of ${mList.size} Files", 0).build()
        startForeground(NOTIFICATION_ID, notification)

        // Only a non-empty list starts the chain. uploadFileToDrive returns once the task is
        // queued, so the dialog broadcast goes out while the first file is still uploading.
        if(mList.isNotEmpty()){
            uploadFileToDrive(mList[0])

            val intent = Intent()
            intent.action = "ACTION_SHOW_DIALOG"
            intent.putExtra("total_files", mList.size.toString())
            sendBroadcast(intent)
        }

        // If the process is killed, the system does not restart the service with this list.
        return START_NOT_STICKY
    }

    private fun uploadFileToDrive(allMedia: AllMedia) {
        // Counted before the path checks, so an item with a null or empty path still moves the
        // index. Such an item starts no upload; it counts as failed and the next one starts.
        totalProcessedFiles++
        if (allMedia.path.isNullOrEmpty()) {
            failedCounter++
            if (mList.size != totalProcessedFiles) uploadFileToDrive(mList[totalProcessedFiles])
            else if (successCounter > 0) onSuccess() else stopForegroundService()
            return
        }
        allMedia.path?.let { path ->
            if (path.isNotEmpty()) {
                mFilePath = allMedia.path.toString()
                // Only the path part of the parsed Uri is used as the local file; a plain path
                // such as /sdcard/a.jpg parses to itself.
                val imageUri = Uri.parse(mFilePath)
                if (imageUri != null) {
                    val realFile = File(imageUri.path)
                    val fileType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(realFile.extension) ?: "*/*"
                    val task = uploadFile(realFile, fileType, null)
                    // Success needs no action here, because the progress listener's MEDIA_COMPLETE
                    // step already counts the file and starts the next one.
                    task
                        .addOnSuccessListener { driveResult ->
                            Log.d(TAG, "onSuccess:")
                        }
                        .addOnFailureListener { e ->
                            Log.d(TAG, "File at position $failedCounter onFailure: ${e.localizedMessage}")
                            // Runs on the main thread. It cancels the progress notification and
                            // posts the retry notification before moving on.
                            failedCounter++
                            clearNotification()
                            onErrors()

                            // a failed file is skipped and the next one in the list is uploaded
                            if(mList.size != totalProcessedFiles) {
                                uploadFileToDrive(mList[totalProcessedFiles])
                            } else if (successCounter > 0) onSuccess() else stopForegroundService()
                        }
                }
            }
        }
    }

    private fun uploadFile(
        localFile: File,
        mimeType: String,
        folderId: String?): Task<GoogleDriveFileHolder> {

        // Every file runs on the service's one executor thread, one after another. The listeners
        // are added without an executor and so run on the main thread.
        return Tasks.call(executor, Callable<GoogleDriveFileHolder> {
            // With no folder id the file goes into the Drive root; every call here passes null.
            val rootFolderId = folderId ?: "root"
            val metaData = com.google.api.services.drive.model.File()
                .setParents(listOf(rootFolderId))
                .setMimeType(mimeType)
                .setName(localFile.name)
            val fileContent = FileContent(mimeType, localFile)
            val request = mDriveService.files().create(metaData, fileContent)
            // upload in chunk-mode
            request.apply {
                // Resumable chunked upload is what makes the progress listener fire with partial
                // progress; a direct upload would send the whole file in one request.
                mediaHttpUploader.run {
                    isDirectUploadEnabled = false
                    // set the chunk size to 256kB, which means we're uploading in chunks of 256kB.
                    chunkSize = MediaHttpUploader.MINIMUM_CHUNK_SIZE
                    // set the progress listener to receive updates to the upload process.
                    progressListener = FileUploadProgressListener(localFile.name)

                }
            }.run {
                // execute() blocks this executor thread until the last chunk is sent and calls the
                // progress listener from this same thread along the way; an exception here fails
                // the task.
                val driveFile = execute()
                // Only the id and name of the created Drive file are kept.
                return@Callable GoogleDriveFileHolder(
                    driveFile.id,
                    driveFile.name,
                    null,
                    null,
                    null,
                    false
                )
            }
        })
    }

    /** A implementation of [MediaHttpUploaderProgressListener]
     * to listen to the upload progress and update the upload notification
     *
     * @param fileName The name of the file that is being uploaded
     */
    inner class FileUploadProgressListener(private val fileName: String) :
        MediaHttpUploaderProgressListener {
        @Throws(IOException::class)
        override fun progressChanged(uploader: MediaHttpUploader?) {
            // A null uploader ends the callback with no action.
            when (uploader?.uploadState ?: return) {
                MediaHttpUploader.UploadState.INITIATION_STARTED -> {
                    Log.d("TAG", "Initiation Started")
                }
                MediaHttpUploader.UploadState.INITIATION_COMPLETE -> {
                    Log.d("TAG", "Initiation Completed")
                }
                MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS -> {
                    // uploader.progress is the fraction of the file sent, so 0.25 becomes 25.0 and
                    // the notification shows 25.
                    val progress = uploader.progress * 100
                    Log.d("TAG", "Upload to Dropbox: $fileName - $progress%")
                    onProgress(progress)
                }
                MediaHttpUploader.UploadState.MEDIA_COMPLETE -> {
                    Log.d("TAG", "Upload Completed!")
                    // Runs on the executor thread inside execute(). totalProcessedFiles was moved
                    // when this file started, so equality with the list size means this was the
                    // last item; otherwise the call below queues mList[totalProcessedFiles] behind
                    // the current task.
                    if(mList.size == totalProcessedFiles) {
                        successCounter++
                        onSuccess()
                    } else {
                        successCounter++
                        uploadFileToDrive(mList[totalProcessedFiles])
                    }
                }
                MediaHttpUploader.UploadState.NOT_STARTED -> {
                    Log.d("TAG", "Upload Not Started!")
                }
            }
        }
    }

    private fun onErrors() {
        // Tells listening screens to drop their progress state for NOTIFICATION_ID.
        val cancelIntent = Intent("ACTION_CLEAR_NOTIFICATION")
        cancelIntent.putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_ID)
        sendBroadcast(cancelIntent)
        // Tapping the body of the failure notification opens MainActivity.
        val intent = Intent(this, MainActivity::class.java)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Both action intents go to UploadRetryJobReceiver with the retry notification id and the
        // last started path, so the receiver can act on that file and remove this notification.
        val retryIntent = Intent(this, UploadRetryJobReceiver::class.java).apply {
            putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_RETRY_ID)
            putExtra(MyConstants.KEY_FILEPATH, mFilePath)
            action = "ACTION_RETRY"
        }

        val clearIntent = Intent(this, UploadRetryJobReceiver::class.java).apply {
            putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_RETRY_ID)
            putExtra(MyConstants.KEY_FILEPATH, mFilePath)
            action = "ACTION_CLEAR"
        }

        // The retry and clear intents use request code 0 and differ only by action, so each gets
        // its own PendingIntent; FLAG_UPDATE_CURRENT gives it this failure's path.
        val retryPendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            retryIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val clearPendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            clearIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val title = getString(R.string.error_upload_failed)
        val body = getString(R.string.message_upload_failed)

        val notification = mNotificationHelper.getNotification(title, body, pendingIntent)
            .addAction(R.drawable.icon, "Retry", retryPendingIntent)
            .addAction(R.drawable.icon, "Cancel", clearPendingIntent)

        // Posted under NOTIFICATION_RETRY_ID, so a later failure replaces the earlier notification
        // rather than stacking a new one.
        mNotificationHelper.notify(NOTIFICATION_RETRY_ID, notification)
    }

    private fun onProgress(progress: Double) {

        // The percent goes out as a whole number and the file counts as strings, for any listening
        // screen.
        val intent = Intent()
        intent.action = "ACTION_PROGRESS_UPLOAD"
        intent.putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_ID)
        intent.putExtra(MyConstants.KEY_PROGRESS, progress.toInt())
        intent.putExtra("total_files", mList.size.toString())
        intent.putExtra("current_files", totalProcessedFiles.toString())
        sendBroadcast(intent)

        // Rebuilding and re-posting under NOTIFICATION_ID updates the foreground notification in
        // place. The count shows the file in flight, for example "2 of 3 Files" while the second
        // one uploads.
        val notification = mNotificationHelper.getNotification(baseContext.getString(R.string.uploading),"$totalProcessedFiles of ${mList.size} Files", progress.toInt())
        this.notification = notification
        mNotificationHelper.notify(
            NOTIFICATION_ID,
            notification
        )
    }

    /**
     * The upload is complete, so report the result and stop the service
     */
    private fun onSuccess() {

        // The counts go out as strings and the progress is fixed at 100.
        val intent = Intent()
        intent.action = "ACTION_UPLOADED"
        intent.putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_ID)
        intent.putExtra(MyConstants.KEY_PROGRESS, 100)
        intent.putExtra("total_files", mList.size.toString())
        intent.putExtra("failed_files", failedCounter.toString())
        intent.putExtra("success_files", successCounter.toString())
        sendBroadcast(intent)

        val appIntent = Intent(baseContext, MainActivity::class.java)
        val pendingIntent =
            PendingIntent.getActivity(this.baseContext, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notification = mNotificationHelper.getNotification(
            baseContext.getString(R.string.message_upload_success),
            "$successCounter files uploaded successfully",
            pendingIntent)
        this.notification =
            notification
        // Id 10 differs from NOTIFICATION_ID, so the summary stays up after the foreground
        // notification is released.
        mNotificationHelper.notify(
            10,
            notification
        )
        stopForegroundService()
    }

    private fun clearNotification() {
        val cancelIntent = Intent("ACTION_CLEAR_NOTIFICATION")
        cancelIntent.putExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_ID)
        sendBroadcast(cancelIntent)
        // The broadcast lets screens clear their state, and the cancel removes the progress
        // notification itself.
        mNotificationHelper.cancelNotification(NOTIFICATION_ID)
    }

    /**
     * Stop the foreground service
     */
    private fun stopForegroundService() {
        // Passing false takes the service out of the foreground but leaves its last notification
        // on screen; stopSelf then ends the service.
        stopForeground(false)
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets an already queued upload finish but refuses new ones.
        executor.shutdown()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The service is only started, never bound.
        return null
    }
}
