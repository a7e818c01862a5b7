/*
 * Shows a splash screen whose start button appears after a delay, then takes the user through
 * storage permissions before opening MainActivity. On versions above Q the button first checks the
 * all-files-access grant; if it is missing, a dialog sends the user to system settings through
 * manageAllPermissionLauncher, whose callback checks the grant again and moves on to
 * requestStoragePermission. requestStoragePermission collects missing read and write storage
 * permissions and either asks for them or opens MainActivity directly. onRequestPermissionsResult
 * ends the flow, opening MainActivity in a fresh task only when every requested permission was
 * granted.
 */
package com.ixverex.backup.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {
    /**
     * Shared by every call of requestStoragePermission; each call appends the permissions it finds
     * not granted, and the whole list is passed as one array to requestPermissions.
     */
    private val permissionsToRequire = arrayListOf<String>()
    /**
     * Assigned in init because registerForActivityResult must be called before the activity is
     * started; launching it later, from the dialog's OK button, is then allowed.
     */
    var manageAllPermissionLauncher: ActivityResultLauncher<Intent>

    init {
        manageAllPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
                // Control returns here from the system settings screen, which reports a cancelled
                // result when the user presses back, granted or not. So the all-files grant is
                // checked again rather than read from the result code.
                if (Environment.isExternalStorageManager()) {
                    // With all-files access granted, the flow continues to the runtime read and
                    // write permissions, the same step used on older versions.
                    requestStoragePermission()
                } else {
                    // Cancel calls finishAffinity, which closes this activity and those below it
                    // in the same task, so the app's flow ends here.
                    AlertDialog.Builder(this)
                        .setTitle("Permission Needed")
                        .setMessage("Due to privacy changes in Android 11 we can not get data from storage unless you provide this permission")
                        .setPositiveButton("Grant") { _, _ ->
                        }
                        .setNegativeButton("Cancel") { _, _ -> finishAffinity() }
                        .show()
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the views inflated below are created with
        // ThemeBackup.
        setTheme(R.style.ThemeBackup)
        super.onCreate(savedInstanceState)
        val binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Posted to the main looper so the view change runs on the UI thread, 3000 ms after
        // onCreate.
        Handler(mainLooper).postDelayed({
            binding.btnStart.visibility = View.VISIBLE
        }, 3000)
        binding.btnStart.setOnClickListener {
            // SDK_INT above Q means Android 11 (R) or later, where all-files access is a separate
            // grant made in system settings; this check also meets the RequiresApi rule on
            // requestAllFilesAccessPermission.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (!Environment.isExternalStorageManager()) {
                    requestAllFilesAccessPermission()
                } else {
                    requestStoragePermission()
                }
            } else {
                requestStoragePermission()
            }
        }
        // tvPrivacy is nullable in the binding, so the listener is set only when the inflated
        // layout contains that view.
        binding.tvPrivacy?.setOnClickListener {
            showPrivacyDialog()
        }
    }

    @SuppressLint("InlinedApi")
    private fun requestStoragePermission() {
        // Each permission is appended only when it is not granted; if the list is still empty
        // after both checks, nothing needs asking and MainActivity is started.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) permissionsToRequire.add(Manifest.permission.READ_EXTERNAL_STORAGE)

        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) permissionsToRequire.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (permissionsToRequire.isNotEmpty())
            // The answer arrives later in onRequestPermissionsResult; this method returns as soon
            // as the request is made.
            ActivityCompat.requestPermissions(
                this, permissionsToRequire.toTypedArray(), 0
            )
        else
            startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * Explains the need before leaving the app: OK opens the system all-files-access screen
     * through the launcher, whose callback picks the next step, while Cancel only dismisses the
     * dialog and leaves the splash screen open.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun requestAllFilesAccessPermission() {

        AlertDialog.Builder(this)
            .setTitle("Permission Needed")
            .setMessage("We need permission to access all files on external storage")
            .setPositiveButton("OK") { _, _ ->
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                // Started through the launcher rather than startActivity so that the return from
                // settings reaches the callback registered in init.
                manageAllPermissionLauncher.launch(intent)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Request code 0 matches the code passed to requestPermissions below. Any denied
            // entry decides allGranted: [DENIED, GRANTED] and [GRANTED, DENIED] give false, and an
            // empty array, as returned for an interrupted request, gives false.
            0 -> {
                var allGranted = false
                for (p in grantResults) {
                    if (p != PackageManager.PERMISSION_GRANTED) {
                        // One toast is shown for the first denied entry.
                        Toast.makeText(this, "You must allow all the permissions.", Toast.LENGTH_SHORT).show()
                        // a denial clears any grant seen before it, and no later grant sets it again
                        allGranted = false
                        break
                    }
                    // Reached only for granted entries, so a list that is granted throughout ends
                    // with allGranted true, e.g. [GRANTED, GRANTED] gives true.
                    if (p == PackageManager.PERMISSION_GRANTED) allGranted = true
                }
                if (allGranted) {
                    val intent = Intent(this, MainActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes the splash screen and any other
                    // activity in the task, so Back from MainActivity does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Uses the AppCompat AlertDialog, unlike the platform builder used elsewhere in this class, to
     * show a fixed policy text with no buttons; setCancelable(true) lets Back close it.
     */
    private fun showPrivacyDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle("Privacy Policy")
        builder.setMessage(
            "The purpose of this page is to make aware our visitors about our policies " +
                    "including collection about personal information if anyone has intention to utilize " +
                    "our services. \nOur terms and conditions are similar to the terms used in the privacy policy, " +
                    "which is accessible at Backup And Restore: Apps, Contacts, cloud backup otherwise defined in this Privacy Policy.\n" +
                    "Personal Data:\n" +
                    "We may entail to provide us certain personally identifiable information for preferable " +
                    "services during usage of our service. The kind of non personal data may gather and utilize " +
                    "while not limited to;\n•\tAddress, state, province.\n" +
                    "•\tArea codes, location, zip code.\n" +
                    "•\tCookies and data usage.\n" +
                    "\n" +
                    "Data usage:\n" +
                    "We can also gather your information send by browser when you visit services provided by " +
                    "us or when you approach the services through mobile phone device. Usage data may comprise " +
                    "of kind of mobile phone device and its distinctive ID, IP address, operating system, " +
                    " internet browser use for mobile internet, unique device recognizer  when user get access through mobile phone device.\n" +
                    "Cookies and tracking data:\n" +
                    "In order to track the activity going on service provided by us we utilize cookies and " +
                    "tracking technology. Cookies are the files with least amount of data and may consists of " +
                    "anonymous unique identifies.  These cookies saved on device when send to your browser from " +
                    "website. We use tracking technology to gather scripts, tags and beacons in order to examine " +
                    "and make our services better. You can also restrict your browser to not accept all cookies and " +
                    "alert you when send the cookie.\n" +
                    "Security Cookies may be for safety purposes.\n" +
                    "Preference cookies are for recalling your setting and preferences.\n" +
                    "Session cookies are for running our services.\n\n" +
                    "Use of data:\n" +
                    "We uses data gather for various purposes;\n" +
                    "\uf076\tTo make you aware about amendment in our service.\n" +
                    "\uf076\tTo give and maintain the service.\n" +
                    "\uf076\tTo give customer support and care.\n" +
                    "\uf076\tTo analyze usage of service.\n" +
                    "\uf076\tTo give permission to participate in interactive features to our service when you intended to select.\n" +
                    "\uf076\tTo give assessment and analysis of essential information in order to improve the service.\n" +
                    "\uf076\tTo point out, protect, and address technical issues.\n" +
                    "\n" +
                    "Transfer of Data:\n" +
                    "Your information consisting of your personal data may be sent, transfer and maintained on computers " +
                    "that located in outer region of your state, province or other government jurisdictions in which " +
                    "protection law may varies from your location. If you are residing outside of Pakistan and select " +
                    "information to provide us, please be aware that transfer of data, including personal data, to Pakistan " +
                    "and process it there accordingly. Your acknowledgment to this privacy policy and by your submission " +
                    "will reveals agreement to that transfer.    \n" +
                    "Securing Data:\n" +
                    "We persuade you the significant of your trust in giving personal information; therefore we are working " +
                    "hard to protect it that is commercially. Please note that no process of transmission on the internet, or " +
                    "method of electronic storage is 100% protect and trustable, and I cannot guarantee its utmost security.\n" +
                    "Link to Other apps:\n" +
                    "This Service may consist of links to other apps. If you click on a third-party link, you will be directed " +
                    "to that site. Please make note that these external sites are not executed by me. Hence, I strongly " +
                    "recommended you to review the Privacy Policy of the mention websites. I have no authority over and assume " +
                    "no responsibility for the content, privacy policies, or practices of any third-party sites or services.\n" +
                    "Children’s Privacy:\n" +
                    "These Services do not describe anyone under the age of 13. I do not knowingly collect personally describable " +
                    "information for children under age group of 13 or below. In any case I came to know that Children fewer than 13 " +
                    "ages are mention in my personal information, I will abruptly remove from our services. If you are a parent or " +
                    "guardian and you are aware that your child has given with personal information, please contact me so that we could immediately take " +
                    "action and resolve the problem.\n" +
                    "\n" +
                    "Changes in privacy policy:\n" +
                    "I hereby by to inform you that our privacy policy may revise from time to time therefore it is advise to make an assessment sporadically. Notification will be made on this page if new privacy policy is updated.\n" +
                    "Contact us:\n" +
                    "In case of any queries regarding our privacy policy please contact on our mailing address\n"
        )
        builder.setCancelable(true)
        builder.show()
    }

}
