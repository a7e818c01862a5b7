// Stand-in for UnicornFilePicker of the Unicorn file picker library (abhishekti7.unicorn.filepicker).
package abhishekti7.unicorn.filepicker

import android.content.Intent
import androidx.fragment.app.Fragment

class UnicornFilePicker private constructor(private val fragment: Fragment) {

    private val intent = Intent(fragment.requireContext(), PickerActivity::class.java)

    fun addConfigBuilder() = ConfigBuilder()

    @Suppress("DEPRECATION")
    fun forResult(requestCode: Int) = fragment.startActivityForResult(intent, requestCode)

    inner class ConfigBuilder {
        fun selectMultipleFiles(value: Boolean) = apply { intent.putExtra(PickerActivity.EXTRA_MULTIPLE, value) }
        fun showOnlyDirectory(value: Boolean) = apply { intent.putExtra(PickerActivity.EXTRA_ONLY_DIRECTORY, value) }
        fun setRootDirectory(path: String) = apply { intent.putExtra(PickerActivity.EXTRA_ROOT, path) }
        fun showHiddenFiles(value: Boolean) = apply { intent.putExtra(PickerActivity.EXTRA_HIDDEN, value) }
        fun addItemDivider(value: Boolean) = apply { intent.putExtra(PickerActivity.EXTRA_DIVIDER, value) }
        fun theme(themeResId: Int) = apply { intent.putExtra(PickerActivity.EXTRA_THEME, themeResId) }
        fun build() = this@UnicornFilePicker
    }

    companion object {
        fun from(fragment: Fragment) = UnicornFilePicker(fragment)
    }
}
