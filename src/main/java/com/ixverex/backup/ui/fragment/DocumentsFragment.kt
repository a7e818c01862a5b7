/*
 * Scans external storage for document and archive files by file extension, shows them in a
 * RecyclerView, lets the user filter them by title and tick entries, then passes the ticked
 * entries to MyUploadService for upload. When a Google account is signed in, onCreateView builds a
 * Drive client limited to the DRIVE_FILE scope and wraps it in DriveServiceHelper. The fragment is
 * its own coroutine scope (job + Main): getDocuments walks the storage on the IO dispatcher, and
 * each match is posted back to the main thread. documentsList holds every match, filteredList
 * holds the current search hits, and selectedList holds the ticked entries, all linked through the
 * shared checked flag on each AllMedia.
 */
package com.ixverex.backup.ui.fragment

import android.content.Context
import android.content.Intent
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
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentDocumentsBinding
import com.ixverex.backup.adapter.DocumentsAdapter
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.helper.DriveServiceHelper
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.service.MyUploadService
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.ProgressUtil
import com.ixverex.backup.utils.Utils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import java.io.File
import java.util.Collections
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bundle keys that newInstance uses to store the two string arguments and onCreate uses to read
 * them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DocumentsFragment : Fragment(), CoroutineScope, OnListItemClickListener {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onCreateView and cleared in onDestroyView, so code that can run outside that window
     * reaches the views through ?.
     */
    private var binding: FragmentDocumentsBinding? = null
    lateinit var adapter: DocumentsAdapter
    /**
     * Parent job for every coroutine launched through this fragment's scope.
     */
    private val job = Job()
    private var mDriveService: Drive? = null
    private var mDriveServiceHelper: DriveServiceHelper? = null
    /**
     * Handed to the adapter when it is built; the scan appends to this list and then calls
     * notifyDataSetChanged.
     */
    private var documentsList: ArrayList<AllMedia> = ArrayList()
    /**
     * Entries are matched by path when unticked; after each backup the list is replaced by a new
     * empty one.
     */
    private var selectedList: ArrayList<AllMedia> = ArrayList()
    private val TAG = "Documents Fragment"
    /**
     * Rebuilt on each search keystroke; onListItemClick indexes into it while a query is showing.
     */
    private val filteredList: ArrayList<AllMedia> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentDocumentsBinding.inflate(layoutInflater)
        // Returns null when no account is signed in, and then mDriveService and
        // mDriveServiceHelper stay null.
        val account = GoogleSignIn.getLastSignedInAccount(context)

        if (account != null) {
            // The credential only asks for the DRIVE_FILE scope, and the next line binds it to the
            // signed-in account.
            val credential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singleton(DriveScopes.DRIVE_FILE)
            )
            credential.selectedAccount = account.account
            mDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential)
                .setApplicationName(resources.getString(R.string.app_name))
                .build()
            mDriveServiceHelper = DriveServiceHelper(mDriveService!!)
        }
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before getDocuments, because the scan's main-thread callbacks use the
        // lateinit adapter.
        initRecyclerview()
        getDocuments()

        binding?.back?.setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }

        // The button only reveals the search field; filtering starts when its text changes.
        binding?.search?.setOnClickListener {
            binding?.edtSearch?.visibility = View.VISIBLE
        }

        binding?.edtSearch?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // A non-empty query filters the list, and an emptied field restores it: typing
                // "re" and then deleting both characters ends with setData(documentsList).
                if (!TextUtils.isEmpty(text)){
                    searchListData(text)
                }
                else{
                    adapter.setData(documentsList)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })


        binding?.backup?.setOnClickListener {

            // Starts the upload service in the foreground with the ticked entries, then resets the
            // selection UI.
            val serviceIntent = Intent(requireActivity(), MyUploadService::class.java)
            serviceIntent.putExtra(MyConstants.KEY_LIST, selectedList)
            ContextCompat.startForegroundService(requireContext(), serviceIntent)
            Toast.makeText(requireActivity(), "Uploading file to drive", Toast.LENGTH_SHORT).show()

            binding?.backup?.visibility = View.GONE
            // Unticks every scanned entry, including those hidden by an active search, so that all
            // rows and the new empty selectedList agree and the next tick counts from 1.
            for (item in documentsList){
                item.checked = false
            }
            adapter.notifyDataSetChanged()
            selectedList = ArrayList()
        }


    }

    private fun initRecyclerview() {
        // The layout animation plays when the rows are first laid out.
        val controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fall_down)
        binding?.recyclerview?.layoutAnimation = controller
        binding?.recyclerview?.layoutManager = LinearLayoutManager(context)
        // This runs from onViewCreated, where the context is present; without one, the !! throws.
        adapter = context?.let {
            DocumentsAdapter(it, documentsList, this)
        }!!
        binding?.recyclerview?.adapter = adapter
    }

    private fun getDocuments() {
        // A view made again for this same fragment scans again, so the earlier rows go first.
        documentsList.clear()
        selectedList.clear()
        // The progress bar is shown on the main thread, the walk runs on IO, and the bar is hidden
        // afterwards; the no-data view only appears when the walk found nothing.
        launch(Dispatchers.Main) {
            val context = requireContext()
            ProgressUtil.showProgressBar(context)
            withContext(Dispatchers.IO){
                // The walk starts at the external storage root and descends into every directory
                // it can list.
                val localRoot = Environment.getExternalStorageDirectory()
                getDocumentsFromStorage(localRoot)
            }
            ProgressUtil.hideProgressBar()
            if (documentsList.isEmpty()){
                binding?.noDataFound?.visibility = View.VISIBLE
            }
        }
    }

    // Recursively collects document and archive files below dir
    fun getDocumentsFromStorage(dir: File) {
        // listFiles gives null for directories that cannot be read, and those are skipped.
        val listFiles = dir.listFiles()
        if (listFiles != null) {
            for (file in listFiles) {
                if (file.isDirectory) {
                    getDocumentsFromStorage(file)
                }
                else {
                    val fileName = file.name
                    // Matching is a case-sensitive suffix test: "notes.docx" matches, but
                    // "NOTES.DOCX" does not.
                    if (fileName.endsWith(".pdf") || fileName.endsWith(".zip") || fileName.endsWith(".rar") || fileName.endsWith(".iso") ||
                        fileName.endsWith(".7z") || fileName.endsWith(".docx") || fileName.endsWith(".xlsx") || fileName.endsWith(".ppt") ||
                        fileName.endsWith(".wps") || fileName.endsWith(".pptx") || fileName.endsWith(".doc") ||
                        fileName.endsWith(".xls")){
                        val path = file.absolutePath
                        val size = file.length()
                        // Turns the byte length into the size string kept on the entry.
                        val fileSize = Utils.getFileSize(size)
                        val allMedia = AllMedia(fileName, null, fileSize, path, null, false, null, null)
                        // This runs on an IO thread, so each hit is added on the main thread, where
                        // the adapter and search read the list. For example, after the third match
                        // the label reads "Documents(3)".
                        launch {
                            documentsList.add(allMedia)
                            adapter.notifyDataSetChanged()
                            binding?.totalFiles?.text = "Documents(${documentsList.size})"
                        }
                    }
                }
            }
        }
    }

    /**
     * Filters documentsList into filteredList by title for the given non-empty query.
     */
    private fun searchListData(newText: String) {
        filteredList.clear()
        if (documentsList.isNotEmpty()) {
            for (item in documentsList) {
                // Titles are lowercased with Locale.ROOT and the query with the default locale, so
                // matching ignores case: "rep" finds "Report.pdf".
                if (item.title.lowercase(Locale.ROOT).contains(newText.lowercase())) {
                    filteredList.add(item)
                }
            }
            // When nothing matches, the adapter gets an empty list, so no rows are shown.
            if (filteredList.isNotEmpty()) {
                adapter.setData(filteredList)
            } else {
                adapter.setData(ArrayList())
            }
        }
    }

    /**
     * Hides the activity's bottom navigation while this fragment is attached; onDetach shows it
     * again. Both assume the host is MainActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as MainActivity).hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as MainActivity).showBottomNavigation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding; scan callbacks that arrive later then find null and update
        // nothing.
        binding = null
    }

    /**
     * Coroutines launched here run on the main thread unless they switch, as getDocuments does for
     * the walk.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DocumentsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onListItemClick(position: Int) {
        // While a search query is shown, positions refer to the filtered list
        if (binding?.edtSearch?.visibility == View.VISIBLE && binding?.edtSearch?.text?.isNotEmpty() == true){
            // Untick path: clears the flag, redraws the row, removes the first selected entry with
            // the same path, and updates the count. With two ticked, unticking one shows
            // "Backup(1)", and reaching zero hides the button.
            if (filteredList[position].checked){
                filteredList[position].checked = false
                adapter.notifyItemChanged(position)
                for (index in 0..selectedList.size-1){
                    // Entries are compared by path string rather than by object identity.
                    if (selectedList[index].path.equals(filteredList[position].path)){
                        selectedList.removeAt(index)
                        break
                    }
                }
                binding?.backup?.text = "Backup(${selectedList.size})"
                if (selectedList.size == 0){
                    binding?.backup?.visibility = View.GONE
                }
            }
            else{
                // Tick path: marks the entry, adds it to selectedList and shows the button. The
                // first tick shows "Backup(1)".
                filteredList[position].checked = true
                adapter.notifyItemChanged(position)
                selectedList.add(filteredList[position])
                binding?.backup?.visibility = View.VISIBLE
                binding?.backup?.text = "Backup(${selectedList.size})"
            }
        }
        else{
            // With no query showing, the position indexes the full documentsList.
            if (documentsList[position].checked){
                documentsList[position].checked = false
                adapter.notifyItemChanged(position)
                for (index in 0..selectedList.size-1){
                    if (selectedList[index].path.equals(documentsList[position].path)){
                        selectedList.removeAt(index)
                        break
                    }
                }
                binding?.backup?.text = "Backup(${selectedList.size})"
                if (selectedList.size == 0){
                    binding?.backup?.visibility = View.GONE
                }
            }
            else{
                documentsList[position].checked = true
                adapter.notifyItemChanged(position)
                selectedList.add(documentsList[position])
                binding?.backup?.visibility = View.VISIBLE
                binding?.backup?.text = "Backup(${selectedList.size})"
            }
        }
    }


}
