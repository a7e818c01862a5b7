/*
 * Lists the user's Google Drive files in a RecyclerView and lets the user download or delete each
 * one from a bottom sheet. In onCreateView it builds a Drive client for the last signed-in Google
 * account, limited to the DRIVE_FILE scope. It sets up the adapter, then runs an asynchronous
 * query whose result replaces the shared list. Item clicks use their position as an index into
 * that same list: a download hands the file's path and id to MyDownloadService, and a delete
 * removes the entry once Drive confirms. While attached, the fragment hides MainActivity's bottom
 * navigation.
 */
package com.ixverex.backup.ui.fragment.dirve_files

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.DialogBottomSheetBinding
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentDriveFilesBinding
import com.ixverex.backup.adapter.DriveFilesAdapter
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.helper.DriveServiceHelper
import com.ixverex.backup.service.MyDownloadService
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.ProgressUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File

import java.util.ArrayList
import java.util.Collections

import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
const val ALL_FILES_ACCESS_PERMISSION = 1

class DriveFilesFragment : Fragment(), OnListItemClickListener{

    private val TAG = "Drive File Fragment"
    private var param1: String? = null
    private var param2: String? = null

    var binding:FragmentDriveFilesBinding?=null
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var mDriveServiceHelper: DriveServiceHelper? = null
    private var mDriveService: Drive? = null

    /**
     * Holds the files shown by the adapter; positions passed to onListItemClick index into this
     * list, so it must stay in step with what the adapter displays.
     */
    var list: MutableList<File> = ArrayList()
    /**
     * Assigned in initRecyclerview, which runs before the query starts, so it is set by the time
     * the success listener calls setData.
     */
    lateinit var adapter: DriveFilesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding=FragmentDriveFilesBinding.inflate(layoutInflater)
        binding?.back?.setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }

        ProgressUtil.showProgressBar(requireContext())

        // With no signed-in account the helper stays null, the query never runs and the progress
        // bar is hidden at once.
        val account = GoogleSignIn.getLastSignedInAccount(context)
        if (account != null) {
            // The credential grants only the DRIVE_FILE scope and is bound to the signed-in
            // account, so Drive calls act for that user.
            val credential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singleton(DriveScopes.DRIVE_FILE)
            )

            credential.selectedAccount = account.account

            val googleDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential
            ).setApplicationName(resources.getString(R.string.app_name))
                .build()

            mDriveService = googleDriveService
            mDriveServiceHelper = DriveServiceHelper(googleDriveService)
        } else {
            ProgressUtil.hideProgressBar()
        }

        // Must come before the query so that the adapter exists when the query's callback uses it.
        initRecyclerview()

        // The query runs asynchronously. On success, the returned files replace the list and
        // decide whether the RecyclerView or the no-data view is shown.
        mDriveServiceHelper?.queryFiles()
            ?.addOnSuccessListener { fileList ->
                ProgressUtil.hideProgressBar()
                list = fileList.files
                if (list.isNotEmpty()){
                    binding?.recyclerview?.visibility = View.VISIBLE
                    binding?.noDataFound?.visibility= View.GONE
                    adapter.setData(list)
                }else{
                    // With an empty result the adapter is not updated, and only the no-data view
                    // is shown.
                    binding?.recyclerview?.visibility = View.GONE
                    binding?.noDataFound?.visibility= View.VISIBLE
                }

            }
            ?.addOnFailureListener {
                ProgressUtil.hideProgressBar()
                Toast.makeText(inflater.context, it.toString(), Toast.LENGTH_SHORT).show() }

        // binding was assigned a few lines above, so the non-null assertion holds here.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    private fun initRecyclerview() {
        val controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fall_down)
        binding?.recyclerview?.layoutAnimation = controller
        binding?.recyclerview?.layoutManager = LinearLayoutManager(context)
        // The adapter starts with the current, still empty, list. context is present while the
        // view is being created, which the assertion depends on.
        adapter = context?.let { DriveFilesAdapter(it, list, this) }!!
        binding?.recyclerview?.adapter = adapter
    }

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
        // Dropping the binding releases the destroyed view. The query callbacks use safe calls on
        // binding, so after this they skip their view updates.
        binding=null
    }

    override fun onListItemClick(position: Int) {
        val sheetBinding=DialogBottomSheetBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(sheetBinding.root)
        dialog.show()

        sheetBinding.download.setOnClickListener {
            dialog.dismiss()
            var myFile:java.io.File?=null
            // Above Android Q, the Downloads subfolder is used only when all-files access has been
            // granted. Otherwise myFile stays null, and the tap does nothing after closing the
            // sheet.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                if (Environment.isExternalStorageManager()){
                    myFile = java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), resources.getString(R.string.app_name))
                    if (!myFile.exists()) {
                        myFile.mkdir()
                    }
                }
            }else{
                myFile =  java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), resources.getString(R.string.app_name))
                if (!myFile.exists()) {
                    myFile.mkdir()
                }
            }
            if (myFile != null) {
                // For example, a Drive file named report.pdf becomes the Downloads folder, then
                // the app-name folder, then report.pdf.
                val filePath=myFile.toString()+"/"+list[position].name
                val intent = Intent(requireActivity(), MyDownloadService::class.java)
                intent.putExtra(MyConstants.KEY_FILEPATH,filePath)
                intent.putExtra(MyConstants.KEY_DRIVE_FILE_ID,list[position].id)
                // The download itself runs in the foreground service, which receives the target
                // path and the Drive file id.
                ContextCompat.startForegroundService(requireContext(), intent)
                Toast.makeText(requireActivity(), "Please wait while downloading file", Toast.LENGTH_SHORT).show()
            }
        }
        sheetBinding.delete.setOnClickListener {
            dialog.dismiss()
            // The list entry is removed only after Drive reports success. The whole list is then
            // redrawn, so later positions shift down by one.
            mDriveServiceHelper?.deleteFolderFile(list[position].id)?.addOnSuccessListener {
                list.removeAt(position)
                adapter.notifyDataSetChanged()
                Toast.makeText(dialog.context, "File deleted successfully", Toast.LENGTH_SHORT).show()
            }
        }
    }
    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DriveFilesFragment().apply {
                // These arguments are read back in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
