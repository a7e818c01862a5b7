package com.ixverex.backup

import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * README's start command: runs the app in its host from the launcher to the signed-in home
 * screen, saving a PNG of each screen reached under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : HostTest() {
    @Test
    fun start() {
        // Saves each screen openApp reaches as a PNG under its name, then prints the home's used
        // and free space.
        val main = openApp { name, view -> screenshot(name, view) }
        println("Home: " + main.findViewById<android.widget.TextView>(
            com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R.id.tv_used_space).text + ", " +
            main.findViewById<android.widget.TextView>(
                com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R.id.tv_free_space).text)
    }
}
