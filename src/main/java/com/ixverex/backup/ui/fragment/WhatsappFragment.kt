/*
 * Lists WhatsApp backup and database files found in shared storage, lets the user filter them by
 * title and tick entries, then hands the ticked entries to MyUploadService for upload.
 * onCreateView builds the adapter over mList and starts getWhatsappFiles. That method shows a
 * progress bar and runs the folder scan on the IO dispatcher. The scan posts each found file back
 * to the main thread, where it is added to mList. A selection is held in two places: the checked
 * flag on each AllMedia and the selectedList entries. Clicks resolve a position against
 * filteredList or mList, depending on the search state.
 */
package com.ixverex.backup.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentWhatsappBinding
import com.ixverex.backup.adapter.WhatsappAdapter
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.service.MyUploadService
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.ProgressUtil
import com.ixverex.backup.utils.Utils
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class WhatsappFragment : Fragment(),CoroutineScope,OnListItemClickListener {

    private val job: CompletableJob = Job()

    /**
     * Every plain launch in this class, including those inside getFilesFromStorage, runs on the
     * main thread under this job unless it names another dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main


    var binding:FragmentWhatsappBinding?=null
    /**
     * Holds every scanned file in scan order. The adapter is built over it, and onListItemClick
     * indexes it when no search text is entered.
     */
    private var mList = ArrayList<AllMedia>()
    /**
     * Holds the ticked entries. They are matched back to rows by path when unticked, and their
     * count is shown on the Backup button.
     */
    private var selectedList = ArrayList<AllMedia>()
    private val TAG = "Whatsapp Fragment"

    lateinit var adapter: WhatsappAdapter
 /**
  * Reused for every search and cleared first. Its indices match the adapter rows only while search
  * text is entered.
  */
 private val filteredList = ArrayList<AllMedia>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWhatsappBinding.inflate(layoutInflater)
        initRecyclerview()
        getWhatsappFiles()
        binding?.back?.setOnClickListener {
            (activity as MainActivity).onBackPressed()

        }
        // The field is only revealed here, never hidden, so onListItemClick checks both its
        // visibility and its text to tell which list is shown.
        binding?.search?.setOnClickListener {
            binding?.edtSearch?.visibility = View.VISIBLE
        }

        binding?.edtSearch?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val searchText = s.toString()
                // Clearing the field, for example deleting its last character, puts the full mList
                // back in the adapter.
                if (!TextUtils.isEmpty(searchText)) {
                    searchListData(searchText)
                } else {
                    adapter.setData(mList)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding?.backup?.setOnClickListener {


            // The extra carries the ticked entries as a Serializable list under
            // MyConstants.KEY_LIST.
            val intent = Intent(requireActivity(), MyUploadService::class.java)
            intent.putExtra(
                MyConstants.KEY_LIST,
                selectedList as Serializable
            ) // Pass selected items as extra

            ContextCompat.startForegroundService(requireContext(), intent)
            Toast.makeText(requireActivity(), "Uploading file to drive", Toast.LENGTH_SHORT).show()
            binding?.backup?.visibility = View.GONE
            // The entries in selectedList are the same AllMedia objects as in mList, so this
            // unticks every row, including those just sent.
            for (item in mList) {
                item.checked = false
            }
            adapter.notifyDataSetChanged()
            // A new list is assigned instead of clearing the old one, so the list object put into
            // the intent is not emptied by this fragment.
            selectedList = ArrayList()
        }


        return binding?.root
    }
    private fun initRecyclerview() {
        val controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fall_down)
        binding?.recyclerview?.layoutAnimation = controller
        binding?.recyclerview?.layoutManager = LinearLayoutManager(context)
        // The !! throws if context is null; during onCreateView the fragment is attached, so the
        // adapter is built.
        adapter = context?.let { WhatsappAdapter(it, mList , this) }!!
        binding?.recyclerview?.adapter = adapter
    }

    private fun getWhatsappFiles() {
        // A view made again for this same fragment scans again, so the earlier rows go first.
        mList.clear()
        selectedList.clear()
        // The progress bar is shown on the main thread before the IO scan and hidden after
        // withContext returns.
        launch(Dispatchers.Main) {
            ProgressUtil.showProgressBar(requireContext())
            withContext(Dispatchers.IO) {
                getFilesFromStorage(
                ) // Call the function to fetch files
            }

            // Hide progress bar
            ProgressUtil.hideProgressBar()

            // noDataFound is only ever made visible here; nothing in this class hides it again.
            if (mList.isEmpty()) {
                binding?.noDataFound?.visibility = View.VISIBLE
            }
        }
    }

    // Collects WhatsApp backup and database files; above Android 10 this needs all-files access
    internal fun getFilesFromStorage() {

        // Above Q means API 30 and later. Without all-files access, neither folder is read and
        // mList stays empty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageManager()) {
                var path = File("/sdcard/Android/media/com.whatsapp/WhatsApp/Backups")
                // listFiles returns null when the folder is missing or cannot be listed, so that
                // folder is skipped.
                var files = path.listFiles()
                if(files!=null) {
                    for (item in files) {
                        val name = item.name
                        val date =null
                        val path = item.absolutePath
                        val size = Utils.getFileSize(item.length())
                        val data = AllMedia(name, date, size, path,null,false,null,null)
                        // This runs on the IO thread, so each file is added on the main thread,
                        // where the adapter and search read the list, and the counter updated.
                        launch {
                            mList.add(data)
                            adapter.notifyDataSetChanged()

                            binding?.totalFiles?.text =
                                "Files(${mList.size})"
                        }
                    }
                }
                // The outer path and files variables are reused for the second folder. Its entries
                // are appended after the backups.
                path = File("/sdcard/Android/media/com.whatsapp/WhatsApp/Databases")
                files = path.listFiles()
                if(files!=null) {

                    for (item in files) {
                        val name = item.name
                        val path = item.absolutePath
                        val size = Utils.getFileSize(item.length())
                     val data = AllMedia(name, null, size, path,null,false,null,null)
                        launch {
                            mList.add(data)
                            adapter.notifyDataSetChanged()

                            binding?.totalFiles?.text =
                                "Files(${mList.size})"
                        }
                    }

                }
            }
        } else {
            // On API 29 and below, both folders are resolved from the root of primary external
            // storage.
            var path = File(Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Backups")
            var files = path.listFiles()
            if(files!=null) {
                for (item in files) {
                    val name = item.name
                    val date =null
                    val path = item.absolutePath
                    val size = Utils.getFileSize(item.length())
                    val data = AllMedia(name, date, size, path,null,false,null,null)
                    launch {
                        mList.add(data)
                        adapter.notifyDataSetChanged()

                        binding?.totalFiles?.text =
                            "Files(${mList.size})"
                    }
                }
            }
            path = File(Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Databases")
             files = path.listFiles()
            if(files!=null) {

                for (item in files) {
                    val name = item.name
                    val path = item.absolutePath
                    val size = Utils.getFileSize(item.length())
                    val data = AllMedia(name, null, size, path,null,false,null,null)
                    launch {
                        mList.add(data)
                        adapter.notifyDataSetChanged()

                        binding?.totalFiles?.text =
                            "Files(${mList.size})"
                    }
                }

            }
        }
    }

    private fun searchListData(newText: String) {
        filteredList.clear()

        // When mList is empty, nothing is set, and the adapter keeps whatever it already shows.
        if (mList.isNotEmpty()) {
            for (item in mList) {
                // Both sides are lowercased, so the match is a case-insensitive substring test.
                // For example, title "Backup.ZIP" with search "zip" becomes "backup.zip" contains
                // "zip", which is a match.
                val title = item.title.lowercase()
                val search = newText.lowercase()
                if (title.contains(search)) {
                    filteredList.add(item)
                }
            }
            if (filteredList.isNotEmpty()) {
                adapter.setData(filteredList)
            } else {
                // When nothing matches, a fresh empty list is shown.
                adapter.setData(arrayListOf())
            }
        }
    }
    override fun onListItemClick(position: Int) {
        // Filter mode means the field is visible and holds at least one character. The position
        // then refers to filteredList, whose items are the same objects as in mList.
        if (binding?.edtSearch?.visibility == View.VISIBLE && binding?.edtSearch?.text?.let { it.length > 0 } == true) {
            if (filteredList[position].checked) {
                filteredList[position].checked = false
                adapter.notifyItemChanged(position)
                // Removes the first selection with the same path. For an empty selection, the
                // range 0..-1 runs no iterations.
                for (i in 0..selectedList.size - 1) {
                    if (selectedList[i].path == filteredList[position].path) {
                        selectedList.removeAt(i)
                        break
                    }
                }
                // The button shows the new count, for example "Backup(2)" after one of three
                // entries is unticked.
                binding?.backup?.text = "Backup(${selectedList.size})"
                if (selectedList.size == 0) {

                    binding?.backup?.visibility = View.GONE
                }
            }
            else {
                filteredList[position].checked= true
                adapter.notifyItemChanged(position)
                selectedList.add(filteredList[position])
                binding?.backup?.visibility = View.VISIBLE
                // Each tick appends to selectedList, so the count grows by one per newly ticked
                // row.
                binding?.backup?.text = "Backup(${selectedList.size})"
            }
        }
        else {
            // Without search text, the adapter shows mList, so the position indexes it directly.
            if (mList[position].checked) {
                mList[position].checked = false
                adapter.notifyItemChanged(position)
                for (i in 0..selectedList.size - 1) {
                    if (selectedList[i].path == mList[position].path) {
                        selectedList.removeAt(i)
                        break
                    }
                }
                binding?.backup?.text = "Backup(${selectedList.size})"
                if (selectedList.size == 0) {

                    binding?.backup?.visibility = View.GONE
                }
            } else {

                mList[position].checked = true
                adapter.notifyItemChanged(position)
                selectedList.add(mList[position])
                binding?.backup?.visibility = View.VISIBLE
                binding?.backup?.text = "Backup(${selectedList.size})"
            }

        }
    }

    /**
     * The host must be MainActivity; the cast throws for any other activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as MainActivity).hideBottomNavigation()
    }

    /**
     * The bottom navigation is restored when the fragment leaves its activity, mirroring onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as MainActivity).showBottomNavigation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding makes later coroutine updates through binding?. do nothing once the
        // view is gone.
        binding = null
    }
}
