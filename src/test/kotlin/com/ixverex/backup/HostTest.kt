package com.ixverex.backup

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.view.View
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.auth.api.signin.SignInActivity
import com.ixverex.backup.ui.MainActivity
import com.ixverex.backup.ui.SplashActivity
import com.ixverex.standin.DriveStandIn
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * The host's part for every test: the device (Robolectric) with a Google account, WorkManager
 * started as at process start, and the Drive stand-in on 127.0.0.1:443.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    lateinit var drive: DriveStandIn
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        // The keystore path and password come from system properties set for the test run.
        drive = DriveStandIn.start(System.getProperty("tls.keystore"), System.getProperty("tls.password"))
        // A Google account on the device, for the app's sign-in to use.
        shadowOf(AccountManager.get(app)).addAccount(Account(EMAIL, "com.google"))
        ShadowEnvironment.addExternalDir("emulated")
        // A device's public folders, Download among them, lie in its external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        // WorkManager starts with each app process: forget the one an earlier test's app started.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach { ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, it, null) }
        // Cleared so that setting up InitializationProvider runs the startup initializers again
        // for this test's app.
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        // All-files access starts denied, so the splash asks for it as on a fresh device.
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        Robolectric.setupContentProvider(InitializationProvider::class.java, app.packageName + ".androidx-startup")
    }

    @After
    fun stopHost() {
        drive.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds; background work (Drive calls, scans) goes on meanwhile. */
    fun waitFor(what: String, seconds: Long = 20, done: () -> Boolean) {
        // The deadline defaults to 20 s. check throws IllegalStateException naming what was
        // awaited.
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            idle()
            if (done()) return
            // Checked after done(), so work finished by the last idle() still passes.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // The pause gives background threads time between looper passes.
            Thread.sleep(20)
        }
    }

    private fun allFilesAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode)

    /** What the system does when the user grants all-files access and the runtime permissions. */
    fun grantStorage() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
        )
    }

    /** Answers the sign-in request an activity made with the sign-in screen's own result. */
    fun answerSignIn(activity: Activity) {
        val request = shadowOf(activity).nextStartedActivityForResult
        check(request.intent.component?.className == SignInActivity::class.java.name) { "no sign-in request" }
        // Runs the sign-in screen on the request's own intent so that its real result is returned.
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        idle()
    }

    /**
     * Opens the app as a user does: the launcher's splash, Start after 3 s, all-files access and
     * the storage permissions granted, then MainActivity, signed in, with the home's Drive usage.
     * [shot] gets each screen reached.
     */
    fun openApp(shot: (String, View) -> Unit = { _, _ -> }): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // The splash's Start is used only after 3 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        shot("splash", splash.window.decorView)
        splash.findViewById<View>(R.id.btn_start).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        shot("all_files_access", dialog.window!!.decorView)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(splash).nextStartedActivityForResult
        check(settings.intent.action == android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
        grantStorage()
        // Back from the settings screen reports a cancelled result, granted or not.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        idle()
        // Permissions may not have been asked. If they were, every one is answered with 0,
        // PERMISSION_GRANTED.
        val asked = shadowOf(splash).lastRequestedPermission
        if (asked != null) {
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { 0 })
        }
        val next = shadowOf(splash).nextStartedActivity
        check(next?.component?.className == MainActivity::class.java.name) { "the splash opened no MainActivity" }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        answerSignIn(main)
        // The home is ready once the free-space text has "GB Free".
        waitFor("Drive usage on the home screen") {
            main.findViewById<android.widget.TextView>(R.id.tv_free_space).text.contains("GB Free")
        }
        shot("home", main.window.decorView)
        return main
    }

    /** Starts the services the app asked for, the way Android does, and returns them. */
    fun runStartedServices(): List<android.app.Service> {
        val started = ArrayList<android.app.Service>()
        // Loops until the queue is empty, so a service started by another service's startCommand
        // also runs.
        while (true) {
            val intent: Intent = shadowOf(app).nextStartedService ?: return started
            // The intent must be explicit, because a null component throws here.
            val cls = Class.forName(intent.component!!.className).asSubclass(android.app.Service::class.java)
            // Each service is created and started once, with flags 0 and startId 1.
            started.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get())
        }
    }

    fun screenshot(name: String, view: View) {
        // Sized to the view, and createBitmap throws on a zero width or height.
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The first draw starts the lists' layout animations; the second shows them ended.
        view.draw(Canvas(bmp))
        endAnimations(view)
        view.draw(Canvas(bmp))
        val out = File("target/screens/$name.png")
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality value has no effect.
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun endAnimations(view: View) {
        view.clearAnimation()
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) endAnimations(view.getChildAt(i))
    }

    companion object {
        const val EMAIL = "user@example.com"
    }
}
