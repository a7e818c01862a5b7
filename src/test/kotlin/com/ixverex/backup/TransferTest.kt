/*
 * HostScreens gathers helpers these tests share: the app's Downloads folder, the current
 * navigation screen, row texts, tapping rows, reading notifications and firing their actions.
 * TransferTest sends the same broadcasts the services send and checks that one dialog on
 * MainActivity shows upload, download and error states in turn. It also checks that a failed
 * upload posts notification 2 with Retry and Cancel actions, and that an upload batch skips an
 * entry with no path, uploads the files that exist and stops itself after the last one.
 */
package com.ixverex.backup

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.service.MyUploadService
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Host helpers shared by these tests: device folders, the screen shown, list rows, notifications and their actions. */
abstract class HostScreens : HostTest() {
    /** Downloads/<app name>. */
    fun appDownloads() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.app_name))

    /** The navigation destination now on screen. */
    fun screen(main: MainActivity): Fragment =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /** The texts of the given views of every row the list shows. */
    fun rows(list: RecyclerView, vararg ids: Int): List<String> = (0 until list.childCount).map { i ->
        ids.joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text.toString() }
    }

    /**
     * findViewHolderForAdapterPosition is null for a row not laid out, so !! fails when the
     * position is off screen.
     */
    fun tapRow(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Null when the app has no notification with this id, including after it is cancelled.
     */
    fun notification(id: Int): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    /** The intent behind the notification's action with this title. */
    fun action(n: Notification, title: String): Intent =
        shadowOf(n.actions.first { it.title == title }.actionIntent).savedIntent

    /** Sends a notification action's broadcast, as the system does when the action is tapped. */
    fun fire(intent: Intent) {
        // Idling afterwards lets receivers on the main looper run before the test looks at the
        // result.
        app.sendBroadcast(intent)
        idle()
    }
}

class TransferTest : HostScreens() {

    @Test
    fun servicesBroadcastsDriveTheOneTransferDialog() {
        val main = openApp()
        // The same dialog object is reused for every state below.
        val dialog = main.alertDialog
        fun send(action: String, vararg extras: Pair<String, Any>) {
            val intent = Intent(action)
            // Int values go in as int extras and all others as strings, so counts such as
            // total_files arrive as text, as the tests send them.
            extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
            app.sendBroadcast(intent)
            idle()
        }
        fun text(id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()
        fun shown(id: Int) = dialog.findViewById<View>(id)!!.visibility == View.VISIBLE

        send("ACTION_SHOW_DIALOG", "total_files" to "3")
        assertTrue(dialog.isShowing)
        // During an upload tv_failed shows the current file number; when the upload ends it shows
        // the failed count instead.
        assertEquals(listOf("Uploading", "0%", "Total Files: 3", "Current File: 1"),
            listOf(text(R.id.heading), text(R.id.tv_progress), text(R.id.tv_total), text(R.id.tv_failed)))
        assertFalse(shown(R.id.btn_okay))

        send("ACTION_PROGRESS_UPLOAD", MyConstants.KEY_PROGRESS to 40, "total_files" to "3", "current_files" to "2")
        assertEquals("40%", text(R.id.tv_progress))

        send("ACTION_UPLOADED", MyConstants.KEY_PROGRESS to 100, "total_files" to "3", "failed_files" to "1")
        assertEquals(listOf("Successfully Uploaded", "Total Files: 3", "Failed Files: 1", "Okay"),
            listOf(text(R.id.heading), text(R.id.tv_total), text(R.id.tv_failed), text(R.id.btn_okay)))
        assertTrue(shown(R.id.btn_okay))
        dialog.findViewById<View>(R.id.btn_okay)!!.performClick()
        idle()
        assertFalse(dialog.isShowing)
        // After Okay, a later progress broadcast must not show the dialog again.
        send("ACTION_PROGRESS_UPLOAD", MyConstants.KEY_PROGRESS to 50)
        assertFalse("a progress tick does not reopen a dismissed dialog", dialog.isShowing)

        send("ACTION_SHOW_DOWNLOAD_DIALOG")
        assertTrue(dialog.isShowing)
        assertEquals("Downloading", text(R.id.heading))
        // The download dialog hides the total files line.
        assertFalse(shown(R.id.tv_total))
        send("ACTION_PROGRESS_DOWNLOAD", MyConstants.KEY_PROGRESS to 55)
        assertEquals("55%", text(R.id.tv_progress))
        send("ACTION_DOWNLOAD", MyConstants.KEY_PROGRESS to 100)
        assertEquals("Successfully Downloaded", text(R.id.heading))

        // Clearing notification 1 turns the dialog into an error state with Okay and no progress
        // bar.
        send("ACTION_CLEAR_NOTIFICATION", MyConstants.KEY_NOTI_ID to 1)
        assertEquals("Error occurred", text(R.id.heading))
        assertFalse(shown(R.id.progressbar))
        assertTrue(shown(R.id.btn_okay))
    }

    @Test
    fun failedUploadOffersRetryAndCancel() {
        val main = openApp()
        val file = File(Environment.getExternalStorageDirectory(), "Documents/report.pdf")
        val bytes = ByteArray(300_000) { (it % 251).toByte() }

        // A failed upload ends its service; Retry and Cancel act on the latest failed file.
        assertTrue(shadowOf(pickForUpload(main, File(file.parentFile, "draft.pdf"))).isStoppedBySelf)
        val first = notification(2)!!
        assertEquals(listOf("Retry", "Cancel"), first.actions.map { it.title })
        fire(action(first, "Cancel"))
        assertNull(notification(2))

        pickForUpload(main, file)
        val retry = action(notification(2)!!, "Retry")
        // Without its path the retry starts no service and the failure notification stays.
        fire(Intent(retry).apply { removeExtra(MyConstants.KEY_FILEPATH) })
        assertNull("a retry without its path starts nothing", shadowOf(app).peekNextStartedService())
        assertNotNull(notification(2))

        // The file exists only from here, so the untouched Retry now uploads it.
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        fire(retry)
        assertNull(notification(2))
        runStartedServices()
        // Waits for both the file on Drive and the success notification, id 10.
        waitFor("the retried upload") { drive.bytesOf("report.pdf") != null && notification(10) != null }
        assertTrue(bytes.contentEquals(drive.bytesOf("report.pdf")))
    }

    /** Picks [file] (no longer on disk) with the home's file picker; its upload fails. */
    private fun pickForUpload(main: MainActivity, file: File): android.app.Service {
        // img_calender opens the file picker, whose result carries the chosen paths under
        // "filePaths".
        screen(main).requireView().findViewById<View>(R.id.img_calender).performClick()
        idle()
        val picker = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("filePaths", arrayListOf(file.path)))
        idle()
        // Each pick starts exactly one upload service.
        val service = runStartedServices().single()
        waitFor("the failed-upload notification") { notification(2) != null }
        return service
    }

    @Test
    fun uploadSkipsAnEntryWithoutPathAndEndsAfterTheLastFile() {
        openApp()
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/pier.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(5000) { it.toByte() }) }
        // Three entries: one with an empty path, one existing photo, and one path with no file
        // behind it.
        val list = arrayListOf(AllMedia("no path", null, null, "", null, false, null, null),
            AllMedia(photo.name, null, null, photo.path, null, false, null, null),
            AllMedia("gone.jpg", null, null, File(photo.parentFile, "gone.jpg").path, null, false, null, null))
        val service = Robolectric.buildService(MyUploadService::class.java, Intent(app, MyUploadService::class.java)
            .putExtra(MyConstants.KEY_LIST, list)).create().startCommand(0, 1).get()
        waitFor("the batch's end") { shadowOf(service).isStoppedBySelf }
        assertTrue(drive.bytesOf(photo.name).contentEquals(photo.readBytes()))
        // Only the photo counts as uploaded, while the missing file leaves the failure
        // notification, id 2.
        assertEquals("1 files uploaded successfully", shadowOf(notification(10)!!).contentText)
        assertNotNull(notification(2))
    }
}
