/*
 * Shows a hub screen that signs the user into Google with the Drive file scope, shows Drive
 * storage use and sends each tile tap to a backup screen. When the view is created, it either
 * reuses the last signed-in account to build a Drive client and helper, or launches the sign-in
 * intent. That result, via resultLauncher and handleSignInResult, builds the same pair and then
 * loads the quota. isLoggedIn and mDriveServiceHelper are the state the tiles check before
 * navigating, and a tap without them restarts sign-in. The storage and contacts tiles first ask
 * for runtime permissions and continue in onRequestPermissionsResult, while the calendar tile's
 * picked files go to MyUploadService in onActivityResult.
 */
package com.ixverex.backup.ui.fragment.bot_nav_fragment

import abhishekti7.unicorn.filepicker.UnicornFilePicker
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.FragmentFilesBinding
import com.ixverex.backup.helper.DriveServiceHelper
import com.ixverex.backup.model.AllMedia
import com.ixverex.backup.service.MyUploadService
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.ProgressUtil
import com.ixverex.backup.utils.Utils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterBuilder
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.io.File

/**
 * Keys that onCreate reads from the fragment's arguments bundle into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FilesFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists. That is why the listeners and async callbacks reach views through safe calls.
     */
    private var binding: FragmentFilesBinding?=null
    /**
     * Built either from the cached account in checkForGoogleAccount or from a fresh sign-in in
     * handleSignInResult. It stays null until one of them succeeds.
     */
    var mDriveService: Drive?=null
    /**
     * Set to true in only two places, each right after a helper has been made. No code here sets
     * it back to false.
     */
    var isLoggedIn = false
    var mDriveServiceHelper: DriveServiceHelper?=null
    private val TAG = "FilesFragment"
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * One list reused across taps of the apps tile, so it has to be cleared before each check.
     */
    private val permissionsToRequire = ArrayList<String>()
    /**
     * Registered as a property initializer so the launcher exists before the fragment reaches
     * STARTED, which the Activity Result API requires. Only a RESULT_OK result with a non-null
     * Intent is passed on, so a cancelled sign-in leaves isLoggedIn false.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val resultData = result.data
                if (resultData != null) {
                    handleSignInResult(resultData)
                }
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
        // Inflate the layout for this fragment
        binding = FragmentFilesBinding.inflate(layoutInflater)
        // The non-null assertion holds because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before getDriveInfo so that a cached account already has its client when the
        // quota is requested. Without a cached account, getDriveInfo finds no client and does
        // nothing, and the quota is loaded later from handleSignInResult instead.
        checkForGoogleAccount()
        getDriveInfo()

        initViews()
    }

    private fun checkForGoogleAccount() {
        // Returns null when no account is cached. In that case the method falls through to the
        // interactive sign-in below.
        val account = GoogleSignIn.getLastSignedInAccount(context)
        if (account != null) {
            val credential =
                GoogleAccountCredential.usingOAuth2(context, setOf(DriveScopes.DRIVE_FILE))
            credential.selectedAccount = account.account
            mDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential
            )
                .setApplicationName(resources.getString(R.string.app_name))
                .build()
            // The client was just assigned, so let always creates the helper here. The helper is
            // the object the quota query and the drive-files tile depend on.
            mDriveServiceHelper =
                mDriveService?.let { DriveServiceHelper(it) }
            isLoggedIn = true
        } else {
            Log.d(TAG, "Requesting sign-in")
            // A new client is built on every call without a cached account. Each tap on a tile
            // while signed out therefore launches the sign-in screen again.
            mGoogleSignInClient = buildGoogleSignInClient()
            resultLauncher.launch(mGoogleSignInClient!!.signInIntent)
        }
    }

    private fun getDriveInfo() {
        // Both objects must exist. Before sign-in finishes this returns without showing the
        // progress bar, so nothing has to hide it.
        if(mDriveService!=null && mDriveServiceHelper!=null){
            ProgressUtil.showProgressBar(requireContext())
            // aboutDrive runs asynchronously, and both the success and the failure listeners hide
            // the progress bar shown just above.
            mDriveServiceHelper?.aboutDrive()?.addOnSuccessListener {
                ProgressUtil.hideProgressBar()
                // A null or empty result leaves the text and gauge unchanged, with the progress
                // bar already hidden.
                if(!it.isNullOrEmpty()){
                    Log.d(TAG, "${it.storageQuota.usage}")
                    val used = it.storageQuota.usage
                    val limit = it.storageQuota.limit
                    binding?.tvUsedSpace?.text = "${Utils.getFileSize(used)} Used"
                    // Free space is the limit minus usage. For example, used 5,368,709,120 and
                    // limit 16,106,127,360 give 10,737,418,240 bytes free, formatted by
                    // Utils.getFileSize.
                    binding?.tvFreeSpace?.text = "${Utils.getFileSize(limit-used)} Free"
                    // Usage is a percentage from 0 to 100, taken in double arithmetic so the long
                    // division does not truncate. With the numbers above, 5,368,709,120 /
                    // 16,106,127,360 × 100 gives about 33.33.
                    val value = (used.toDouble()/limit.toDouble())*100.0
                    binding?.progressView?.setValue(value.toFloat())

                }
            }
                ?.addOnFailureListener{
                    ProgressUtil.hideProgressBar()
                    Log.d(TAG, "Drive Info Failed ${it.message}")
                }
        }
    }

    private fun initViews() {
        binding?.imgApps?.setOnClickListener {
            // Each tap asks only for what is missing now.
            permissionsToRequire.clear()
            // context?.let returns null when the fragment is detached. Null is not
            // PERMISSION_GRANTED, so the permission is then treated as missing.
            if (context?.let {
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                } != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequire.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (context?.let {
                    ContextCompat.checkSelfPermission(
                        it, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                } != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequire.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            // Asks for the storage permissions with request code 0, which this fragment's
            // onRequestPermissionsResult uses to continue to the apps screen. Navigation happens
            // here only when nothing is missing.
            if(permissionsToRequire.isNotEmpty()) {
                requestPermissions(
                    permissionsToRequire.toTypedArray(), 0
                )

            }else{
                if (isLoggedIn){
                    findNavController().navigate(R.id.action_fragment1_to_apps)
                }else{
                    checkForGoogleAccount()
                }
            }

        }

        // The images, videos, audio, documents and WhatsApp tiles all follow the same rule:
        // navigate when signed in, otherwise start sign-in instead of navigating.
        binding?.imgImages?.setOnClickListener {
            if (isLoggedIn){
                findNavController().navigate(R.id.action_fragment1_to_photos)
            }else{
                checkForGoogleAccount()
            }
        }

        binding?.imgVideos?.setOnClickListener {
            if (isLoggedIn){
                findNavController().navigate(R.id.action_fragment1_to_videos)
            }else{
                checkForGoogleAccount()
            }
        }

        binding?.imgAudio?.setOnClickListener {
            if (isLoggedIn){
                findNavController().navigate(R.id.action_fragment1_to_audio)
            }else{
                checkForGoogleAccount()
            }
        }

        binding?.imgContacts?.setOnClickListener {
            // Request code 1 is matched in onRequestPermissionsResult. There, a grant leads to the
            // contacts screen without checking isLoggedIn again.
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_CONTACTS
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    1
                )
            } else {
                if (isLoggedIn){
                    findNavController().navigate(R.id.action_fragment1_to_contacts)
                }else{
                    checkForGoogleAccount()
                }
            }

        }

        binding?.imgDocuments?.setOnClickListener {
            if (isLoggedIn){
                findNavController().navigate(R.id.action_fragment1_to_documents)
            }else{
                checkForGoogleAccount()
            }
        }

        binding?.imgWhatsapp?.setOnClickListener {
            if (isLoggedIn){
                findNavController().navigate(R.id.action_fragment1_to_whatsappFragment)
            }else{
                checkForGoogleAccount()
            }
        }

        binding?.imgCalender?.setOnClickListener {
            // Unlike the other tiles, this one opens the picker without checking isLoggedIn. It
            // allows several files, starts at the external storage root and hides hidden files.
            // The 9999 request code is the one onActivityResult matches.
            UnicornFilePicker.from(this).addConfigBuilder()
                        .selectMultipleFiles(true)
                        .showOnlyDirectory(false)
                        .setRootDirectory(Environment.getExternalStorageDirectory().absolutePath)
                        .showHiddenFiles(false)
                        .addItemDivider(true)
                        .theme(R.style.UnicornFilePicker_Default)
                        .build()
                        .forResult(9999)
        }

        // The drive-files tile checks both isLoggedIn and the helper.
        binding?.cardView3?.setOnClickListener {
            if(isLoggedIn){
                // Navigation also requires the helper to be present, not just the isLoggedIn flag.
                mDriveServiceHelper?.let {
                    Log.d(TAG, "Querying for files.")
                    findNavController().navigate(R.id.action_fragment1_to_driveFiles)
                }
            }else{
                checkForGoogleAccount()
            }
        }
    }

    /**
     * Request codes 0 and 1 come from the storage and contacts requests in initViews. A denied
     * entry shows a toast, and navigation needs every entry granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0) {
            // The flag starts false and only a granted entry sets it true. An empty results array
            // therefore never navigates. With [GRANTED, DENIED], the flag becomes true, then
            // false; the toast shows, the loop breaks and the apps screen is not opened.
            var allPermissionGranted = false
            for (item in grantResults) {
                if (item == PackageManager.PERMISSION_DENIED) {
                    allPermissionGranted = false
                    Toast.makeText(context, "You must allow all the permissions.", Toast.LENGTH_SHORT).show()
                    break
                }else if (item == PackageManager.PERMISSION_GRANTED){
                    allPermissionGranted = true
                }
            }
            if (allPermissionGranted){
                // Navigating here means a granted storage request goes to the apps screen without
                // the isLoggedIn check the tap path uses.
                findNavController().navigate(R.id.action_fragment1_to_apps)
            }

        }
        if(requestCode == 1){
            // Only READ_CONTACTS is requested with code 1, so the single entry decides the flag.
            // Denied shows the toast, and granted opens contacts.
            var allPermissionGranted = false
            for (item in grantResults) {
                if(item!= PackageManager.PERMISSION_GRANTED){
                    allPermissionGranted = false
                    Toast.makeText(context, "You must allow contacts permission.", Toast.LENGTH_SHORT).show()
                }else if (item == PackageManager.PERMISSION_GRANTED){
                    allPermissionGranted = true
                }
            }
            if (allPermissionGranted){
                findNavController().navigate(R.id.action_fragment1_to_contacts)
            }
        }
    }

    private fun buildGoogleSignInClient(): GoogleSignInClient {
        // This requests the same DRIVE_FILE scope that the credential uses. The signed-in account
        // then carries the consent the Drive client needs.
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope(DriveScopes.DRIVE_FILE))
            .requestEmail()
            .build()
        // The application context keeps the client from holding a reference to the activity.
        return GoogleSignIn.getClient(requireActivity().applicationContext, signInOptions)
    }

    companion object {
    }

    private fun getPermissionsAndContinue(){
        Dexter.withContext(context)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
            .withListener(object : DexterBuilder.MultiPermissionListener, MultiplePermissionsListener {
                override fun onPermissionsChecked(p0: MultiplePermissionsReport?) {
                    p0?.let {
                        if (it.areAllPermissionsGranted()) {
                            findNavController().navigate(R.id.action_fragment1_to_apps)
                        }
                        it.isAnyPermissionPermanentlyDenied
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    p0: MutableList<PermissionRequest>?,
                    p1: PermissionToken?
                ) {
                    TODO("Not yet implemented")
                }

                override fun withListener(p0: MultiplePermissionsListener?): DexterBuilder {
                    TODO("Not yet implemented")
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy. Callbacks that arrive later, such as
        // the quota result, then update nothing.
        binding = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // 9999 matches the forResult code used by the calendar tile's file picker. Other codes
        // skip straight to the super call below.
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                // The picker returns absolute paths under the filePaths extra. The non-null
                // assertion throws if a RESULT_OK intent arrives without it.
                val filePaths = resultData.getStringArrayListExtra("filePaths")!!
                val files = ArrayList<AllMedia>()
                for (item in filePaths){
                    val file = File(item)
                    // The size is formatted as a string from file.length(). Per java.io.File, a
                    // path that no longer exists reports 0 bytes.
                    val fileSize = Utils.getFileSize(file.length())
                    val fileName = file.name
                    val filePath = file.path
                    files.add(
                        AllMedia(
                            fileName, null, fileSize, filePath, null,
                            false, null, null
                        )
                    )
                }
                // The whole list goes to MyUploadService in one intent under MyConstants.KEY_LIST.
                // The service is started as a foreground service, which is the form ContextCompat
                // uses on newer Android versions.
                Intent(requireActivity(), MyUploadService::class.java).also {
                    it.putExtra(MyConstants.KEY_LIST, files)
                    ContextCompat.startForegroundService(requireContext(), it)
                }
                Toast.makeText(requireActivity(), "Uploading file to drive", Toast.LENGTH_SHORT).show()
            }
        }
        // This call runs for every request code, including 9999 after its upload has been handled.
        super.onActivityResult(requestCode, resultCode, resultData)
    }

    private fun handleSignInResult(result: Intent) {
        // The success listener asserts a non-null account. The failure listener only logs, so
        // isLoggedIn stays false and the next tile tap starts sign-in again.
        GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener { googleAccount: GoogleSignInAccount? ->
                Log.d(TAG, "Signed in as " + googleAccount!!.email)
                // Use the authenticated account to sign in to the Drive service.
                val credential = GoogleAccountCredential.usingOAuth2(
                    context, setOf(DriveScopes.DRIVE_FILE)
                )
                credential.selectedAccount = googleAccount.account
                val googleDriveService = Drive.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    GsonFactory(),
                    credential
                )
                    .setApplicationName(resources.getString(R.string.app_name))
                    .build()

                // The client and helper are stored before isLoggedIn is set, so a later tap never
                // sees the flag without a usable helper.
                mDriveService = googleDriveService
                mDriveServiceHelper = DriveServiceHelper(googleDriveService)
                isLoggedIn = true
                // The quota is loaded here because the getDriveInfo call in onViewCreated found no
                // client while sign-in was still pending.
                getDriveInfo()
                Log.d(TAG, "handleSignInResult: $mDriveServiceHelper")
            }
            .addOnFailureListener { exception: java.lang.Exception? ->
                Log.e(
                    TAG,
                    "Unable to sign in.",
                    exception
                )
            }
    }
}
