/*
 * Fills a preference screen from the preferences XML resource.
 */
package com.ixverex.backup.ui.fragment.bot_nav_fragment

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R

/**
 * The settings screen, built from res/xml/preferences.xml.
 */
class MySettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // With a null rootKey the XML's top PreferenceScreen is shown; a key instead opens that
        // nested screen.
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
