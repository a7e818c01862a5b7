/*
 * Hosts the app's bottom-navigation screens and one reusable progress dialog that reflects upload
 * and download broadcasts sent while the activity is alive. onCreate sets the content view, wires
 * navigation, builds the dialog and only then registers UploadProgressReceiver, because the
 * receiver writes into that dialog. Each broadcast action maps to a showProgressDialog call, which
 * chooses an upload, error or download layout and decides whether to open the dialog or update it
 * in place. Pressing back on the start destination opens an exit dialog instead of leaving, and
 * onDestroy releases the receiver.
 */
package com.ixverex.backup.ui

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.ActivityMainBinding
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding.DialogProgressBinding
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.utils.NotificationHelper
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {
    /**
     * One dialog instance serves upload, download and error states; showProgressDialog rewrites
     * its views on every call instead of creating a new dialog.
     */
    lateinit var alertDialog: AlertDialog
    private lateinit var binding: ActivityMainBinding
    private lateinit var navController: NavController
    private lateinit var bottomNav: BottomNavigationView
    private lateinit var dialogBinding: DialogProgressBinding
    private lateinit var builder: AlertDialog.Builder
    /**
     * Set to true when the user taps Okay on an upload or download dialog, and reset to false by
     * the clear, uploaded and download broadcasts.
     */
    private var minimizeDialog = false
    /**
     * Nullable so onDestroy unregisters only a receiver that initReceiver actually created.
     */
    private var progressReceiver: UploadProgressReceiver? = null
    private var backPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate and layout inflation, or the inflated
        // views would not pick it up.
        setTheme(R.style.ThemeBackup)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setUpViews()
        // buildDialog has to run before initReceiver: the receiver reads the lateinit alertDialog
        // and dialogBinding, and a broadcast arriving before they are set would throw.
        buildDialog()
        initReceiver()
    }


    /**
     * Each action added here must have a matching branch in UploadProgressReceiver.onReceive; an
     * action without one is still delivered but has no effect.
     */
    private fun initReceiver() {
        progressReceiver = UploadProgressReceiver()
        val filter = IntentFilter()
        filter.addAction("ACTION_CLEAR_NOTIFICATION")
        filter.addAction("ACTION_PROGRESS_UPLOAD")
        filter.addAction("ACTION_UPLOADED")
        filter.addAction("ACTION_PROGRESS_DOWNLOAD")
        filter.addAction("ACTION_DOWNLOAD")
        filter.addAction("ACTION_SHOW_DIALOG")
        filter.addAction("ACTION_SHOW_DOWNLOAD_DIALOG")

        // The receiver is registered for the whole life of the activity and released in onDestroy.
        // Only this app's own services send these actions, so from Android 13 it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(progressReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(progressReceiver, filter)
        }
    }

    /**
     * Declared inner so it can reach the activity's alertDialog, dialogBinding and minimizeDialog
     * directly.
     */
    inner class UploadProgressReceiver : BroadcastReceiver() {
        private var mNotificationHelper: NotificationHelper? = null
        private var notification: NotificationCompat.Builder? = null
        private val TAG = "FileProgressReceiver"
        private val ACTION_CLEAR_NOTIFICATION = "ACTION_CLEAR_NOTIFICATION"
        private val ACTION_PROGRESS_UPLOAD = "ACTION_PROGRESS_UPLOAD"
        private val ACTION_UPLOADED = "ACTION_UPLOADED"
        private val ACTION_PROGRESS_DOWNLOAD = "ACTION_PROGRESS_DOWNLOAD"
        private val ACTION_DOWNLOAD = "ACTION_DOWNLOAD"
        private val ACTION_SHOW_DIALOG = "ACTION_SHOW_DIALOG"
        private val ACTION_SHOW_DOWNLOAD_DIALOG = "ACTION_SHOW_DOWNLOAD_DIALOG"
        val NOTIFICATION_ID = 1

        override fun onReceive(context: Context, intent: Intent?) {
            mNotificationHelper = NotificationHelper(context)
            val notificationId = intent?.getIntExtra(MyConstants.KEY_NOTI_ID, NOTIFICATION_ID)
            // The progress extra defaults to 0 when it is absent.
            val progress = intent?.getIntExtra(MyConstants.KEY_PROGRESS, 0)!!
            // The file counts arrive as strings and go straight into the labels, so a missing
            // extra shows up as the text "null" through string templates.
            val total = intent.getStringExtra("total_files")
            val current = intent.getStringExtra("current_files")
            val success = intent.getStringExtra("success_files")
            val failed = intent.getStringExtra("failed_files")
            val action = intent.action
            when (action) {
                // Progress broadcasts only update a dialog that is already open. Once the user
                // dismisses it, later progress is dropped until a show action opens it again.
                ACTION_PROGRESS_UPLOAD -> {
                    if (alertDialog.isShowing) {
                        showProgressDialog("upload", progress, "Uploading", "Total Files: $total", "Current File: $current")
                    }

                }
                // The error branch rewrites the dialog's content but never calls show, so the
                // message is only seen if the dialog is already open.
                ACTION_CLEAR_NOTIFICATION -> {
                    minimizeDialog = false
                    showProgressDialog("error", 0, "Error occurred", "null", "null")
                }
                // Completion is passed as progress 100, which makes showProgressDialog reveal the
                // Okay button.
                ACTION_UPLOADED -> {
                    if (alertDialog.isShowing) {
                        minimizeDialog = false
                        showProgressDialog("upload", 100, "Successfully Uploaded", "Total Files: $total", "Failed Files: $failed")
                    }
                }
                ACTION_PROGRESS_DOWNLOAD -> {
                    if (alertDialog.isShowing) {
                        minimizeDialog = false
                        showProgressDialog("download", progress, "Downloading", "null", "null")
                    }
                }
                ACTION_DOWNLOAD -> {
                    if (alertDialog.isShowing) {
                        minimizeDialog = false
                        showProgressDialog("download", 100, "Successfully Downloaded", "null", "null")
                    }
                }
                // The two show actions open the dialog whether or not it is currently visible. The
                // upload variant always starts the counter at "Current File: 1".
                ACTION_SHOW_DIALOG -> {
                    showProgressDialog("upload", progress, "Uploading", "Total Files: $total", "Current File: 1")
                }
                ACTION_SHOW_DOWNLOAD_DIALOG -> {
                    showProgressDialog("download", progress, "Downloading", "null", "null")
                }


            }
        }
    }

    /**
     * The dialog is built once. Because it is cancelable, back or an outside tap dismisses it,
     * after which isShowing is false and the receiver's progress branches stop updating it.
     */
    private fun buildDialog() {
        builder = AlertDialog.Builder(this)
        dialogBinding = DialogProgressBinding.inflate(layoutInflater)
        builder.setView(dialogBinding.root)
        alertDialog = builder.create()
        alertDialog.setCancelable(true)
    }

    private fun setUpViews() {
        // nav_host_fragment must already be in the layout, so this has to run after
        // setContentView.
        navController = findNavController(R.id.nav_host_fragment)
        bottomNav = binding.navView

        // Bottom navigation item selections now navigate through navController and follow its
        // current destination.
        bottomNav.setupWithNavController(navController)
        AppBarConfiguration.Builder(
                setOf(
                        R.id.fragment1 , R.id.fragment2
                )
        )
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()

    }

    /**
     * from selects the layout: "upload", "error", or any other value, which is treated as
     * download. total and fail are shown verbatim as label text.
     */
    private fun showProgressDialog(from: String, progress: Int, heading: String, total: String, fail: String) {
        if (from == "upload") {
            dialogBinding.progressbar.visibility = View.VISIBLE
            dialogBinding.tvProgress.visibility = View.VISIBLE
            dialogBinding.tvTotal.visibility = View.VISIBLE
            dialogBinding.tvFailed.visibility = View.VISIBLE
            dialogBinding.view3.visibility = View.VISIBLE
            dialogBinding.progressbar.progress = progress.toFloat()
            dialogBinding.tvProgress.text = "$progress%"
            dialogBinding.heading.text = heading
            dialogBinding.tvTotal.text = total
            dialogBinding.tvFailed.text = fail
            // For example, a hidden dialog with progress 40 opens without Okay, while progress 100
            // opens it with Okay. If it is already open, 100 reveals Okay in place. Progress above
            // 100 on a hidden dialog matches no case and nothing is shown.
            when {
                !alertDialog.isShowing && progress < 100 -> {
                    dialogBinding.btnOkay.visibility = View.GONE
                    alertDialog.show()
                }
                !alertDialog.isShowing && progress == 100 -> {
                    dialogBinding.btnOkay.visibility = View.VISIBLE
                    dialogBinding.btnOkay.text = "Okay"
                    alertDialog.show()
                }
                else -> {
                    if (alertDialog.isShowing) {
                        if (progress < 100) {
                            dialogBinding.tvProgress.text = "$progress%"
                            dialogBinding.progressbar.progress = progress.toFloat()
                        } else {
                            dialogBinding.btnOkay.visibility = View.VISIBLE
                            dialogBinding.btnOkay.text = "Okay"
                            dialogBinding.progressbar.progress = progress.toFloat()
                        }
                    }
                }
            }
            // The listener is replaced on every call, so only the most recent one is attached.
            dialogBinding.btnOkay.setOnClickListener {
                alertDialog.dismiss()
                minimizeDialog = true
            }
        } else if (from == "error") {
            // The error layout hides every progress widget and leaves only the heading and the
            // Okay button.
            dialogBinding.heading.text = heading
            dialogBinding.progressbar.visibility = View.GONE
            dialogBinding.tvProgress.visibility = View.GONE
            dialogBinding.tvTotal.visibility = View.GONE
            dialogBinding.tvFailed.visibility = View.GONE
            dialogBinding.view3.visibility = View.GONE
            dialogBinding.btnOkay.visibility = View.GONE
            dialogBinding.btnOkay.visibility = View.VISIBLE
            dialogBinding.btnOkay.text = "Okay"
            dialogBinding.btnOkay.setOnClickListener {
                alertDialog.dismiss()
            }
        } else {
            dialogBinding.progressbar.visibility = View.VISIBLE
            dialogBinding.tvProgress.visibility = View.VISIBLE
            dialogBinding.progressbar.progress = progress.toFloat()
            dialogBinding.tvProgress.text = "$progress%"
            dialogBinding.heading.text = heading
            dialogBinding.tvTotal.visibility = View.GONE
            dialogBinding.tvFailed.visibility = View.GONE
            dialogBinding.view3.visibility = View.GONE
            // Unlike the upload branch, Okay is made visible here even below 100, so a download
            // dialog can be closed while the transfer is still running.
            when {
                !alertDialog.isShowing && progress < 100 -> {
                    dialogBinding.btnOkay.visibility = View.VISIBLE
                    alertDialog.show()
                }
                !alertDialog.isShowing && progress == 100 -> {
                    dialogBinding.btnOkay.visibility = View.VISIBLE
                    dialogBinding.btnOkay.text = "Okay"
                    alertDialog.show()
                }
                else -> {
                    if (alertDialog.isShowing) {
                        if (progress < 100) {
                            dialogBinding.tvProgress.text = "$progress%"
                            dialogBinding.progressbar.progress = progress.toFloat()
                        } else {
                            dialogBinding.btnOkay.visibility = View.VISIBLE
                            dialogBinding.btnOkay.text = "Okay"
                            dialogBinding.progressbar.progress = progress.toFloat()
                        }
                    }
                }
            }
            dialogBinding.btnOkay.setOnClickListener {
                alertDialog.dismiss()
                minimizeDialog = true
            }
        }
    }

    /**
     * Lets other callers toggle the bottom bar; GONE also frees the space it occupied.
     */
    fun showBottomNavigation() {
        binding.navView.visibility = View.VISIBLE
    }

    fun hideBottomNavigation() {
        binding.navView.visibility = View.GONE
    }

    override fun onBackPressed() {
        val graph = navController.graph
        // The exit dialog only appears when the current destination is the graph's start
        // destination; a null current destination falls through to the default back behaviour.
        val startDestinationId = graph.startDestination
        val currentNavId = navController.currentDestination?.id

        if (currentNavId != null && startDestinationId == currentNavId) {
            val builder = AlertDialog.Builder(this)
            val myView = layoutInflater.inflate(R.layout.dialog_exit, null)
            val btnCancel = myView.findViewById<Button>(R.id.btn_cancel)
            val btnRate = myView.findViewById<Button>(R.id.btn_rate)
            val btnOk = myView.findViewById<Button>(R.id.btn_ok)

            // Not cancelable, so back or an outside tap cannot close it; only its three buttons
            // do.
            builder.setCancelable(false)
            builder.setView(myView)
            // builder.show() creates and shows a dialog and returns it; the buttons cancel it.
            val dialog = builder.show()

            btnOk.setOnClickListener {
                dialog.cancel()
                // finishAffinity finishes this activity and the activities below it in the same
                // task.
                finishAffinity()
            }
            btnCancel.setOnClickListener {
                dialog.cancel()
            }
            btnRate.setOnClickListener {
                // The market: scheme targets an installed store app for this package name.
                val marketUri = Uri.parse("market://details?id=" + this.packageName)
                val marketIntent = Intent(
                        Intent.ACTION_VIEW,
                        marketUri
                )
                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a separate task.
                marketIntent.flags =
                        Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                // The dialog is cancelled before the first startActivity, so it is already closed
                // on both the store-app path and the web fallback that runs if no app handles
                // market: links.
                try {
                    dialog.cancel()
                    startActivity(marketIntent)
                } catch (e: ActivityNotFoundException) {
                    val webIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)
                    )
                    startActivity(webIntent)
                }
            }
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Unregistering here matches the registration in onCreate; the null check covers a receiver
     * that was never created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (progressReceiver != null)
            unregisterReceiver(progressReceiver)
    }
}
