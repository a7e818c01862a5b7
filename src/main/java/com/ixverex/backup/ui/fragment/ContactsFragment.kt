/*
 * Lists the device's contacts with their phone numbers in a searchable, selectable list, and backs
 * up every contact as one vCard file that an upload service then sends on. When the view is
 * created, contact rows are read from the contacts provider on an IO thread, while each row is
 * added to mList and shown on the main thread through the fragment's own coroutine scope. The
 * backup-all button reads each contact's vCard by its lookup key and collects the cards in
 * vCardList. It then writes them to a .vcf file under Downloads and starts MyUploadService with
 * that file. Tapping rows keeps selectedList and the backup counter in step with each row's
 * checked flag.
 */
package com.ixverex.backup.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.ContactsContract
import android.provider.ContactsContract.Contacts
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentContactsBinding
import com.ixverex.backup.adapter.ContactsAdapter
import com.ixverex.backup.callbacks.OnListItemClickListener
import com.ixverex.backup.helper.DriveServiceHelper
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.service.MyUploadService
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.ProgressUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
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
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ContactsFragment : Fragment(), CoroutineScope, OnListItemClickListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every view access goes through ?. and
     * does nothing once the view is gone.
     */
    private var binding: FragmentContactsBinding? = null
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var adapter: ContactsAdapter
    /**
     * Parent of every coroutine started through this fragment's scope; see coroutineContext below.
     */
    private val job = Job()
    /**
     * Rows the adapter shows when there is no search text, one per phone number, so a contact with
     * two numbers gives two rows under the same name.
     */
    private var mList = ArrayList<AllMedia>()
    /**
     * Rows the user has checked, held as the same objects as in mList.
     */
    private var selectedList = ArrayList<AllMedia>()
    private var mDriveServiceHelper: DriveServiceHelper? = null
    private var mDriveService: Drive? = null
    private val TAG = "Contacts Fragment"
    /**
     * vCard texts of one backup run, in cursor order; joined together, they become the .vcf file.
     */
    var vCardList =  ArrayList<String>()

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

        binding = FragmentContactsBinding.inflate(layoutInflater)

        // Null when no Google account is signed in, and then both Drive fields stay null.
        val account = GoogleSignIn.getLastSignedInAccount(context)

        if (account != null) {
            // The credential is limited to the DRIVE_FILE scope, which covers only files this app
            // creates or opens.
            val credential: GoogleAccountCredential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singleton(DriveScopes.DRIVE_FILE)
            )
            credential.selectedAccount = account.account
            val googleDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential
            )
                .setApplicationName(resources.getString(R.string.app_name))
                .build()
            mDriveService = googleDriveService

            mDriveServiceHelper = DriveServiceHelper(googleDriveService)

        }

        return binding?.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before getContacts runs, because its row updates call
        // adapter.notifyDataSetChanged.
        initRecyclerview()
        getContacts()
        binding?.back?.setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }

        // Backs up every contact on the device, not only the checked rows; the progress bar is
        // hidden later in getContactsFromDevice.
        binding?.backupAll?.setOnClickListener {
            ProgressUtil.showProgressBar(requireContext())
             backupContactsToDrive()
            }
        binding?.restore?.setOnClickListener {
            findNavController().navigate(R.id.action_contactsFragment_to_restoreFragment)
            }

        binding?.search?.setOnClickListener {
            binding?.edtSearch?.visibility = View.VISIBLE
            }

        binding?.edtSearch?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val text = p0.toString()
                // Filters on each keystroke; clearing the field gives the adapter the full mList
                // again.
                if (!TextUtils.isEmpty(text)){
                    searchListData(text)
                }else{
                    adapter.setData(mList)
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })

    }

    private fun initRecyclerview()
    {
        val controller: LayoutAnimationController =
            AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fall_down)
        binding?.recyclerview?.layoutAnimation = controller

        binding?.recyclerview?.layoutManager =  LinearLayoutManager (context)
        // The !! throws when the fragment has no context.
        adapter = context?.let { ContactsAdapter(it, mList, this) }!!
        binding?.recyclerview?.adapter = adapter

    }

    /**
     * The file name comes from the current time in milliseconds, so each run writes a new file,
     * for example Contacts_123.vcf under Downloads/<app name>. On versions above Q without
     * all-files access, no file is written and no upload starts.
     */
    private fun backupContactsToDrive(){
        val root = File(Environment.getExternalStorageDirectory().toString() + "/DriveBackup")
        // Above API 29 the export and upload need all-files access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageManager()) {
                val appDirectory = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    resources.getString(R.string.app_name)
                )
                // mkdir creates only the last folder level, so it returns false when the parent is
                // missing.
                if (!appDirectory.exists()) {
                    appDirectory.mkdir()
                }
                val vcfFile = File(appDirectory.toString()+"/"+ "Contacts_" + System.currentTimeMillis()+".vcf")
                getContactsFromDevice(vcfFile)
            }
        } else {
            val appDirectory = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                resources.getString(R.string.app_name)
            )
            if (!appDirectory.exists()) {
                appDirectory.mkdir()
            }

            val vcfFile = File(appDirectory.toString()+"/"+ "Contacts_" + System.currentTimeMillis()+".vcf")

            getContactsFromDevice(vcfFile)
        }
    }

    /**
     * Walks every contact row and gathers one vCard for each through get, then writes all the
     * cards at once. The file is handed to the upload service as a one-item list.
     */
    private fun getContactsFromDevice(vcfFile: File) {

        // No projection, selection or sort order is given, so every column of every contact comes
        // back in provider order.
        val phones = requireActivity().contentResolver.query(Contacts.CONTENT_URI, null, null, null, null)
        // Each backup starts with no cards, so an earlier run's cards are not written again.
        vCardList.clear()
        // A cursor with no rows skips the export and only hides the progress bar shown by the
        // backup button.
        if (phones!!.moveToFirst()) {
            do {
                get(phones,vcfFile)
            } while (phones.moveToNext())
            if (vCardList.size > 0) {
                // With append set to false, this write replaces what get appended row by row, so
                // the file holds each collected card once, in vCardList order, fallback cards
                // included.
                FileOutputStream(vcfFile, false).use { it.write(
                    vCardList.joinToString("").toByteArray()
                ) }
                // Only the name and the path are set; the service receives the list as a
                // Serializable extra under KEY_LIST.
                val allMedia = AllMedia(vcfFile.name, null, null, vcfFile.path, null, false, null, null)
                val mediaList = ArrayList<AllMedia>()
                mediaList.add(allMedia)
                ProgressUtil.hideProgressBar()
                val serviceIntent = Intent(requireActivity(), MyUploadService::class.java)
                serviceIntent.putExtra(MyConstants.KEY_LIST,mediaList as Serializable)
                // On API 26 and later, a service started this way must call startForeground soon
                // after it starts, or the system stops it.
                ContextCompat.startForegroundService(
                    requireContext(),
                    serviceIntent
                )
            } else {
                ProgressUtil.hideProgressBar()
            }
            Log.d(TAG, "VC File Developed")
        } else {
            ProgressUtil.hideProgressBar()
        }
        phones.close()
    }

    /**
     * Reads one contact's vCard by its lookup key, adds it to vCardList and appends it to vcfFile,
     * then returns true. On any exception it tries the fallback method below, which only adds to
     * vCardList, and returns false. Because it is declared as an operator, a call can also be
     * written as this[cursor, file].
     */
    operator fun get(
        cursor: Cursor,
        vcfFile: File
    ): Boolean {
        // getColumnIndex returns -1 for a missing column, and getString would then throw before
        // the try is reached.
        val lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY))
        val uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey)
        try {
            val fd = requireActivity().contentResolver.openAssetFileDescriptor(uri, "r")
            Log.d(TAG, "Len is :: " + fd?.declaredLength)
            // The card is read to its end, as the declared length may be unknown (-1) and one read
            // may return only part of it; the descriptor is closed with its stream.
            val buf = fd?.createInputStream()?.use { it.readBytes() }
            fd?.close()
            val vCard: String? = if (buf == null) null else String(buf)
            if (vCard != null) {
                vCardList.add(vCard)
            }
            // When vCard is null, write receives null, which throws inside the try and sends the
            // row to the fallback.
            FileOutputStream(vcfFile, true).use { it.write(vCard?.toByteArray()) }
            Log.d(TAG, "Contact Added ")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            getContactFromHuawei(cursor)
            return false
        }

    }

    /**
     * A second way to read the same card, through a plain ParcelFileDescriptor and a
     * FileInputStream instead of an asset descriptor. Errors are only logged, and the contact is
     * then left out of the backup.
     */
    private fun getContactFromHuawei(phones: Cursor) {
        val lookupKey = phones.getString(phones.getColumnIndex(Contacts.LOOKUP_KEY))
        val uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey)
        try {
            var fd = requireActivity().contentResolver.openFileDescriptor(uri, "r")

            val inputStream = FileInputStream(fd?.fileDescriptor)
            // The card is read to its end, since available() may count only part of it.
            val buffer = inputStream.readBytes()
            fd?.close()
            // Decoded with the platform default charset, which is UTF-8 on Android.
            var content = String(buffer)
            vCardList.add(content)
        }catch (e: Exception){
            e.printStackTrace()
            Log.d(TAG,"${e.toString()}")
        }
    }

    private fun getContacts() {
        // Runs on Main so the progress bar and empty-state view can be touched, while the contact
        // queries run on IO.
        // A view made again for this fragment, as on return from Restore, loads again, so the
        // earlier rows go first.
        mList.clear()
        selectedList.clear()
        launch(Dispatchers.Main) {
            ProgressUtil.showProgressBar(requireContext())
            withContext(Dispatchers.IO){
                getContactsFromStorage()
            }
            // Runs on Main after withContext returns, once the IO pass over all contacts has
            // finished.
            ProgressUtil.hideProgressBar()
            if(mList.isEmpty())
            {
                binding?.noDataFound?.visibility = View.VISIBLE
            }

        }
    }



    @SuppressLint("SuspiciousIndentation")
    fun getContactsFromStorage() {
        val cursor = activity?.contentResolver?.query(
            ContactsContract.Contacts.CONTENT_URI,
            null,
            null,
            null,
            ContactsContract.Contacts.DISPLAY_NAME + " asc"
        )
        // A null cursor counts as zero rows, so nothing is read.
        if ((cursor?.count ?: 0) > 0) {
            while (cursor != null && cursor.moveToNext()) {
                val id: String = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val displayName: String = cursor.getString(
                    cursor.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME
                    )
                )
                // HAS_PHONE_NUMBER is 0 or 1, so a contact without numbers gives no row and no
                // second query.
                if (cursor.getInt(
                        cursor.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER
                        )
                    ) > 0
                ) {

                    // The ? placeholder is bound to arrayOf(id), so id 42 selects only the phone
                    // rows whose CONTACT_ID is 42.
                    val phoneCursor = activity?.contentResolver?.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        arrayOf(id),
                        null
                    )
                    if (phoneCursor != null) {
                        while (phoneCursor.moveToNext()) {
                            val phoneNumValue =
                                phoneCursor.getString(
                                    phoneCursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER
                                    )
                                )
                            val allMedia = AllMedia(displayName, null, null, null, null, false, null, phoneNumValue)
                            // This runs on the IO thread, so each number is added, and the adapter
                            // and views updated, on the UI thread, where the adapter reads mList.
                            launch {
                                mList.add(allMedia)
                                adapter.notifyDataSetChanged()
                                binding?.totalFiles?.text = "Contacts (${mList.size})"
                            }
                        }
                    }
                    phoneCursor?.close()
                }
            }
        }
        Log.d(TAG, "Contacts = ${mList.size}")
        cursor?.close()
    }

    /**
     * Matches a case-insensitive substring of each title in mList. For example, "an" matches
     * "Anna" and "Dan" but not "Bob". When mList is empty, the adapter keeps whatever it is
     * showing.
     */
    private fun searchListData(newText: String) {
        val filterList = ArrayList<AllMedia>()
        if (mList.isNotEmpty()) {

            for (i in mList) {
                if ((i.title).lowercase(Locale.ROOT)
                        .contains(newText.lowercase(Locale.ROOT)) == true
                ) {
                    filterList.add(i)
                }
            }
            // With no match, the adapter gets an empty list, so the view shows no rows.
            if (filterList.isNotEmpty()) {
                adapter.setData(filterList)
            } else {
                adapter.setData(ArrayList())
            }
        }
    }


    override fun onAttach(context: Context) {
        // The cast throws if the host is not MainActivity; the bottom navigation is hidden while
        // this fragment is attached, and onDetach shows it again.
        super.onAttach(context)
        (activity as MainActivity).hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as MainActivity).showBottomNavigation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding views after its view is destroyed,
        // for example while it sits on the back stack.
        binding = null
    }

    /**
     * newInstance stores the two strings in arguments, which onCreate reads and which survive
     * re-creation of the fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ContactsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * With Main as the dispatcher, a launch without a context, as in getContactsFromStorage, runs
     * on the UI thread under job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Toggles one row's checked flag, where position is an index into mList, and keeps
     * selectedList and the Backup(n) label in step. For example, checking two rows shows
     * Backup(2), unchecking one shows Backup(1), and unchecking the last hides the button.
     */
    override fun onListItemClick(position: Int) {
        if (mList[position].checked) {
            mList[position].checked = false
            adapter.notifyItemChanged(position)
            for (i in selectedList.indices) {
                // Entries are the same objects as in mList (contact rows have no path), and only
                // that one is removed.
                if (selectedList[i] === mList[position]) {
                    selectedList.removeAt(i)
                    break
                }
            }
            binding?.backup?.text = "Backup(${selectedList.size})"
            if (selectedList.size == 0)
                binding?.backup?.visibility = View.GONE
        } else {
            mList[position].checked = true
            adapter.notifyItemChanged(position)
            selectedList.add(mList[position])
            binding?.backup?.visibility = View.VISIBLE
            binding?.backup?.text = "Backup(${selectedList.size})"

        }
    }
}
