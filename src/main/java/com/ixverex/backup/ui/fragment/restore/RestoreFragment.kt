/*
 * Lists every .vcf file found under external storage and imports the contacts of a tapped file
 * into the device. A recursive scan runs on the IO dispatcher and posts each match to the main
 * thread, where it joins a list shared with the adapter. A tap reads that file's vCards one by
 * one, inserts each through ContactOperations, then drops the row. All coroutines are children of
 * one Job running on the main dispatcher.
 */
package com.ixverex.backup.ui.fragment.restore

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentRestoreBinding
import com.ixverex.backup.adapter.VCFAdapter
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.ProgressUtil
import com.ixverex.backup.utils.Utils
import ezvcard.VCard
import ezvcard.android.AndroidCustomFieldScribe
import ezvcard.android.ContactOperations
import ezvcard.io.text.VCardReader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class RestoreFragment : Fragment(), CoroutineScope, OnListItemClickListener {

  /**
   * Nullable because the view can be destroyed while coroutines still run; every access uses ?. so
   * late updates are skipped.
   */
  private var binding: FragmentRestoreBinding? = null
  private val job = Job()
  /**
   * The same instance is handed to VCFAdapter, so adds and removals here must be followed by a
   * notify call.
   */
  private val vCardList = ArrayList<AllMedia>()
  private lateinit var adapter: VCFAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {

    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    binding = FragmentRestoreBinding.inflate(layoutInflater)
    return binding?.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    initRecyclerview()
    binding?.back?.setOnClickListener {
      (activity as MainActivity).onBackPressed()
    }
    // Shows the spinner, scans on IO, then hides it and reveals the empty-state text only if no
    // file matched.
    launch(Dispatchers.Main) {
      ProgressUtil.showProgressBar(requireContext())
      withContext(Dispatchers.IO){
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
          getVcfFromStorage(Environment.getExternalStorageDirectory())
        } else {
          getVcfFromStorage(Environment.getExternalStorageDirectory())
        }
      }
      ProgressUtil.hideProgressBar()
      if (vCardList.isEmpty()) {
        binding?.noDataFound?.visibility = View.VISIBLE
      }
    }
  }

  private fun initRecyclerview() {
    val controller = AnimationUtils.loadLayoutAnimation(
      activity,
      R.anim.layout_animation_fall_down
    )
    binding?.recyclerview?.layoutAnimation = controller
    binding?.recyclerview?.layoutManager = LinearLayoutManager(context)
    // Must exist before the scan starts, because each match calls notifyDataSetChanged on this
    // lateinit field.
    adapter = VCFAdapter(requireContext(), vCardList, this)
    binding?.recyclerview?.adapter = adapter
  }


  /**
   * Walks the tree depth first; listFiles returns null for unreadable folders, which are skipped.
   * For example, a subfolder holding b.vcf and notes.txt yields one entry, and names match
   * case-sensitively, so C.VCF is ignored.
   */
  fun getVcfFromStorage(dir: File) {
    val listFile = dir.listFiles()

    if (listFile != null) {
      for (i in listFile.indices) {
        if (listFile[i].isDirectory) {
          getVcfFromStorage(listFile[i])
        } else {
          val fileName = listFile[i].name
          if (fileName.endsWith(".vcf")) {
            val path = listFile[i].absolutePath
            val size = listFile[i].length()
            val finalSize = Utils.getFileSize(size)
            val model = AllMedia(fileName, null, finalSize, path, null, false, null, null)
            // This scan runs on the IO dispatcher, so each match is added, the adapter refreshed
            // and the count updated on the UI thread, where the adapter reads the list.
            launch {
              vCardList.add(model)
              adapter.notifyDataSetChanged()
              binding?.totalFiles?.text = "VCF Files(${vCardList.size})"
            }
          }
        }
      }
    }
  }

  /**
   * The bottom navigation stays hidden while this fragment is attached and returns in onDetach.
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
   * Pairs the job with the main dispatcher, so a plain launch runs on the UI thread.
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main

  override fun onListItemClick(position: Int) {
    val selectedFile = vCardList[position].path
    val vCardFile = File(selectedFile)
    // Declared outside the coroutine so finally can close it; it stays null if opening the file
    // fails.
    var reader: VCardReader? = null
    // The file is read and its contacts inserted off the main thread, behind the progress bar.
    launch {
      val context = requireContext()
      try {
        ProgressUtil.showProgressBar(context)
        val ops = ContactOperations(requireActivity())
        withContext(Dispatchers.IO) {
          reader = VCardReader(vCardFile)
          reader.registerScribe(AndroidCustomFieldScribe())
          // Go through all vCards in file
          while (true) {
            // readNext returns null once no vCards remain, which ends the loop.
            val vcard: VCard = reader.readNext() ?: break
            ops.insertContact(vcard)
          }
        }
        // Only a file that was read to its end leaves the list; a failed one stays to be tapped
        // again.
        vCardList.removeAt(position)
        adapter.notifyItemRemoved(position)
      } catch (e: Exception) {
        // Any failure, in parsing or inserting, only shows this message.
        Toast.makeText(context, "Could not restore ${vCardFile.name}", Toast.LENGTH_SHORT).show()
      } finally {
        ProgressUtil.hideProgressBar()
        // Refreshed on both paths, so the count matches the list after a removal.
        binding?.totalFiles?.text = "VCF Files(${vCardList.size})"
        reader?.close()
      }
    }
  }
}
