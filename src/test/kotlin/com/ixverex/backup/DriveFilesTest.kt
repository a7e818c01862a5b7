package com.ixverex.backup

import android.view.View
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
import java.io.File

class DriveFilesTest : HostScreens() {

    private val notes = ByteArray(700_000) { (it % 253).toByte() }

    @Test
    fun driveFilesDownloadAndDelete() {
        drive.add("notes.bin", "application/octet-stream", notes)
        val photo = drive.add("photo.jpg", "image/jpeg", byteArrayOf(1, 2, 3))
        val saved = File(appDownloads(), "notes.bin")
        val list = openDriveFiles()
        assertEquals(listOf("notes.bin", "photo.jpg"), rows(list, R.id.tv_title))

        sheet(list, 0, R.id.download)
        runStartedServices()
        waitFor("the download") { notification(10) != null }
        assertTrue(notes.contentEquals(saved.readBytes()))

        sheet(list, 1, R.id.delete)
        waitFor("the delete") { rows(list, R.id.tv_title) == listOf("notes.bin") }
        assertFalse(drive.files().containsKey(photo))
    }

    @Test
    fun failedDownloadOffersRetryAndCancel() {
        val id = drive.add("notes.bin", "application/octet-stream", notes)
        val list = openDriveFiles()
        val gone = drive.files().remove(id)!!

        failDownload(list)
        val first = notification(2)!!
        assertEquals(listOf("Retry", "Cancel"), first.actions.map { it.title })
        fire(action(first, "Cancel"))
        assertNull(notification(2))

        failDownload(list)
        val retry = action(notification(2)!!, "Retry")
        fire(android.content.Intent(retry).apply { removeExtra(MyConstants.KEY_DRIVE_FILE_ID) })
        assertNull("a retry without its Drive id starts nothing", shadowOf(app).peekNextStartedService())
        assertNotNull(notification(2))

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
        waitFor("the Drive file list") { list.childCount == drive.files().size }
        return list
    }

    /** Taps the row, then the bottom sheet's [choice]. */
    private fun sheet(list: RecyclerView, position: Int, choice: Int) {
        tapRow(list, position)
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        idle()
    }

    private fun failDownload(list: RecyclerView) {
        sheet(list, 0, R.id.download)
        runStartedServices()
        waitFor("the failed-download notification") { notification(2) != null }
    }
}
