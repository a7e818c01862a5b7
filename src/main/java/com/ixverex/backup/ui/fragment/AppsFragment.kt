/*
 * Lists installed non-system apps that have a version name, lets the user search and tick them,
 * and passes the ticked ones to MyUploadService for upload. onCreateView builds a Drive client
 * from the last signed-in account when one exists. onViewCreated sets up the list, loads apps on
 * an IO coroutine, and wires up search and the backup button. appsList holds every app found,
 * filteredList the current search result and selectedList the ticked items. onListItemClick
 * decides which of the first two a click position refers to by checking whether a search is
 * active.
 */
package com.ixverex.backup.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentAppsBinding
import com.ixverex.backup.adapter.AppsAdapter
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.helper.DriveServiceHelper
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.service.MyUploadService
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.ProgressUtil
import com.ixverex.backup.utils.Utils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.Scopes
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import java.io.File
import java.io.Serializable
import java.util.Collections
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Argument keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AppsFragment : Fragment(),CoroutineScope,OnListItemClickListener {

    private var param1: String? = null
    private var param2: String? = null
    private var binding: FragmentAppsBinding? = null

    /**
     * Parent of every coroutine launched through this fragment's CoroutineScope.
     */
    private val job = Job()
    /**
     * Every app found by getAppsFromStorage, kept sorted by title; it is given to the adapter when
     * the adapter is created and restored when the search text is cleared.
     */
    private var appsList = ArrayList<AllMedia>()
    /**
     * Items ticked for upload; unticking removes the entry whose path matches, and each backup
     * replaces this with a new empty list.
     */
    private var selectedList = ArrayList<AllMedia>()
    lateinit var adapter: AppsAdapter
    private val TAG = "Apps Fragment"
    private var mDriveService: Drive? = null
    private var mDriveServiceHelper: DriveServiceHelper? = null

    /**
     * Result of the latest non-empty search, cleared and rebuilt on each text change;
     * onListItemClick indexes into it while a search is shown.
     */
    private val filteredList = ArrayList<AllMedia>()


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
        // Inflate the layout for this fragment
        binding = FragmentAppsBinding.inflate(layoutInflater)

        // With no signed-in account, mDriveService and mDriveServiceHelper stay null.
        val googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context)
        if (googleSignInAccount != null) {
            // The credential asks only for the DRIVE_FILE scope, which covers files the app itself
            // creates or opens in Drive.
            val credential = GoogleAccountCredential.usingOAuth2(
                context,
                Collections.singleton(Scopes.DRIVE_FILE)
            )
            credential.selectedAccount = googleSignInAccount.account
            mDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential
            )
                .setApplicationName(resources.getString(R.string.app_name))
                .build()
            mDriveServiceHelper = DriveServiceHelper(mDriveService!!)
        }
        return binding?.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerview()
        getApps()
        binding?.back?.setOnClickListener { (activity as MainActivity).onBackPressed() }
        binding?.search?.setOnClickListener {
            binding?.edtSearch?.visibility = View.VISIBLE
        }

        binding?.edtSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // An empty query puts the full appsList back into the adapter; any other text filters
            // it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val searchQuery = s.toString()
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchListData(searchQuery)
                } else {
                    adapter.setData(appsList)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // Icons are set to null before the list goes into the Intent as a Serializable extra;
        // these are the same objects held in appsList, so their icons stay null there as well.
        binding?.backup?.setOnClickListener {
            for (m in selectedList) {
                m.appIcon = null
            }

            val serviceIntent = Intent(requireActivity(), MyUploadService::class.java)
            serviceIntent.putExtra(MyConstants.KEY_LIST, selectedList as Serializable)
            // startForegroundService is used because the upload runs in a service; from Android O
            // on, that service must call startForeground shortly after it starts.
            ContextCompat.startForegroundService(requireContext(), serviceIntent)
            Toast.makeText(requireActivity(), "Uploading file to drive", Toast.LENGTH_SHORT).show()

            binding?.backup?.visibility = View.GONE


            // map is used only for its side effect of unticking every app; the list it returns is
            // discarded.
            appsList.map { it.checked = false }
            adapter.notifyDataSetChanged()

            selectedList = ArrayList()
        }

    }

    private fun initRecyclerview() {
        val animation: LayoutAnimationController = AnimationUtils.loadLayoutAnimation(
            activity,
            R.anim.layout_animation_fall_down
        )
        binding?.recyclerview?.layoutAnimation = animation
        binding?.recyclerview?.layoutManager = LinearLayoutManager(context)
        // context!! throws if the fragment is not attached; this runs from onViewCreated, when it
        // is attached.
        adapter = AppsAdapter(context!!, appsList, this)
        binding?.recyclerview?.adapter = adapter
    }

    private fun getApps() {
        // The coroutine runs on the main dispatcher, so the progress bar and the empty-state view
        // are changed on the UI thread, while the package scan runs on IO; hideProgressBar runs
        // only once the scan has returned.
        launch(Dispatchers.Main) {
            ProgressUtil.showProgressBar(requireContext())
            withContext(Dispatchers.IO) {
                getAppsFromStorage(false)
            }
            ProgressUtil.hideProgressBar()
            // The empty-state view is shown once loading finishes; nothing in this class hides it
            // again.
            if (appsList.isEmpty()) {
                binding?.noDataFound?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * With getSysPackages false, only packages with a non-null versionName pass, and system
     * packages are skipped either way. Each app that passes becomes an AllMedia holding its label
     * as title, size text, APK path and icon.
     */
    internal fun getAppsFromStorage(getSysPackages: Boolean) {
        val p = activity?.applicationContext?.packageManager
            ?.getInstalledPackages(PackageManager.GET_META_DATA)

        for (i in p!!) {
            if (getSysPackages || (i.versionName != null)) {
                if (!isSystemPackage(i)) {
                    val appName = i.applicationInfo.loadLabel(activity!!.applicationContext.packageManager)
                        .toString()
                    val path = i.applicationInfo.publicSourceDir.toString()
                    val appIcon =
                        i.applicationInfo.loadIcon(activity?.applicationContext?.packageManager)

                    // Size is the byte length of the APK at publicSourceDir, formatted by
                    // Utils.getFileSize; on NumberFormatException the text stays "Null".
                    val apkSize =
                        File(i.applicationInfo.publicSourceDir).length()
                    var appSize: String? = "Null"
                    try {
                        appSize = Utils.getFileSize(apkSize)
                    } catch (e: NumberFormatException) {

                    }

                    // Version and install date are used only in the debug log below.
                    val versionName: String? = i.versionName
                    val date: String = Utils.toYYYYMMDDHHMMSS(i.firstInstallTime)


                    val allMedia = AllMedia(
                        appName,
                        null,
                        appSize,
                        path,
                        null,
                        false,
                        appIcon,
                        null
                    )

                    // The list is sorted again after every insert, case-insensitively by title, so
                    // it stays in order while the scan runs; e.g. "beta" sorts before "Camera".
                    appsList.add(allMedia)
                    appsList.sortWith(Comparator { o1, o2 ->
                        String.CASE_INSENSITIVE_ORDER.compare(o1?.title, o2?.title)
                    })

                    // This method runs on the IO dispatcher, so each update is posted to the main
                    // thread; the count label reads appsList.size when the post runs, not when it
                    // was queued.
                    activity?.runOnUiThread {
                        adapter.notifyDataSetChanged()
                        binding?.totalFiles?.text = "Installed Apps (${appsList.size})"
                        Log.d(TAG, "Version = $versionName")
                        Log.d(TAG, "Date = $date")
                        Log.d(TAG, "Path = $path")
                    }

                }
            }
        }
        Log.d(TAG, "APPS = ${appsList.size}")
    }

    private fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
        // A package counts as a system package when the FLAG_SYSTEM bit is set in its application
        // flags; the masked value is then non-zero and the result is true.
        return pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }

    private fun searchListData(newText: String) {
        // Both the query and each title are lowercased with Locale.ROOT, so matching does not
        // depend on the device language.
        val searchText = newText.lowercase(Locale.ROOT)
        filteredList.clear()

        // When appsList is empty, the adapter is left unchanged and only filteredList is cleared.
        if (appsList.isNotEmpty()) {
            appsList.forEach {
                // Matching is a case-insensitive substring test.
                val title = it.title.lowercase(Locale.ROOT)
                if (title.contains(searchText))
                    filteredList.add(it)
            }
            if (filteredList.isNotEmpty())
                adapter.setData(filteredList)
            else
                adapter.setData(ArrayList<AllMedia>())
        }
    }

    /**
     * Hides MainActivity's bottom navigation while this fragment is attached, and onDetach shows
     * it again; both casts throw ClassCastException if the host is not MainActivity.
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
        // Dropping the binding lets the view hierarchy be freed after the view is destroyed; later
        // accesses go through ?. and do nothing.
        binding = null
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AppsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AppsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Coroutines default to the main thread and are all children of job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main


    override fun onListItemClick(position: Int) {
        // A search counts as active only when the search field is visible and not empty; position
        // then indexes filteredList, and otherwise appsList, matching the list the adapter was
        // last given.
        if (binding?.edtSearch?.visibility == View.VISIBLE && binding?.edtSearch?.text?.isNotEmpty() == true) {
            if (filteredList[position].checked) {
                filteredList[position].checked = false
                adapter.notifyItemChanged(position)
                for (i in selectedList.indices) {
                    // The selected entry is found by path, and the loop stops at the first match.
                    if (selectedList[i].path == filteredList[position].path) {
                        selectedList.removeAt(i)
                        break
                    }
                }
                // The label shows the selection count, e.g. Backup(2) after two ticks and
                // Backup(1) after unticking one; at zero the button is hidden.
                binding?.backup?.text = "Backup(${selectedList.size})"
                if (selectedList.size == 0)
                    binding?.backup?.visibility = View.GONE
            } else {
                filteredList[position].checked = true
                adapter.notifyItemChanged(position)
                // The objects in filteredList come from appsList, so the checked flag set here
                // also shows when the full list is restored.
                selectedList.add(filteredList[position])
                binding?.backup?.visibility = View.VISIBLE
                binding?.backup?.text = "Backup(${selectedList.size})"
            }
        }else {
            if (appsList[position].checked) {
                appsList[position].checked = false

                adapter.notifyItemChanged(position)
                for (i in selectedList.indices) {
                    if (selectedList[i].path == appsList[position].path) {
                        selectedList.removeAt(i)
                        break
                    }
                }
                binding?.backup?.text = "Backup(${selectedList.size})"
                if (selectedList.size == 0)
                    binding?.backup?.visibility = View.GONE
            } else {
                appsList[position].checked = true
                adapter.notifyItemChanged(position)

                selectedList.add(appsList[position])
                binding?.backup?.visibility = View.VISIBLE
                binding?.backup?.text = "Backup(${selectedList.size})"
            }
        }
    }

}
