/*
 * Lists the device's videos from MediaStore in a three-column staggered grid, lets the user filter
 * them by title and tick items, and passes the ticked items to MyUploadService as a serializable
 * list. Loading queries MediaStore on the IO dispatcher inside the fragment's own coroutine scope,
 * and each row is appended to videosList on the main thread. videosList backs the adapter,
 * filteredList holds the current search hits and selectedList collects ticked items. Clicks are
 * resolved against whichever of the first two the search box is showing. A Drive client is built
 * when the view is created, but only if a Google account is signed in.
 */
package com.ixverex.backup.ui.fragment

import android.annotation.SuppressLint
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
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentVideosBinding
import com.ixverex.backup.adapter.VideosAdapter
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
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Acts as its own CoroutineScope, so a bare launch runs on the main thread as a child of job.
 */
class VideosFragment : Fragment(), CoroutineScope, OnListItemClickListener {
    private var param1: String? = null
    private var param2: String? = null
    private var binding: FragmentVideosBinding? = null
    /**
     * Parent job of every coroutine started through this fragment's scope.
     */
    private val job = Job()
    private var videosList = ArrayList<AllMedia>()
    /**
     * Holds ticked items in the order they were ticked; unticking removes the first entry whose
     * path matches.
     */
    private var selectedList = ArrayList<AllMedia>()
    private val TAG = "Videos Fragment"
    /**
     * Reused for every search: it is cleared and refilled, and its indices are what clicks use
     * while a query is active.
     */
    private val filteredList = ArrayList<AllMedia>()
    /**
     * Set in initRecyclerview; reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: VideosAdapter
    private var mDriveService: Drive? = null
    private var mDriveServiceHelper: DriveServiceHelper? = null
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentVideosBinding.inflate(layoutInflater)
        // With no signed-in account, mDriveService and mDriveServiceHelper stay null.
        val acct = GoogleSignIn.getLastSignedInAccount(context)
        if (acct != null) {
            // Requests only the DRIVE_FILE scope for the selected account.
            val googleAccountCredential = GoogleAccountCredential.usingOAuth2(
                context, setOf(DriveScopes.DRIVE_FILE)
            )
            googleAccountCredential.selectedAccount = acct.account
            mDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(), googleAccountCredential
            )
                .setApplicationName(resources.getString(R.string.app_name))
                .build()
            // The non-null assertion holds because mDriveService was assigned on the line above.
            mDriveServiceHelper = DriveServiceHelper(mDriveService!!)
        }
        return binding?.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initRecyclerview must run first, because getVideos posts rows that call
        // adapter.notifyDataSetChanged.
        initRecyclerview()
        getVideos()

        binding?.back?.setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }
        binding?.search?.setOnClickListener {
            binding?.edtSearch?.visibility = View.VISIBLE
        }
        binding?.edtSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Any non-empty text filters the list; clearing the box puts the full videosList back
            // into the adapter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val srchtxt = s.toString()
                if (!TextUtils.isEmpty(srchtxt)) {
                    searchListData(srchtxt)
                } else {
                    adapter.setData(videosList)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding?.backup?.setOnClickListener {
            val intent = Intent(requireActivity(), MyUploadService::class.java)
            // The ArrayList is passed as Serializable, so every AllMedia it holds must be
            // serializable for the extra to be written.
            intent.putExtra(MyConstants.KEY_LIST, selectedList as Serializable)
            ContextCompat.startForegroundService(requireContext(), intent)
            Toast.makeText(requireActivity(), "Uploading file to drive", Toast.LENGTH_SHORT).show()
            binding?.backup?.visibility = View.GONE
            // After handing off the upload, every tick is cleared so the grid shows no selection.
            // selectedList is then replaced with a new empty list.
            videosList.forEach {
                it.checked = false
            }
            adapter.notifyDataSetChanged()
            selectedList = ArrayList()
        }


    }


    private fun initRecyclerview() {
        val animationController = AnimationUtils.loadLayoutAnimation(
            activity,
            R.anim.layout_animation_fall_down
        )
        binding?.recyclerview?.layoutAnimation = animationController
        // Three vertical columns; items of different heights are staggered.
        binding?.recyclerview?.layoutManager =
            StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        // The adapter receives videosList itself, so rows appended later appear once notify is
        // called.
        adapter = VideosAdapter(requireContext(), videosList, this)
        binding?.recyclerview?.adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    private fun getVideos() {
        // A view made again for this same fragment loads again, so the earlier rows go first.
        videosList.clear()
        selectedList.clear()
        // The progress bar brackets only the IO query. noDataFound is only made visible here and
        // only when nothing was loaded.
        launch(Dispatchers.Main) {
            ProgressUtil.showProgressBar(requireContext())
            withContext(Dispatchers.IO) {
                getVideosFromStorage()
            }
            ProgressUtil.hideProgressBar()
            if (videosList.isEmpty()) {
                binding?.noDataFound?.visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("Range", "SetTextI18n")
    fun getVideosFromStorage() {
        var videoPath: String
        var videoDate: String
        var videoSize: String?
        var videoTime: String?
        val cursor = activity?.contentResolver?.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            null, null, null, "date_added desc"
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // TITLE uses getColumnIndexOrThrow, so a missing column throws; the other columns
                // use getColumnIndex, which returns -1 when absent.
                val title =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE))
                videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                videoDate =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))
                // SIZE may be null, and then videoSize is null too.
                val size: String? = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                val duration =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                // For example, "1048576" parses and goes to Utils.getFileSize(1048576L). Text that
                // toLong rejects lands in the catch, where toLongOrNull gives null, so videoSize
                // becomes null.
                try {
                    videoSize = size?.let { Utils.getFileSize(it.toLong()) }
                } catch (e: NumberFormatException) {
                    videoSize = try {
                        size?.toLongOrNull()?.let { Utils.getFileSize(it) }
                    } catch (e: NumberFormatException) {
                        "Null"
                    }
                }
                // Duration is read as milliseconds and formatted; a null duration stays null.
                videoTime =
                    if (duration != null) Utils.getTimeFromMillis(duration.toLong()) else duration
                // Each video starts unticked; the last two constructor arguments are passed as
                // null.
                val model =
                    AllMedia(title, videoTime, videoSize, videoPath, videoDate, false, null, null)
                // Added on the main thread, where the adapter and search read the list.
                launch {
                    videosList.add(model)
                    adapter.notifyDataSetChanged()
                    // The count label is rewritten after every appended row, so it climbs while
                    // loading.
                    binding?.totalFiles?.text = "All Videos(" + videosList.size + ")"

                }
            }
            cursor.close()
            // This log runs before the queued main-thread appends have necessarily happened, so
            // the size it prints may be lower than the final count.
            Log.d(TAG, "VIDEOS = ${videosList.size}")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun searchListData(newText: String) {
        // Matching is case-insensitive using Locale.ROOT; for example, "beach" matches a title
        // "Beach_Day". When videosList is empty, the adapter is left untouched.
        filteredList.clear()
        if (videosList.isNotEmpty()) {
            for (i in videosList) {
                if (i.title.lowercase(Locale.ROOT).contains(newText.lowercase(Locale.ROOT))) {
                    filteredList.add(i)
                }
            }
            if (filteredList.isNotEmpty()) {
                adapter.setData(filteredList)
            } else {
                // No match sets an empty list, so the grid shows nothing rather than the previous
                // hits.
                adapter.setData(ArrayList())
            }
        }

    }

    /**
     * The host must be MainActivity, or this cast throws ClassCastException; onDetach makes the
     * same cast to show the navigation again.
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
        // All view access goes through binding?., so callbacks arriving after this point do
        // nothing to views. The adapter calls still run.
        binding = null
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    override fun onListItemClick(position: Int) {
        // Search mode is on only while the search box is visible and holds text; position then
        // indexes filteredList, otherwise videosList. filteredList holds the same objects as
        // videosList, so a tick made during search still shows after the search is cleared.
        if (binding?.edtSearch?.visibility == View.VISIBLE && binding?.edtSearch?.text?.isNotEmpty() == true) {
            if (filteredList[position].checked) {
                filteredList[position].checked = false
                adapter.notifyItemChanged(position)
                val iterator = selectedList.listIterator()
                while (iterator.hasNext()) {
                    // Items are matched by path, and only the first match is removed.
                    if (iterator.next().path == filteredList[position].path) {
                        iterator.remove()
                        break
                    }
                }
                // The button label shows the current selection count, and the button is hidden
                // once the count reaches zero.
                binding?.backup?.text = "Backup(" + selectedList.size + ")"
                if (selectedList.size == 0) {
                    binding?.backup?.visibility = View.GONE
                }
            } else {
                filteredList[position].checked = true
                adapter.notifyItemChanged(position)
                selectedList.add(filteredList[position])
                binding?.backup?.visibility = View.VISIBLE
                binding?.backup?.text = "Backup(" + selectedList.size + ")"
            }
        } else {
            // This branch mirrors the search branch, but indexes the full list.
            if (videosList[position].checked) {
                videosList[position].checked = false
                adapter.notifyItemChanged(position)
                val iterator = selectedList.listIterator()
                while (iterator.hasNext()) {
                    if (iterator.next().path == videosList[position].path) {
                        iterator.remove()
                        break
                    }
                }
                binding?.backup?.text = "Backup(" + selectedList.size + ")"
                if (selectedList.size == 0) {
                    binding?.backup?.visibility = View.GONE
                }
            } else {
                videosList[position].checked = true
                adapter.notifyItemChanged(position)
                selectedList.add(videosList[position])
                binding?.backup?.visibility = View.VISIBLE
                binding?.backup?.text = "Backup(" + selectedList.size + ")"
            }
        }

    }

    companion object {

        /**
         * Stores both strings in the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            VideosFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
