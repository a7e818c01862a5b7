/*
 * Drives the contacts screen end to end against ContactsHost, a content provider registered under
 * the contacts authority. It covers the listed numbers, search, backing up every contact to Drive
 * as a .vcf, and restoring a tapped .vcf from storage. Each test installs the provider with
 * contactsProvider before openContacts, since the screen queries it as it opens. ContactsHost
 * serves Contacts rows sorted by name, Phone rows for one contact id, each person's vCard by
 * lookup key, and records every insert so rawContacts can regroup them per raw contact.
 */
package com.ixverex.backup

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixverex.backup.ui.MainActivity
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class ContactsTest : HostScreens() {

    /**
     * Bob has one number, Alice two and Dan none, so the list shows one row per number: two for
     * Alice, one for Bob, none for Dan, three in all.
     */
    private val people = listOf(
        Person(1, "Bob Jones", "b0b", "+1 555 0202"),
        Person(2, "Alice Smith", "a1ice", "+1 555 0101", "+1 555 0102"),
        Person(3, "Dan Null", "d4n")
    )

    @Test
    fun contactsListedSearchedAndBackedUp() {
        val contacts = contactsProvider()
        val (main, list) = openContacts()
        waitFor("the contacts list") { list.childCount == 3 }
        // Rows come in the provider's name order, and a contact with two numbers gives two rows
        // with the same name.
        assertEquals(listOf("Alice Smith +1 555 0101", "Alice Smith +1 555 0102", "Bob Jones +1 555 0202"),
            rows(list, R.id.tv_song_title, R.id.tv_song_size))

        val view = screen(main).requireView()
        view.findViewById<View>(R.id.search).performClick()
        // The upper-case query still finds "Bob Jones", so the search ignores case.
        view.findViewById<EditText>(R.id.edt_search).setText("BOB")
        idle()
        assertEquals(listOf("Bob Jones"), rows(list, R.id.tv_song_title))

        view.findViewById<View>(R.id.backup_all).performClick()
        idle()
        runStartedServices()
        waitFor("the contacts upload") { notification(10) != null }
        // single() also checks that the first backup produced exactly one Drive file.
        val up = drive.files().values.single()
        assertTrue(up.name.matches(Regex("Contacts_\\d+\\.vcf")))
        // The copy kept in the app's Downloads folder must match the uploaded bytes.
        assertTrue(File(appDownloads(), up.name).readBytes().contentEquals(up.bytes))
        // The backup reads back as every contact's card, as Restore reads it.
        assertEquals(contacts.people.map { it.name }.toSet(), ezvcard.Ezvcard.parse(String(up.bytes)).all().map { it.formattedName.value }.toSet())

        // A second backup holds each card once again.
        Thread.sleep(2)
        view.findViewById<View>(R.id.backup_all).performClick()
        idle()
        runStartedServices()
        waitFor("the second upload") { drive.files().size == 2 }
        // The second upload is picked by a name differing from the first, so this fails if both
        // backups share a file name.
        val again = drive.files().values.last { it.name != up.name }
        // Sorted lists rather than sets, so a card written twice in one file would show as an
        // extra name.
        assertEquals(contacts.people.map { it.name }.sorted(), ezvcard.Ezvcard.parse(String(again.bytes)).all().map { it.formattedName.value }.sorted())
    }

    @Test
    fun backupWithNoContactsUploadsNothingAndFreesTheScreen() {
        // No contacts at all, so the list is empty and Backup All has nothing to write.
        contactsProvider().people = listOf()
        val (main, _) = openContacts()
        waitFor("the empty list") { ShadowDialog.getLatestDialog()?.isShowing == false }
        screen(main).requireView().findViewById<View>(R.id.backup_all).performClick()
        idle()
        // Backup All leaves no dialog open and starts no upload service.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun restoreInsertsTheTappedFilesContacts() {
        val contacts = contactsProvider()
        val root = Environment.getExternalStorageDirectory()
        // Two cards in a subfolder file, one with two numbers; notes.txt below holds a card too
        // but must not be listed, since only .vcf files are.
        File(root, "Backup/friends.vcf").apply { parentFile!!.mkdirs() }
            .writeText(Person(0, "Carol White", "", "+44 20 7946 0001").card + Person(0, "Ed Green", "", "+44 20 7946 0002", "+44 7700 900003").card)
        val old = File(root, "old.vcf").apply { writeText(people[0].card) }
        File(root, "notes.txt").writeText(people[0].card)
        val (main, _) = openContacts()
        screen(main).requireView().findViewById<View>(R.id.restore).performClick()
        idle()
        val list = screen(main).requireView().findViewById<RecyclerView>(R.id.recyclerview)
        waitFor("the .vcf list") { list.childCount == 2 }
        val names = rows(list, R.id.tv_song_title)
        assertEquals(setOf("friends.vcf", "old.vcf"), names.toSet())

        // A file gone since the scan imports nothing and stays listed.
        old.delete()
        // old.vcf was deleted after the scan listed it, so importing it fails with a toast and its
        // row stays.
        tapRow(list, names.indexOf("old.vcf"))
        waitFor("the failed import") { ShadowToast.getTextOfLatestToast() == "Could not restore old.vcf" }
        assertEquals(names, rows(list, R.id.tv_song_title))

        tapRow(list, names.indexOf("friends.vcf"))
        // A successful import removes the file's row, leaving only old.vcf.
        waitFor("the import") { rows(list, R.id.tv_song_title) == listOf("old.vcf") }
        // One raw contact per card, each with its name and numbers in card order.
        assertEquals(setOf("Carol White" to listOf("+44 20 7946 0001"), "Ed Green" to listOf("+44 20 7946 0002", "+44 7700 900003")),
            contacts.rawContacts().values.toSet())

        // Back on Contacts, each number is listed once.
        main.onBackPressed()
        idle()
        waitFor("the contacts list again") { ShadowDialog.getLatestDialog()?.isShowing == false }
        // The provider's query results don't include inserted contacts, so three rows here means
        // returning to the screen did not add rows twice.
        assertEquals(3, screen(main).requireView().findViewById<RecyclerView>(R.id.recyclerview).childCount)
    }

    /**
     * setupContentProvider creates and registers the provider; also sets its people before any
     * screen queries it.
     */
    private fun contactsProvider() =
        Robolectric.setupContentProvider(ContactsHost::class.java, ContactsContract.AUTHORITY).also { it.people = people }

    private fun openContacts(): Pair<MainActivity, RecyclerView> {
        val main = openApp()
        appDownloads()
        screen(main).requireView().findViewById<View>(R.id.img_contacts).performClick()
        idle()
        return main to screen(main).requireView().findViewById(R.id.recyclerview)
    }

    /**
     * card is vCard 2.1 text with CRLF line ends and one TEL line per number; a person with no
     * numbers gets a card with only N and FN.
     */
    class Person(val id: Long, val name: String, val lookup: String, vararg val numbers: String) {
        val card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;$name;;;\r\nFN:$name\r\n" +
            numbers.joinToString("") { "TEL;CELL:$it\r\n" } + "END:VCARD\r\n"
    }

    /** The device's contacts provider: Contacts and Phone rows, each contact's vCard, and what is inserted. */
    class ContactsHost : ContentProvider() {
        var people = listOf<Person>()
        val inserted = ArrayList<Pair<String, ContentValues>>()

        override fun onCreate() = true

        /**
         * The Phone branch needs the contact id as the first selection argument; without selection
         * args the !! throws.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            if (uri.path == Phone.CONTENT_URI.path) {
                MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.NUMBER)).apply {
                    people.filter { it.id.toString() == args!![0] }.forEach { p -> p.numbers.forEach { addRow(arrayOf<Any>(p.id, it)) } }
                }
            } else {
                MatrixCursor(arrayOf(Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.LOOKUP_KEY)).apply {
                    // HAS_PHONE_NUMBER is 0 only for a person with no numbers, such as Dan.
                    people.sortedBy { it.name }.forEach { addRow(arrayOf<Any>(it.id, it.name, if (it.numbers.isEmpty()) 0 else 1, it.lookup)) }
                }
            }

        override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
            // The lookup key is the URI's last path segment; first throws NoSuchElementException
            // when no person has it.
            val bytes = people.first { it.lookup == uri.lastPathSegment }.card.toByteArray()
            // The card goes through a temp file because an AssetFileDescriptor needs a real file
            // descriptor; its length is the card's byte count.
            val file = File.createTempFile("card", ".vcf").apply { writeBytes(bytes); deleteOnExit() }
            return AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, bytes.size.toLong())
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The ContentValues copy keeps the record unchanged if the caller reuses its object.
            inserted.add(uri.path!! to ContentValues(values))
            // The returned id is this insert's 1-based position among all inserts of any kind.
            return ContentUris.withAppendedId(uri, inserted.size.toLong())
        }

        /** Inserted raw contacts by id: name and numbers. */
        fun rawContacts(): Map<Long, Pair<String?, List<String>>> {
            // Keeps only the Data rows, which carry the raw contact id they belong to.
            val rows = inserted.filter { it.first == Data.CONTENT_URI.path }.map { it.second }
            // A raw contact's id is its 1-based insert position, matching what insert returned; if
            // the RawContacts insert comes first it is id 1, and Data rows with RAW_CONTACT_ID 1
            // give its StructuredName display name and its Phone numbers.
            return inserted.withIndex().filter { it.value.first == ContactsContract.RawContacts.CONTENT_URI.path }.associate { (i, _) ->
                val mine = rows.filter { it.getAsLong(Data.RAW_CONTACT_ID) == i + 1L }
                (i + 1L) to (mine.firstOrNull { it.getAsString(Data.MIMETYPE) == StructuredName.CONTENT_ITEM_TYPE }
                    ?.getAsString(StructuredName.DISPLAY_NAME) to
                    mine.filter { it.getAsString(Data.MIMETYPE) == Phone.CONTENT_ITEM_TYPE }.map { it.getAsString(Phone.NUMBER) })
            }
        }

        /**
         * getType, delete and update do nothing; delete and update report zero rows changed.
         */
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
