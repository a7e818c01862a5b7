/*
 * Checks MainActivity's home screen, and the way in from SplashActivity, under Robolectric: the
 * Drive usage texts and circle, sign-in being asked again after a cancel, the exit dialog's
 * cancel, exit and rate buttons, the settings tab, and the permission gate on the backup tiles.
 * Each test starts from openApp or from a splash built with the launcher intent. Every click or
 * back press is followed by idle(), so queued main-looper work, fragment transactions and
 * navigation finish before anything is read. The helpers only read state, except exitDialog, which
 * presses back and so opens a fresh dialog on each call.
 */
package com.ixverex.backup.ui

import android.Manifest
import android.accounts.AccountManager
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.findNavController
import at.grabner.circleprogress.CircleProgressView
import com.google.android.gms.auth.api.signin.SignInActivity
import com.ixverex.backup.HostTest
import com.ixverex.backup.ui.fragment.bot_nav_fragment.MySettingsFragment
import com.ixverex.standin.DriveStandIn
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

class HomeTest : HostTest() {
    /**
     * Null when the nav controller has no current destination; tests compare it with the menu ids
     * fragment1 and fragment2.
     */
    private fun destination(main: MainActivity) = main.findNavController(R.id.nav_host_fragment).currentDestination?.id

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Each call presses back again, so each call must produce a newly showing dialog, and the
     * assertion checks that it is showing.
     */
    private fun exitDialog(main: MainActivity): Dialog {
        main.onBackPressed()
        idle()
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    /**
     * Walks the view tree depth first in child order. Buttons are TextViews, so their labels count
     * too, and views of any other kind add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun opensToHomeWithDriveUsage() {
        // 1_572_864 bytes is 1.5 × 1024 × 1024, which the home screen must show as "1.5 MB Used".
        val size = 1_572_864L
        drive.add("notes.txt", "text/plain", ByteArray(size.toInt()))
        val main = openApp()
        assertEquals(R.id.fragment1, destination(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.nav_view).visibility)
        assertEquals("1.5 MB Used", text(main, R.id.tv_used_space))
        assertEquals("15 GB Free", text(main, R.id.tv_free_space))
        val circle = main.findViewById<CircleProgressView>(R.id.progress_view)
        // CircleProgressView's private field "value" is read by reflection, because that field
        // holds the percentage the screen set on the circle.
        val share = CircleProgressView::class.java.getDeclaredField("value").apply { isAccessible = true }.get(circle)
        // The expected share is a percentage, used bytes × 100 / DriveStandIn.LIMIT, compared
        // within 1e-9.
        assertEquals(size * 100f / DriveStandIn.LIMIT, share as Float, 1e-9f)
    }

    @Test
    fun cancelledSignInAsksAgainOnTileTap() {
        // With every account removed, no account is signed in when MainActivity starts.
        shadowOf(AccountManager.get(app)).removeAllAccounts()
        grantStorage()
        val splash = Robolectric.buildActivity(
            SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
        ).setup().get()
        // Advances the main looper by three seconds so that the splash's delayed reveal of the
        // start button runs before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        splash.findViewById<View>(R.id.btn_start).performClick()
        idle()
        // MainActivity is built from the intent the splash actually started, so it gets whatever
        // extras the splash passed.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        answerSignIn(main)
        main.findViewById<View>(R.id.img_images).performClick()
        idle()
        // After the cancelled sign-in, tapping a tile launches SignInActivity for a result again
        // rather than opening the tile's screen. Home stays current, and usage reads "0 B Used".
        assertEquals(SignInActivity::class.java.name,
            shadowOf(main).nextStartedActivityForResult.intent.component?.className)
        assertEquals(R.id.fragment1, destination(main))
        assertEquals("0 B Used", text(main, R.id.tv_used_space))
    }

    @Test
    fun backOnHomeOffersExitAndCancel() {
        val main = openApp()
        val first = exitDialog(main)
        first.findViewById<View>(R.id.btn_cancel).performClick()
        idle()
        // Cancel closes the dialog and leaves the activity running; only btn_ok finishes it.
        assertFalse(first.isShowing)
        assertFalse(main.isFinishing)
        exitDialog(main).findViewById<View>(R.id.btn_ok).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun rateOpensStorePageOrWebFallback() {
        val main = openApp()
        exitDialog(main).findViewById<View>(R.id.btn_rate).performClick()
        idle()
        assertEquals("market://details?id=${app.packageName}", shadowOf(main).nextStartedActivity.dataString)

        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=${app.packageName}"))
        val browser = ComponentName("com.example.browser", "com.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        shadowOf(app).checkActivities(true)
        val dialog = exitDialog(main)
        dialog.findViewById<View>(R.id.btn_rate).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(web.dataString, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun settingsTabShowsPreferenceScreen() {
        val main = openApp()
        // Searches child fragment managers recursively, so a MySettingsFragment nested inside
        // another fragment is still counted.
        fun settings(fm: FragmentManager): List<Fragment> =
            fm.fragments.filterIsInstance<MySettingsFragment>() + fm.fragments.flatMap { settings(it.childFragmentManager) }
        // Each visit shows one settings screen, and none stays once the tab is left.
        repeat(2) {
            main.findViewById<View>(R.id.fragment2).performClick()
            idle()
            assertEquals(R.id.fragment2, destination(main))
            // Exactly one settings fragment per visit; a second pass that finds two would show
            // that the earlier one was kept.
            assertEquals(1, settings(main.supportFragmentManager).size)
            val shown = texts(main.findViewById(R.id.frameLayout))
            // The shown list is the assertion message, so a failure prints every text on screen.
            assertTrue(shown.toString(), shown.containsAll(listOf("Version", "1.0")))
            assertFalse(shown.toString(), "Wi-Fi only" in shown)
            main.findViewById<View>(R.id.fragment1).performClick()
            idle()
            assertEquals(emptyList<Fragment>(), settings(main.supportFragmentManager))
        }
    }

    @Test
    fun tilesAskForMissingPermissionsThenOpenTheirScreens() {
        val main = openApp()
        // Revokes both permissions that openApp may have granted, so the first tile tap has to ask
        // for them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS)
        fun tap(tile: Int) = main.findViewById<View>(tile).performClick().also { idle() }
        /** The system's answer to the request: the dialog's choice, handed to the activity as Android does. */
        fun answer(granted: Boolean) {
            val asked = shadowOf(main).lastRequestedPermission
            // The permission is granted before the result is dispatched, so that a later
            // checkSelfPermission agrees with the reported result.
            if (granted) shadowOf(app).grantPermissions(*asked.requestedPermissions)
            val result = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.requestedPermissions.size) {
                    if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
            // dispatchRequestPermissionsResult(int, Intent) is a hidden Activity method, reached
            // by reflection. It reads the names and results from the two extras set above and
            // forwards them to the activity's and its fragments' callbacks.
            ReflectionHelpers.callInstanceMethod<Unit>(main, "dispatchRequestPermissionsResult",
                ClassParameter.from(Int::class.javaPrimitiveType, asked.requestCode), ClassParameter.from(Intent::class.java, result))
            idle()
        }
        tap(R.id.img_apps)
        answer(false)
        // A denial shows this toast and leaves the app on home.
        assertEquals("You must allow all the permissions.", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.fragment1, destination(main))
        tap(R.id.img_apps)
        answer(true)
        assertEquals(R.id.appsFragment, destination(main))
        main.onBackPressed()
        idle()
        // Once granted, a tap opens the screen without asking again.
        tap(R.id.img_apps)
        assertEquals(R.id.appsFragment, destination(main))
        main.onBackPressed()
        idle()

        // The contacts tile makes its own request, and granting it opens contactsFragment.
        tap(R.id.img_contacts)
        answer(true)
        assertEquals(R.id.contactsFragment, destination(main))
    }
}
