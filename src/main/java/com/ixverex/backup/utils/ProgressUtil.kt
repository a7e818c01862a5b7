package com.ixverex.backup.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * One blocking progress dialog at a time; showing again replaces the current one.
 */
object ProgressUtil {
    /**
     * This is null whenever no dialog is held.
     */
    private var dialog: Dialog? = null

    fun showProgressBar(context: Context) {
        // Any current dialog is dismissed first, so at most one is ever held.
        hideProgressBar()
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            // Back presses and outside taps do not close it, so only hideProgressBar does.
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    /**
     * Does nothing when no dialog is showing.
     */
    fun hideProgressBar() {
        val current = dialog ?: return
        // The reference is cleared before dismissing, so even a failed dismiss leaves nothing
        // held.
        dialog = null
        try {
            if (current.isShowing) current.dismiss()
        } catch (e: IllegalArgumentException) {
            // The dialog's window went away with its activity.
        }
    }
}
