/*
 * Launches SplashActivity with the package's launcher intent and checks two paths. In the first,
 * the start button stays invisible until three seconds of main-looper time pass, requests two
 * permissions when tapped, and on a denial shows a toast without starting MainActivity. In the
 * second, the privacy link opens a dialog titled "Privacy Policy" whose message mentions "Personal
 * Data".
 */
package com.ixverex.backup.ui

import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.TextView
import com.ixverex.backup.HostTest
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SplashTest : HostTest() {
    /**
     * Built with the launcher intent, so the activity starts the same way as when it is opened
     * from the home screen.
     */
    private fun launchSplash(): SplashActivity = Robolectric.buildActivity(
        SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    @Test
    fun deniedStoragePermissionShowsToastAndStaysOnSplash() {
        // The first permission is denied and the second granted: any denial keeps the splash.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED
        )
        val splash = launchSplash()
        val start = splash.findViewById<View>(R.id.btn_start)
        // Hidden at first; the three-second idle below is what makes it visible.
        assertEquals(View.INVISIBLE, start.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, start.visibility)
        start.performClick()
        idle()
        val asked = shadowOf(splash).lastRequestedPermission
        // Calls the result callback directly, with index 0 denied and every other index granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { if (it == 0) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED })
        idle()
        assertEquals(2, asked.requestedPermissions.size)
        assertEquals("You must allow all the permissions.", ShadowToast.getTextOfLatestToast())
        // nextStartedActivity returns each started intent once and then null, which ends the
        // sequence, so this collects every activity the splash started.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component?.className }
        assertFalse(MainActivity::class.java.name in started.toList())
    }

    @Test
    fun privacyLinkShowsPolicyDialog() {
        val splash = launchSplash()
        splash.findViewById<View>(R.id.tv_privacy).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Privacy Policy", dialog.findViewById<TextView>(R.id.alertTitle).text.toString())
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.contains("Personal Data"))
    }
}
