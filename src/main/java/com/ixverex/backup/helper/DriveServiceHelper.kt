package com.ixverex.backup.helper

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.About
import com.google.api.services.drive.model.FileList

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * A utility for performing read/write operations on Drive files via the REST API.
 */
class DriveServiceHelper(private val mDriveService: Drive) {
    /**
     * A single thread runs every Drive call in the order it was submitted, so a delete never
     * overlaps a query.
     */
    private val mExecutor: Executor = Executors.newSingleThreadExecutor()

    fun queryFiles(): Task<FileList> {
        return Tasks.call(mExecutor) {
            // Only the listed fields are requested; any other File property comes back null.
            mDriveService.files().list()
                .setSpaces("drive")
                .setFields("files(id, name,size,createdTime,modifiedTime,starred,thumbnailLink,mimeType)")
                .execute()
        }
    }

    fun deleteFolderFile(fileId: String?): Task<Void?> {
        // The Task succeeds with null once the delete returns, and fails if execute throws.
        return Tasks.call(mExecutor, Callable<Void?> {
            // A null id is silently ignored
            if (fileId != null) {
                mDriveService.files().delete(fileId).execute()
            }
            null
        })
    }

    /**
     * Returns the account's About resource with all fields requested.
     */
    fun aboutDrive(): Task<About> {
        return Tasks.call(mExecutor) {
            // The fields mask "*" is required, since about.get rejects a request without fields.
            mDriveService.about().get().setFields("*").execute()
        }
    }
}
