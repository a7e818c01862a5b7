/*
 * Tests each backup screen end to end. Real files are written under external storage, MediaStore
 * rows are served by a ContentProvider registered for the authority "media", and packages are
 * installed with real zip APKs; the test then opens a screen from a home tile, selects rows and
 * taps Backup. MediaStoreRows.rows is static state shared between the tests and the provider, so
 * it is cleared in @Before, and each test fills only the kinds it needs through media(). Every UI
 * step is followed by idle(), and an upload counts only once the started services have run and
 * drive holds exactly the chosen file with the same bytes.
 */
package com.ixverex.backup.ui.fragment

import abhishekti7.unicorn.filepicker.PickerActivity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixverex.backup.HostScreens
import com.ixverex.backup.ui.MainActivity
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

/** The apps, photos, videos, audio, documents and WhatsApp screens and the file picker: each lists what the device holds and uploads the chosen file to Drive. */
class BackupScreensTest : HostScreens() {
    /** MediaStore as the host serves it for authority "media": rows by kind (images, video, audio) of the uri; a file not yet on disk has no size. */
    class MediaStoreRows : ContentProvider() {
        /**
         * Returning true marks the provider as loaded; it has nothing to set up.
         */
        override fun onCreate() = true

        /**
         * The projection, selection, arguments and sort order are all ignored: every query returns
         * every row of the uri's kind, in insertion order, with these five columns. A kind with no
         * entry gives an empty cursor.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("title", "_size", "_data", "date_added", "duration")).apply {
                for ((file, duration) in rows[uri.pathSegments[1]].orEmpty()) {
                    // The title is the file name without its extension, date_added is the same for
                    // every row, and duration stays null for images, which are added with a null
                    // Long.
                    addRow(arrayOf(file.nameWithoutExtension, if (file.exists()) file.length().toString() else null, file.path, "1700000000", duration?.toString()))
                }
            }

        /**
         * Insert returns null, and delete and update change nothing; only query serves data.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            val rows = HashMap<String, List<Pair<File, Long?>>>()
        }
    }

    private lateinit var main: MainActivity
    /**
     * A getter, so each use reads the current external storage directory.
     */
    private val storage: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun mediaStore() {
        MediaStoreRows.rows.clear()
        Robolectric.setupContentProvider(MediaStoreRows::class.java, "media")
    }

    /**
     * Absolute paths are used as given and others are placed under storage. The bytes come from a
     * Random seeded with the path's hash, so the same path always gets the same contents; the
     * default size is 4000 bytes.
     */
    private fun file(path: String, size: Int = 4000): File = (if (path.startsWith("/")) File(path) else File(storage, path))
        .apply { parentFile!!.mkdirs(); writeBytes(Random(path.hashCode()).nextBytes(size)) }

    /**
     * Replaces the whole list for that kind rather than appending to it.
     */
    private fun media(kind: String, vararg rows: Pair<File, Long?>) {
        MediaStoreRows.rows[kind] = rows.toList()
    }

    /** Opens the app, taps a home tile and waits until the screen's scan is done. */
    private fun open(tile: Int) {
        main = openApp()
        tap(tile)
        // Waits until the latest dialog exists and is hidden. If no dialog has been shown yet,
        // null == false is false, so the wait goes on rather than passing early.
        waitFor("the scan") { ShadowDialog.getLatestDialog()?.isShowing == false }
    }

    private fun tap(id: Int) {
        main.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Returns only the children the RecyclerView has laid out, not every adapter item; the idle
     * first lets a pending layout or filter finish.
     */
    private fun rows(): List<View> {
        idle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerview)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.tv_song_title).text.toString() }

    private fun checked() = rows().filter { it.findViewById<CheckBox>(R.id.checkbox).isChecked }
        .map { it.findViewById<TextView>(R.id.tv_song_title).text.toString() }

    private fun tapRow(title: String) {
        rows().first { it.findViewById<TextView>(R.id.tv_song_title).text == title }.performClick()
        idle()
    }

    /**
     * Returns "" when the button is hidden, so tests can assert that it disappears once nothing is
     * selected.
     */
    private fun backupText() = main.findViewById<TextView>(R.id.backup).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /**
     * Setting the search text is what triggers the screen's filtering; clearing it to "" brings
     * every row back.
     */
    private fun search(query: String) = main.findViewById<TextView>(R.id.edt_search).setText(query)

    /** The upload service, started as Android does, puts exactly [file] into Drive with its bytes. */
    private fun assertUploaded(file: File) {
        // Services the app started are run here; the poll below then waits for the upload to land
        // in drive.
        runStartedServices()
        waitFor("${file.name} in Drive") { drive.bytesOf(file.name) != null }
        assertArrayEquals(file.readBytes(), drive.bytesOf(file.name))
        // Checks names across the whole of drive, so any extra upload fails the test.
        assertEquals(listOf(file.name), drive.files().values.map { it.name })
    }

    /**
     * Precondition: exactly one row is selected. After the tap the button hides, and the file must
     * then arrive in drive.
     */
    private fun backUp(file: File) {
        assertEquals("Backup(1)", backupText())
        tap(R.id.backup)
        assertEquals("", backupText())
        assertUploaded(file)
    }

    private fun install(pkg: String, label: String, system: Boolean = false): File {
        // The APK goes under app/<pkg>-1/ in the parent of filesDir; the directories are made
        // before the zip stream opens the file.
        val apk = File(app.filesDir.parentFile, "app/$pkg-1/$pkg.apk").apply { parentFile!!.mkdirs() }
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml")); zip.write(Random(1).nextBytes(3000))
            // Seeding by label gives each package a different 300,000-byte dex, so an upload of
            // the wrong APK fails the byte comparison.
            zip.putNextEntry(ZipEntry("classes.dex")); zip.write(Random(label.hashCode()).nextBytes(300_000))
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = "1.0"
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                sourceDir = apk.path
                publicSourceDir = apk.path
                // FLAG_SYSTEM marks the package as a system app, which the apps screen must leave
                // out; Aardvark would otherwise sort first.
                if (system) flags = ApplicationInfo.FLAG_SYSTEM
            }
        })
        return apk
    }

    @Test
    fun appsBackupListsInstalledAppsSortedAndUploadsTheChosenApk() {
        install("com.example.zeta", "Zeta")
        val beta = install("com.example.beta", "Beta")
        install("com.example.alpha", "alpha")
        install("com.android.settings.sys", "Aardvark", system = true)
        open(R.id.img_apps)
        val shown = titles()
        // The order is case-insensitive, so "alpha" comes before "Beta" even though 'B' < 'a' in
        // plain string order.
        assertEquals(shown.sortedWith(String.CASE_INSENSITIVE_ORDER), shown)
        // Only the three packages installed as user apps are checked for order, since the list may
        // also hold other installed packages.
        assertEquals(listOf("alpha", "Beta", "Zeta"), shown.filter { it in setOf("alpha", "Beta", "Zeta") })
        assertFalse("Aardvark" in shown)
        tapRow("Beta")
        backUp(beta)
    }

    @Test
    fun photosBackupUploadsTheChosenPhoto() {
        val pier = file("DCIM/Camera/pier.jpg")
        val dunes = file("DCIM/Camera/dunes.jpg")
        media("images", pier to null, dunes to null)
        open(R.id.img_images)
        assertEquals(2, rows().size)
        // Rows follow the provider's order, so index 1 is dunes.
        rows()[1].performClick()
        idle()
        backUp(dunes)
    }

    @Test
    fun videosBackupShowsDurationsAndUploadsTheChosenVideo() {
        val party = file("Movies/party.mp4")
        val trip = file("Movies/trip.mp4")
        // pending.mp4 is never written, so its row has a null _size, yet it is still listed.
        // Durations are in ms: 83_000 is 1 min 23 s, shown as "01:23"; 3_725_000 is 1 h 2 min 5 s,
        // shown as "1:02:05"; and 1_000 is shown as "00:01".
        media("video", party to 83_000L, trip to 3_725_000L, File(storage, "Movies/pending.mp4") to 1_000L)
        open(R.id.img_videos)
        assertEquals(listOf("01:23", "1:02:05", "00:01"),
            rows().map { it.findViewById<TextView>(R.id.tv_video_duration).text.toString() })
        rows()[0].performClick()
        idle()
        backUp(party)
    }

    @Test
    fun audioBackupUploadsTheChosenSong() {
        val song = file("Music/Morning Song.mp3")
        media("audio", song to 200_000L, file("Music/Night Rain.mp3") to 150_000L)
        open(R.id.img_audio)
        // Titles come from the title column, which drops ".mp3".
        assertEquals(listOf("Morning Song", "Night Rain"), titles())
        tapRow("Morning Song")
        backUp(song)
    }

    @Test
    fun documentsBackupFindsDocumentsAnywhereOnStorageAndUploadsTheChosenOne() {
        file("Download/report.pdf")
        val archive = file("Documents/old/photos.zip")
        file("Documents/notes.txt")
        listOf("slides.pptx", "letter.doc", "sums.xls").forEach { file("Documents/$it") }
        open(R.id.img_documents)
        // Six files are written, across folders of different depths, and five are counted, so the
        // scan reaches nested folders such as Documents/old and leaves one of these file types
        // out.
        assertEquals("Documents(5)", main.findViewById<TextView>(R.id.total_files).text.toString())
        tap(R.id.search)
        search("photos")
        tapRow("photos.zip")
        backUp(archive)
    }

    @Test
    fun whatsappBackupListsBackupsAndDatabasesAndUploadsTheChosenFile() {
        val folder = File("/sdcard/Android/media/com.whatsapp/WhatsApp")
        // Finds the topmost ancestor that does not exist yet, so the cleanup removes only the
        // directories this test creates.
        val made = generateSequence(folder) { it.parentFile }.lastOrNull { !it.exists() }
        val backup = file("${folder.path}/Backups/chatsettingsbackup.db.crypt14")
        val database = file("${folder.path}/Databases/msgstore.db.crypt14")
        try {
            open(R.id.img_whatsapp)
            // Backups are listed before databases.
            assertEquals(listOf(backup.name, database.name), titles())
            tapRow(database.name)
            backUp(database)
        } finally {
            // If every folder already existed, only the two files are removed, and anything else
            // already in them is left alone.
            if (made != null) made.deleteRecursively() else { backup.delete(); database.delete() }
        }
    }

    @Test
    fun pickedFilesAreUploaded() {
        file("Download/other.bin")
        val plan = file("holiday-plan.txt")
        main = openApp()
        tap(R.id.img_calender)
        // The calendar tile starts the picker for a result; the test builds PickerActivity from
        // that same intent.
        val request = shadowOf(main).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PickerActivity::class.java, request.intent).setup().get()
        idle()
        // The picker's content is a vertical layout: child 1 is the file list and child 2 the
        // Select button.
        val screen = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val list = screen.getChildAt(1) as ListView
        // The row is found by its text, so other entries, such as the Download folder, do not
        // change which row is clicked.
        val row = (0 until list.childCount).first { (list.getChildAt(it) as TextView).text == plan.name }
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row))
        screen.getChildAt(2).performClick()
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and data back to main, as a returning activity would.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        assertUploaded(plan)
    }

    @Test
    fun searchFiltersRowsAndTheSelectionCountFollowsTaps() {
        media("audio", file("Music/Morning Song.mp3") to 1L, file("Music/Night Rain.mp3") to 1L,
            file("Music/Rain Dance.mp3") to 1L)
        open(R.id.img_audio)
        tap(R.id.search)
        // Matching ignores case, so "RAIN" keeps "Night Rain" and "Rain Dance".
        search("RAIN")
        assertEquals(listOf("Night Rain", "Rain Dance"), titles())
        tapRow("Rain Dance")
        assertEquals("Backup(1)", backupText())
        tapRow("Night Rain")
        assertEquals("Backup(2)", backupText())
        // A second tap unchecks the row, and the count drops back from 2 to 1.
        tapRow("Night Rain")
        assertEquals("Backup(1)", backupText())
        search("")
        assertEquals(listOf("Morning Song", "Night Rain", "Rain Dance"), titles())
        // Selections made while filtered survive clearing the search, and a row unchecked while
        // filtered stays unchecked.
        assertEquals(listOf("Rain Dance"), checked())
        tapRow("Rain Dance")
        // Unchecking the last selected row hides the Backup button.
        assertEquals("", backupText())
    }

    @Test
    fun screensMadeAgainListEachFileOnce() {
        media("images", file("DCIM/pier.jpg") to null)
        media("video", file("Movies/party.mp4") to 1_000L)
        media("audio", file("Music/Morning Song.mp3") to 1_000L)
        main = openApp()
        for (tile in listOf(R.id.img_images, R.id.img_videos, R.id.img_audio)) {
            tap(tile)
            // Each kind holds one row, so the scan is done once exactly one row shows.
            waitFor("the scan") { rows().size == 1 }
            // The same fragment gets a new view, as on return from the back stack.
            val screen = screen(main)
            // Detach and attach with commitNow destroy and recreate the fragment's view at once,
            // which runs the scan again. The check that one row remains catches a list that keeps
            // its old rows and appends the new scan.
            screen.parentFragmentManager.beginTransaction().detach(screen).commitNow()
            screen.parentFragmentManager.beginTransaction().attach(screen).commitNow()
            idle()
            waitFor("the scan again") { ShadowDialog.getLatestDialog()?.isShowing == false }
            assertEquals(1, rows().size)
            // Back returns to home before the next tile is tapped.
            tap(R.id.back)
        }
    }

    @Test
    fun screensWithNothingToListShowNoDataFound() {
        main = openApp()
        // Nothing is written and no rows are served, so each of these screens must end in its
        // no_data_found state with an empty list.
        for (tile in listOf(R.id.img_images, R.id.img_videos, R.id.img_audio, R.id.img_documents, R.id.img_whatsapp)) {
            tap(tile)
            waitFor("the empty state") { main.findViewById<View>(R.id.no_data_found).visibility == View.VISIBLE }
            assertEquals(0, rows().size)
            tap(R.id.back)
        }
    }
}
