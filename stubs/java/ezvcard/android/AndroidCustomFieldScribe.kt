// Stand-in for AndroidCustomFieldScribe of the ez-vcard Android add-on (ezvcard.android).
package ezvcard.android

import ezvcard.VCardDataType
import ezvcard.VCardVersion
import ezvcard.io.ParseContext
import ezvcard.io.scribe.VCardPropertyScribe
import ezvcard.io.text.WriteContext
import ezvcard.parameter.VCardParameters
import ezvcard.property.TextProperty

class AndroidCustomField(value: String?) : TextProperty(value)

class AndroidCustomFieldScribe : VCardPropertyScribe<AndroidCustomField>(AndroidCustomField::class.java, "X-ANDROID-CUSTOM") {

    override fun _defaultDataType(version: VCardVersion?): VCardDataType = VCardDataType.TEXT

    override fun _writeText(property: AndroidCustomField, context: WriteContext?): String = property.value ?: ""

    override fun _parseText(
        value: String,
        dataType: VCardDataType?,
        parameters: VCardParameters?,
        context: ParseContext?
    ) = AndroidCustomField(value)
}
