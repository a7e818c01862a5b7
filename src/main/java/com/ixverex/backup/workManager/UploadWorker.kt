/*
 * Uploads a batch of local files to Google Drive as a background WorkManager job, using the last
 * signed-in Google account. The input data gives a target folder ID and a JSON list of media
 * items. Each item is uploaded in turn into that folder, and the created files' IDs and names are
 * returned as JSON under the result key. A missing account or an absent or empty list fails with
 * no output, and any exception fails with its message under the exception key.
 */
package com.ixverex.backup.workManager

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.ixverex.backup.model.GoogleDriveFileHolder
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.Utils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import java.io.File
import java.util.Collections

class UploadWorker(val context: Context, workerParam: WorkerParameters) :
    Worker(context, workerParam) {
    override fun doWork(): Result {
        try {
            // Null when no account is signed in, which later makes the worker fail before any
            // upload.
            val lastSignedAccount = GoogleSignIn.getLastSignedInAccount(context)

            val googleDriveService: Drive? = if (lastSignedAccount == null) {
                null
            } else {
                val credential = GoogleAccountCredential.usingOAuth2(
                    context, Collections.singleton(DriveScopes.DRIVE_FILE)
                )
                // The account must be set on the credential before the Drive client can authorize
                // requests.
                credential.selectedAccount = lastSignedAccount.account
                Drive.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    GsonFactory(),
                    credential
                )
                    .setApplicationName(context.resources.getString(R.string.app_name))
                    .build()
            }

            val folderId = inputData.getString(MyConstants.KEY_FOLDERID)
            val mediaListJson = inputData.getString(MyConstants.KEY_LIST)
            val allUploadItemsList =
                if (mediaListJson == null) null else Utils.deserializeAllMediaListFromJson(
                    mediaListJson
                )
            // Without a folder ID, files go into the Drive root, addressed by its "root" alias.
            val folderIdList = if (folderId == null) listOf("root") else listOf(folderId)

            // An empty list fails rather than succeeding with an empty result.
            if (allUploadItemsList.isNullOrEmpty() || googleDriveService == null) {
                return Result.failure()
            }

            val fileHolderList: ArrayList<GoogleDriveFileHolder> = arrayListOf()
            // Each execute() blocks, so uploads run one after another, and an exception on any
            // file stops the rest and discards the results gathered so far.
            allUploadItemsList.forEach {
                val ioFile = File(it.path)

                // Falls back to the audio type when the extension has no known MIME type
                var mimeType = MyConstants.TYPE_AUDIO
                // extension is the text after the last dot, e.g. "mp3" for "song.mp3", or empty
                // when there is none.
                var mime: String? =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ioFile.extension)
                if (mime != null) mimeType = mime
                val googleDriveFile = com.google.api.services.drive.model.File()
                    .setParents(folderIdList)
                    .setMimeType(mimeType)
                    .setName(ioFile.name)
                    .setSize(ioFile.length())

                val fileContent = FileContent(mimeType, ioFile)
                val returnedFile = googleDriveService
                    .files()
                    ?.create(googleDriveFile, fileContent)
                    ?.execute()
                // A null response still adds an empty holder, keeping one entry per input item, in
                // order.
                val fileHolderItem = if (returnedFile == null) GoogleDriveFileHolder() else
                    GoogleDriveFileHolder(
                        id = returnedFile.id,
                        name = returnedFile.name
                    )
                fileHolderList.add(fileHolderItem)
            }

            val jsonString: String? = Utils.serializeFileHolderListToJson(fileHolderList)

            // If the JSON pushes Data past WorkManager's size limit, build() throws and the catch
            // below reports failure.
            val output = Data.Builder()
                .putString(MyConstants.KEY_RESULT, jsonString)
                .build()
            return Result.success(output)
        } catch (e: Exception) {
            val output = Data.Builder()
                .putString(MyConstants.KEY_EXCEPTION, e.message)
                .build()
            return Result.failure(output)
        }
    }
}
