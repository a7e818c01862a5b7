/*
 * Lists the device's images from MediaStore in a three-column staggered grid, lets the user tick
 * images and filter them by title, and hands the ticked ones to MyUploadService as a foreground
 * upload. getImages runs the MediaStore query on the IO dispatcher, and each row read is appended
 * to photosList through a coroutine on the main thread, so the grid fills while the cursor is
 * still being read. selectedList holds the same AllMedia objects as photosList and filteredList,
 * so a checked flag set through one list shows in the others. The adapter must exist before
 * loading starts, which is why onViewCreated builds the recycler first. When a Google account is
 * signed in, a Drive client is also built for it.
 */
package com.ixverex.backup.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentPhotosBinding
import com.ixverex.backup.adapter.PhotosAdapter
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
import java.io.Serializable
import kotlin.concurrent.thread
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The fragment is its own CoroutineScope, so a bare launch here runs on the main thread under job.
 * As the adapter's OnListItemClickListener it receives the tapped grid position.
 */
class PhotosFragment : Fragment(), CoroutineScope, OnListItemClickListener {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var adapter: PhotosAdapter
     /**
      * Set only in onCreateView when a signed-in account exists; reading it before that throws
      * UninitializedPropertyAccessException.
      */
     private lateinit var mDriveService: Drive
     /**
      * Stays null when no Google account is signed in.
      */
     private var mDriveServiceHelper: DriveServiceHelper? = null
    /**
     * Nulled in onDestroyView, so every view access goes through binding?. and does nothing once
     * the view is gone.
     */
    private var binding: FragmentPhotosBinding? = null
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * The adapter gets this same instance at construction. getImages reassigns it to what
     * loadImagesfromSDCard returns, which is this same list, so the adapter keeps seeing the rows
     * as they arrive.
     */
    private var photosList = ArrayList<AllMedia>()
    /**
     * Ticked AllMedia objects in tap order, shared with photosList. Its size drives the Backup(n)
     * label.
     */
    private var selectedList = ArrayList<AllMedia>()
    /**
     * A val reused by every query: searchListData clears and refills it before handing it to the
     * adapter, and taps during a search index into it.
     */
    private val filteredList= ArrayList<AllMedia>()
    private val TAG = "Photos Fragment"
    var map= HashMap<String,ArrayList<AllMedia>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, for example when the fragment is made without newInstance, both
        // params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            PhotosFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPhotosBinding.inflate(layoutInflater)

        // Set up Drive access for the last signed-in account, if any
        val account = GoogleSignIn.getLastSignedInAccount(context)
        // Without a last signed-in account no Drive client is built, and mDriveServiceHelper stays
        // null.
        if (account != null) {
            // The DRIVE_FILE scope limits the credential to files the app creates or opens.
            val credential =
                GoogleAccountCredential.usingOAuth2(context, setOf(DriveScopes.DRIVE_FILE))
            credential.selectedAccount = account.account

            mDriveService =
                Drive.Builder(AndroidHttp.newCompatibleTransport(),
                    GsonFactory(), credential)
                    .setApplicationName(resources.getString(R.string.app_name))
                    .build()

            mDriveServiceHelper =  DriveServiceHelper(mDriveService)
        }

        return binding?.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter has to exist before getImages starts, because each loaded row calls
        // adapter.notifyDataSetChanged.
        initRecyclerview()

        getImages()

        binding?.back?.setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }

        binding?.search?.setOnClickListener {
            // Only this line ever shows the field, and no code here hides it again. Its
            // visibility, together with non-empty text, decides which list onListItemClick
            // indexes.
            binding?.edtSearch?.visibility = View.VISIBLE
        }

        binding?.edtSearch?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s.toString()
                // Any non-empty text filters the grid, and clearing the text gives the full
                // photosList back to the adapter.
                if(!TextUtils.isEmpty(query)){
                    searchListData(query)
                }else{
                    adapter.setData(photosList)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        binding?.backup?.setOnClickListener {
            val intent = Intent(requireActivity(), MyUploadService::class.java)
            // The list travels as a Serializable extra, so the AllMedia entries must be
            // serializable for MyUploadService to receive them.
            intent.putExtra(MyConstants.KEY_LIST, selectedList as Serializable)

            // ContextCompat uses startForegroundService on newer Android versions and startService
            // on older ones.
            ContextCompat.startForegroundService(requireContext(), intent)

            Toast.makeText(requireActivity(), "Uploading file to drive", Toast.LENGTH_SHORT).show()
            binding?.backup?.visibility=View.GONE

            //Revert changes
            for(i in photosList){
                i.checked = false
            }

            // Every image in photosList is unticked, and filteredList shares these objects, so the
            // whole grid is redrawn. selectedList is then replaced rather than cleared, which
            // leaves the list already put into the intent with its entries.
            adapter.notifyDataSetChanged()
            //reset arraylist
            selectedList = ArrayList()
        }
    }

    private fun initRecyclerview(){

        // The animation plays when the recycler lays out its children, so the first batch of cells
        // falls into place.
        val resId = R.anim.layout_animation_fall_down
        val animation = AnimationUtils.loadLayoutAnimation(activity, resId)
        binding?.recyclerview?.layoutAnimation = animation

        val staggeredGridLayoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        // Lets the manager move items between spans to close gaps.
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        binding?.recyclerview?.layoutManager = staggeredGridLayoutManager

        // context!! throws if the fragment isn't attached. The fragment passes itself as the click
        // listener.
        adapter = PhotosAdapter(context!!,photosList,this)
        binding?.recyclerview?.adapter = adapter
    }

    private fun loadImages() {
        thread {
            val cursor = activity?.contentResolver?.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added desc")
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE))
                    var fileSizeString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                    val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    val dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                    try {
                        fileSizeString = Utils.getFileSize(fileSizeString.toLong())
                    } catch (e: NumberFormatException) {
                        try {
                            fileSizeString = fileSizeString.toLongOrNull()?.let { Utils.getFileSize(it) }
                        } catch (exception: NumberFormatException) {
                            fileSizeString = "Null"
                        }
                    }
                    val model = AllMedia(title, "Null", fileSizeString, path, dateAdded, false,null,null)
                    photosList.add(model)
                }
                cursor.close()
                Log.d(TAG, "PHOTOS = " + photosList.size)
            }
            activity?.runOnUiThread { adapter.notifyDataSetChanged() }
        }
    }

    /**
     * The match is a case-insensitive substring test on the title. With the query "cat", the
     * titles "Cat_01" and "bobcat" match and "dog" doesn't.
     */
    private fun searchListData(newText: String) {
        filteredList.clear()
        // If photosList is empty, the adapter is left untouched and keeps whatever it showed.
        if(photosList.isNotEmpty()){
            photosList.forEach {
                if(it.title.lowercase().contains(newText.lowercase())){
                    filteredList.add(it)
                }
            }

            if(filteredList.isNotEmpty()){
                adapter.setData(filteredList)
            }else{
                // When nothing matches, the adapter gets a fresh empty list instead of
                // filteredList.
                adapter.setData(ArrayList<AllMedia>())
            }
        }

    }

    /**
     * The host must be a MainActivity or the cast throws. The bottom navigation stays hidden while
     * the fragment is attached and is shown again in onDetach.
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
        // Dropping the binding releases the views while the fragment instance itself may live on,
        // for example on the back stack.
        binding = null
    }

    private fun getImages() {
        // A view made again for this same fragment loads again, so the earlier rows go first.
        photosList.clear()
        // Earlier ticks are dropped too, since the reloaded rows are new AllMedia objects with
        // checked set to false.
        selectedList.clear()
        launch(Dispatchers.Main) {
            // The progress bar is shown on the main thread before the work moves to IO, and it's
            // hidden once the load returns.
            ProgressUtil.showProgressBar(requireContext())
            withContext(Dispatchers.IO) {
                photosList = loadImagesfromSDCard()
            }
            ProgressUtil.hideProgressBar()
            if (photosList.isEmpty()) {
                // The empty-state view is never hidden again by this code.
                binding?.noDataFound?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs on the IO dispatcher from getImages. Each row is posted to the UI thread, which appends
     * it to the photosList field itself, refreshes the adapter and updates the count, so the grid
     * fills in while the cursor is still being read. That same instance is returned.
     */
    private fun loadImagesfromSDCard(): ArrayList<AllMedia> {
        // A null projection returns all columns, sorted newest first by date_added. Only getImages
        // calls this, on the IO dispatcher.
        val cursor = activity?.contentResolver?.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added desc")
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only TITLE uses getColumnIndexOrThrow, so a missing title column throws here,
                // while the other columns are looked up with getColumnIndex.
                val title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE))
                var fileSizeString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                // SIZE is read as a string, and a null one stays null. If toLong throws on a
                // non-numeric value, the fallback's toLongOrNull yields null instead of throwing,
                // so fileSizeString ends up null. "Null" is set only if Utils.getFileSize itself
                // throws NumberFormatException.
                try {
                    fileSizeString = fileSizeString?.let { Utils.getFileSize(it.toLong()) }
                } catch (e: NumberFormatException) {
                    try {
                        fileSizeString = fileSizeString.toLongOrNull()?.let { Utils.getFileSize(it) }
                    } catch (exception: NumberFormatException) {
                        fileSizeString = "Null"
                    }
                }
                // The second field is the literal "Null" and the last two are null; checked starts
                // as false.
                val model = AllMedia(title, "Null", fileSizeString, path, dateAdded, false,null,null)
                // Added on the main thread, where the adapter and search read the list.
                launch {
                    photosList.add(model)
                    adapter.notifyDataSetChanged()
                    // The label counts the rows appended so far, so it climbs while loading runs.
                    binding?.totalFiles?.text = "Total Images (${photosList.size})"
                }
            }
            cursor.close()
            Log.d(TAG, "PHOTOS = " + photosList.size)
        }
        return photosList
    }

    /**
     * The position is the tapped cell's adapter position. Whether it indexes filteredList or
     * photosList depends on the search box state, matching what onTextChanged gave the adapter.
     */
    override fun onListItemClick(position: Int) {

        // While a search query is shown, positions refer to the filtered list
        if (binding?.edtSearch?.visibility == View.VISIBLE && binding?.edtSearch?.text?.isNotEmpty() == true){
            // To untick, the code clears the flag, redraws that cell and removes the first
            // selectedList entry whose path equals this item's path.
            if (filteredList[position].checked) {
                filteredList[position].checked = false
                adapter.notifyItemChanged(position)
                for (p in 0 until selectedList.size) {
                    if(selectedList.get(p).path.equals(filteredList[position].path)) {
                        selectedList.removeAt(p)
                        break
                    }
                }
                // For example, ticking two images shows Backup(2), unticking one shows Backup(1),
                // and unticking the last hides the button.
                binding?.backup?.text="Backup(${selectedList.size})"
                if(selectedList.size==0) binding?.backup?.visibility=View.GONE
            } else {
                // To tick, the code appends the shared object itself, so unticking it later from
                // the full list still finds it by path.
                filteredList[position].checked = true
                adapter.notifyItemChanged(position)
                selectedList.add(filteredList[position])
                binding?.backup?.visibility=View.VISIBLE
                binding?.backup?.text="Backup(${selectedList.size})"
            }
        }else{
            // This is the same toggle as above, indexed into the full list when no search text is
            // shown.
            if (photosList[position].checked) {
                photosList[position].checked = false
                adapter.notifyItemChanged(position)
                for (p in 0 until selectedList.size) {
                    if(selectedList.get(p).path.equals(photosList[position].path)) {
                        selectedList.removeAt(p)
                        break
                    }
                }
                binding?.backup?.text="Backup(${selectedList.size})"
                if(selectedList.size==0) binding?.backup?.visibility=View.GONE
            } else {
                photosList[position].checked = true
                adapter.notifyItemChanged(position)
                selectedList.add(photosList[position])
                binding?.backup?.visibility=View.VISIBLE
                binding?.backup?.text="Backup(${selectedList.size})"
            }
        }

    }

}
