/*
 * Tests the Drive file list screen: sizes shown, downloading through a row's bottom sheet and the
 * started service, deleting, leaving the screen while a delete runs, and the Retry and Cancel
 * actions of a failed download. openDriveFiles opens the home screen, taps into the list and waits
 * until it shows one row per file on Drive. sheet taps a row and then one choice in its bottom
 * sheet. failDownload builds on sheet, runs the one started service and waits for the failure
 * notification, id 2.
 */
package com.ixverex.backup

import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class DriveFilesTest : HostScreens() {

    /**
     * 700,000 bytes, enough to show a size in KB.
     */
    private val notes = ByteArray(700_000) { (it % 253).toByte() }

    @Test
    fun driveFilesDownloadAndDelete() {
        drive.add("notes.bin", "application/octet-stream", notes)
        val photo = drive.add("photo.jpg", "image/jpeg", byteArrayOf(1, 2, 3))
        drive.add("Plan", "application/vnd.google-apps.document", byteArrayOf())
        val saved = File(appDownloads(), "notes.bin")
        val list = openDriveFiles()
        // 700,000 / 1024 = 683.59, shown as "683.6 KB"; 3 bytes show as "3 B"; the Google Docs
        // entry shows no size at all.
        assertEquals(listOf("notes.bin 683.6 KB", "photo.jpg 3 B", "Plan "), rows(list, R.id.tv_title, R.id.tv_size))

        sheet(list, 0, R.id.download)
        runStartedServices()
        // Notification 10 is what a finished download posts.
        waitFor("the download") { notification(10) != null }
        assertTrue(notes.contentEquals(saved.readBytes()))

        sheet(list, 1, R.id.delete)
        waitFor("the delete") { rows(list, R.id.tv_title) == listOf("notes.bin", "Plan") }
        assertFalse(drive.files().containsKey(photo))
        // The row that showed photo.jpg's size now shows Plan, which has none.
        assertEquals(listOf("notes.bin 683.6 KB", "Plan "), rows(list, R.id.tv_title, R.id.tv_size))
    }

    @Test
    fun leavingBeforeTheDeleteEndsKeepsTheAppRunning() {
        drive.add("notes.bin", "application/octet-stream", notes)
        val photo = drive.add("photo.jpg", "image/jpeg", byteArrayOf(1, 2, 3))
        val list = openDriveFiles()
        // Back is pressed right after Delete, with no idle between, so the delete is still running
        // as the screen closes.
        tapRow(list, 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete).performClick()
        val main = list.context as MainActivity
        main.onBackPressed()
        waitFor("the delete's toast") { ShadowToast.getTextOfLatestToast() == "File deleted successfully" }
        assertFalse(drive.files().containsKey(photo))
        // The app stays open on fragment1 after the delete ends.
        assertEquals(R.id.fragment1, screen(main).findNavController().currentDestination?.id)
    }

    @Test
    fun failedDownloadOffersRetryAndCancel() {
        val id = drive.add("notes.bin", "application/octet-stream", notes)
        val older = drive.add("older.bin", "application/octet-stream", byteArrayOf(9))
        val list = openDriveFiles()
        // Both files are removed after the list loaded, so downloads of either row fail.
        val gone = drive.files().remove(id)!!
        drive.files().remove(older)

        // A failed download ends its service; Retry and Cancel act on the latest failed file.
        assertTrue(shadowOf(failDownload(list, 1)).isStoppedBySelf)
        val first = notification(2)!!
        assertEquals(listOf("Retry", "Cancel"), first.actions.map { it.title })
        fire(action(first, "Cancel"))
        assertNull(notification(2))

        failDownload(list)
        val retry = action(notification(2)!!, "Retry")
        // Without its Drive id the retry starts no service and its notification stays.
        fire(android.content.Intent(retry).apply { removeExtra(MyConstants.KEY_DRIVE_FILE_ID) })
        assertNull("a retry without its Drive id starts nothing", shadowOf(app).peekNextStartedService())
        assertNotNull(notification(2))

        // With the file back on Drive, the untouched Retry clears the failure notification and
        // starts a download that succeeds.
        drive.files()[id] = gone
        fire(retry)
        assertNull(notification(2))
        runStartedServices()
        waitFor("the retried download") { notification(10) != null }
        assertTrue(notes.contentEquals(File(appDownloads(), "notes.bin").readBytes()))
    }

    private fun openDriveFiles(): RecyclerView {
        val main: MainActivity = openApp()
        appDownloads()
        screen(main).requireView().findViewById<View>(R.id.cardView3).performClick()
        idle()
        val list = screen(main).requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // Rows are counted only once the list has one per Drive file.
        waitFor("the Drive file list") { list.childCount == drive.files().size }
        return list
    }

    /** Taps the row, then the bottom sheet's [choice]. */
    private fun sheet(list: RecyclerView, position: Int, choice: Int) {
        tapRow(list, position)
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        idle()
    }

    private fun failDownload(list: RecyclerView, position: Int = 0): android.app.Service {
        sheet(list, position, R.id.download)
        val service = runStartedServices().single()
        waitFor("the failed-download notification") { notification(2) != null }
        return service
    }
}
