// Stand-in for the picker screen of the Unicorn file picker library (abhishekti7.unicorn.filepicker).
package abhishekti7.unicorn.filepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.io.File

class PickerActivity : Activity() {

    private lateinit var root: File
    private lateinit var current: File
    private lateinit var title: TextView
    private lateinit var adapter: ArrayAdapter<File>
    private val selected = LinkedHashSet<String>()
    private var multiple = false
    private var onlyDirectory = false
    private var showHidden = false

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra(EXTRA_THEME, 0).let { if (it != 0) setTheme(it) }
        super.onCreate(savedInstanceState)
        multiple = intent.getBooleanExtra(EXTRA_MULTIPLE, false)
        onlyDirectory = intent.getBooleanExtra(EXTRA_ONLY_DIRECTORY, false)
        showHidden = intent.getBooleanExtra(EXTRA_HIDDEN, false)
        root = File(intent.getStringExtra(EXTRA_ROOT) ?: Environment.getExternalStorageDirectory().absolutePath)
        current = root

        title = TextView(this).apply { setPadding(32, 32, 32, 32); textSize = 18f }
        adapter = object : ArrayAdapter<File>(this, android.R.layout.simple_list_item_checked) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as CheckedTextView
                val file = getItem(position)!!
                view.text = if (file.isDirectory) "${file.name}/" else file.name
                view.isChecked = file.absolutePath in selected
                return view
            }
        }
        val list = ListView(this).apply {
            adapter = this@PickerActivity.adapter
            if (!intent.getBooleanExtra(EXTRA_DIVIDER, false)) divider = null
            setOnItemClickListener { _, _, position, _ -> onItemClick(this@PickerActivity.adapter.getItem(position)!!) }
        }
        val select = Button(this).apply {
            text = "Select"
            setOnClickListener { finishWith(if (onlyDirectory && selected.isEmpty()) listOf(current.absolutePath) else selected) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(select)
        })
        show(root)
    }

    private fun show(dir: File) {
        current = dir
        title.text = dir.absolutePath
        val entries = (dir.listFiles() ?: emptyArray())
            .filter { (showHidden || !it.isHidden) && (it.isDirectory || !onlyDirectory) }
            .sortedWith(compareBy<File> { !it.isDirectory }.thenBy { it.name.lowercase() })
        adapter.clear()
        adapter.addAll(entries)
    }

    private fun onItemClick(file: File) {
        when {
            file.isDirectory -> show(file)
            !multiple -> finishWith(listOf(file.absolutePath))
            else -> {
                if (!selected.remove(file.absolutePath)) selected.add(file.absolutePath)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun finishWith(paths: Collection<String>) {
        setResult(RESULT_OK, Intent().putStringArrayListExtra("filePaths", ArrayList(paths)))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val parent = current.parentFile
        if (current != root && parent != null) show(parent) else super.onBackPressed()
    }

    companion object {
        const val EXTRA_MULTIPLE = "selectMultipleFiles"
        const val EXTRA_ONLY_DIRECTORY = "showOnlyDirectory"
        const val EXTRA_ROOT = "rootDirectory"
        const val EXTRA_HIDDEN = "showHiddenFiles"
        const val EXTRA_DIVIDER = "addItemDivider"
        const val EXTRA_THEME = "theme"
    }
}
