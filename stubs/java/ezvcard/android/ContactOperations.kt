// Stand-in for ContactOperations of the ez-vcard Android add-on (ezvcard.android).
package ezvcard.android

import android.content.ContentProviderOperation
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import ezvcard.VCard
import ezvcard.parameter.EmailType
import ezvcard.parameter.TelephoneType

class ContactOperations(private val context: Context) {

    fun insertContact(vcard: VCard) {
        val ops = ArrayList<ContentProviderOperation>()
        ops.add(
            ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build()
        )
        val formattedName = vcard.formattedName?.value
        val structuredName = vcard.structuredName
        if (!formattedName.isNullOrBlank() || structuredName != null) {
            val name = data(StructuredName.CONTENT_ITEM_TYPE)
            if (!formattedName.isNullOrBlank()) name.withValue(StructuredName.DISPLAY_NAME, formattedName)
            structuredName?.let {
                name.withValue(StructuredName.GIVEN_NAME, it.given)
                    .withValue(StructuredName.FAMILY_NAME, it.family)
            }
            ops.add(name.build())
        }
        for (tel in vcard.telephoneNumbers) {
            val number = tel.text ?: tel.uri?.number ?: continue
            val type = when {
                TelephoneType.CELL in tel.types -> Phone.TYPE_MOBILE
                TelephoneType.HOME in tel.types -> Phone.TYPE_HOME
                TelephoneType.WORK in tel.types -> Phone.TYPE_WORK
                else -> Phone.TYPE_OTHER
            }
            ops.add(data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, type).build())
        }
        for (email in vcard.emails) {
            val address = email.value ?: continue
            val type = when {
                EmailType.HOME in email.types -> Email.TYPE_HOME
                EmailType.WORK in email.types -> Email.TYPE_WORK
                else -> Email.TYPE_OTHER
            }
            ops.add(data(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, address).withValue(Email.TYPE, type).build())
        }
        context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
    }

    private fun data(mimeType: String) =
        ContentProviderOperation.newInsert(Data.CONTENT_URI)
            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
            .withValue(Data.MIMETYPE, mimeType)
}
