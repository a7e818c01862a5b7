/*
 * Lists the device's audio files from MediaStore, lets the user filter them by title and tick
 * rows, and hands the ticked items to a foreground upload service. onViewCreated builds the
 * adapter over audioList before starting the scan, because rows found by the scan are added
 * straight into that list and the adapter is refreshed. The scan runs in a coroutine tied to this
 * fragment's Job on the main dispatcher: the query runs on IO, and each row is added back on the
 * main thread. Selection is kept in two places, the checked flag on each AllMedia and
 * selectedList, and clicks update both.
 */
package com.ixverex.backup.ui.fragment

import android.content.Context
import android.content.Intent
import android.database.Cursor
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.WorkManager

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentAudioBinding
import com.ixverex.backup.adapter.AudioAdapter
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.helper.DriveServiceHelper
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.service.MyUploadService
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.ProgressUtil
import com.ixverex.backup.utils.Utils
import com.google.api.services.drive.Drive

import java.io.Serializable
import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Acts as its own CoroutineScope, so a bare launch inside this class runs on the main thread under
 * job.
 */
class AudioFragment : Fragment(), CoroutineScope,OnListItemClickListener {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in initRecyclerview; until then any access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter:AudioAdapter
    /**
     * Set to null in onDestroyView; every use goes through ?., so a callback that arrives after
     * that does nothing.
     */
    private var binding: FragmentAudioBinding? = null
    private var mDriveServiceHelper: DriveServiceHelper? = null
    private var mDriveService: Drive? = null
    private lateinit var workManager: WorkManager
    private val job = Job()
    /**
     * The full scan result in title order; the adapter is built on this same list object.
     */
    private var audioList = ArrayList<AllMedia>()
    /**
     * Ticked items in the order they were ticked; this is what the backup button sends to the
     * service.
     */
    private var selectedList = ArrayList<AllMedia>()
    private val TAG = "Audio Fragment"
    /**
     * Reused for every search; while a search is active, click positions index into this list.
     */
    val filteredList = ArrayList<AllMedia>()

    companion object{
        @JvmStatic
        fun newInstance(param1: String, param2: String): AudioFragment {
            val fragment = AudioFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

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
       binding = FragmentAudioBinding.inflate(inflater)
        workManager = WorkManager.getInstance(requireContext())
        binding?.back?.setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }
        binding?.search?.setOnClickListener {
            binding?.edtSearch?.visibility = View.VISIBLE
        }
        binding?.edtSearch?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Non-empty text filters by title, and cleared text gives the adapter the full
            // audioList again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val searchText = s.toString()
                if (!TextUtils.isEmpty(searchText))
                {
                    searchListData(searchText)
                }
                else
                {
                   adapter.setData(audioList)

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Passes selectedList as a Serializable extra, clears every checked flag and assigns a new
        // empty list, so the object put in the intent is not emptied afterwards. filteredList
        // holds the same objects, so its rows are unticked too.
        binding?.backup?.setOnClickListener{
            val intent = Intent(requireActivity(), MyUploadService::class.java)
            intent.putExtra(MyConstants.KEY_LIST, selectedList as Serializable)
            ContextCompat.startForegroundService(requireContext(), intent)
            Toast.makeText(requireActivity(),"Uploading file to drive", Toast.LENGTH_SHORT).show()
            binding?.backup?.visibility = View.GONE
            for(audio in audioList)
            {
                audio.checked = false
            }
            adapter.notifyDataSetChanged()
            this.selectedList = ArrayList()
        }
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerview()
        getAudioFiles()

    }
    /**
     * Needs an attached fragment: the !! throws if context is null.
     */
    private fun initRecyclerview() {
        val controller = AnimationUtils.loadLayoutAnimation(
            activity,
            R.anim.layout_animation_fall_down
        )
        binding?.recyclerview?.layoutAnimation = controller
        binding?.recyclerview?.layoutManager = LinearLayoutManager(context)
        adapter = context?.let {
            AudioAdapter(it, audioList, this)
        }!!
        binding?.recyclerview?.adapter = adapter
    }

    private fun getAudioFiles() {
        // A view made again for this same fragment scans again, so the earlier rows go first.
        audioList.clear()
        selectedList.clear()
        // The progress bar stays up for the IO query; noDataFound is shown only when nothing was
        // added, and nothing hides it again.
        launch(Dispatchers.Main) {
            ProgressUtil.showProgressBar(requireContext())
            withContext(Dispatchers.IO) {
                getAudioFromStorage()
            }
            ProgressUtil.hideProgressBar()

            if (audioList.isEmpty()) {
                binding?.noDataFound?.visibility = View.VISIBLE
            }

        }
    }

    /**
     * A null projection returns every column, sorted by title ascending. If there is no activity
     * or the query gives a null cursor, nothing is added and the list stays empty.
     */
    internal fun getAudioFromStorage() {
        val cursor: Cursor? = activity?.contentResolver?.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            MediaStore.Audio.Media.TITLE + " asc"
        )
        cursor?.let {
            while (it.moveToNext()) {
                val title = it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))
                var fileSize = it.getString(it.getColumnIndex(MediaStore.Audio.Media.SIZE))
                val fileData = it.getString(it.getColumnIndex(MediaStore.Audio.Media.DATA))
                // DATE_ADDED is stored in the date field of AllMedia.
                val dateAdded = it.getString(it.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED))
                val duration = it.getString(it.getColumnIndex(MediaStore.Audio.Media.DURATION))
                // Convert the raw byte count into a readable size, falling back when it can't be parsed;
                // a null size stays null
                fileSize = try {
                    fileSize?.let { Utils.getFileSize(it.toLong()) }

                } catch (ex: NumberFormatException) {
                    try {
                        fileSize.toLongOrNull()?.let { Utils.getFileSize(it) }
                    } catch (ex: NumberFormatException) {
                        "Null"

                    }

                }
                val audio = AllMedia(title,duration,fileSize,fileData,dateAdded,false,null,null)

                // Rows are read on the IO thread while the adapter already holds audioList, so
                // each row is added on the main thread, where the adapter and search read it,
                // before the scan's end is seen there.
                launch {
                    audioList.add(audio)
                    adapter.notifyDataSetChanged()
                    binding?.totalFiles?.text = "Audio Files(${audioList.size})"

                }
            }
            // The cursor is closed only after every row has been read. The logged size counts only
            // the rows the main thread has already added.
            it.close()
            Log.d(TAG, "AUDIO = ${audioList.size}")
        }
    }

    /**
     * Case-insensitive substring match on title with Locale.ROOT, so "rock" matches "Hard Rock".
     * When audioList is empty the adapter is left unchanged.
     */
    private fun searchListData(newText: String) {
        filteredList.clear()
        if(audioList.isNotEmpty()) {
            for (i in audioList) {
                if (i.title.lowercase(Locale.ROOT).contains(newText.lowercase(Locale.ROOT))) {
                    filteredList.add(i)
                }
            }
            if (filteredList.isNotEmpty()) {
                // filteredList itself is given to the adapter, so the next search's clear() also
                // empties what the adapter holds until setData runs again.
                adapter.setData(filteredList)
            } else {
                adapter.setData(ArrayList())
            }
        }
    }
    /**
     * Hides the bottom navigation while this screen is attached, and onDetach shows it again. Both
     * cast the activity, so the host must be a MainActivity.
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
        binding = null
    }

    /**
     * Cancelling job would stop the scan and any row additions still queued.
     */
    override val coroutineContext: CoroutineContext
        get() = job+Dispatchers.Main


    /**
     * Positions are resolved against filteredList under the same condition that put it into the
     * adapter: the search box is visible and not empty. Otherwise they are resolved against
     * audioList. Example: tick two rows and the button reads "Backup(2)"; untick one and it reads
     * "Backup(1)"; untick the last and the button is hidden.
     */
    override fun onListItemClick(position: Int) {
        if (binding?.edtSearch?.visibility ==View.VISIBLE && binding?.edtSearch?.text?.isNotEmpty() ==true)
        {
            if (filteredList[position].checked) {
                filteredList[position].checked = false
                adapter.notifyItemChanged(position)
                // Matches by path, not by object, and removes only the first match. An empty
                // selectedList makes this range 0..-1, which runs no iterations.
                for(x in 0..selectedList.size-1){
                    if(selectedList[x].path == filteredList[position].path){
                        selectedList.removeAt(x)
                        break
                    }
                }
                binding?.backup?.text = "Backup(" + selectedList.size + ")"
                if (selectedList.size == 0) {
                    binding?.backup?.visibility = View.GONE
                }
            }
            else{
                filteredList[position].checked = true
                adapter.notifyItemChanged(position)
                selectedList.add(filteredList[position])
                binding?.backup?.visibility = View.VISIBLE
                binding?.backup?.text = "Backup(" + selectedList.size + ")"
            }
        }
        else {
            // The checked flag lives on the shared AllMedia object, so a row ticked during a
            // search still shows as ticked in the full list.
            if (audioList[position].checked) {
                audioList[position].checked = false
                adapter.notifyItemChanged(position)
                for(x in 0..selectedList.size-1){
                    if(selectedList[x].path == audioList[position].path){
                        selectedList.removeAt(x)
                        break
                    }
                }
                binding?.backup?.text = "Backup(" + selectedList.size + ")"
                if (selectedList.size == 0) {
                    binding?.backup?.visibility = View.GONE
                }
            }
            else{
                audioList[position].checked = true
                adapter.notifyItemChanged(position)
                selectedList.add(audioList[position])
                binding?.backup?.visibility = View.VISIBLE
                binding?.backup?.text = "Backup(" + selectedList.size + ")"
            }
        }
    }


}
