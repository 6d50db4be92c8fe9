package com.jallarix.webutil

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.jallarix.dialog.LoadingDialog

/**
 * Toasts shown on the UI thread, whatever thread calls them, and the loading-dialog contract
 * (WindowsPopListner) that util/WindowUiProxy implements.
 */
object UIHelper {

    /**
     * A screen's loading dialog: created once, then shown with a message, dismissed or destroyed.
     */
    interface WindowsPopListner {
        fun createLoadingDialog(context: Activity?): LoadingDialog?
        fun dismisLoadingDialog()
        fun showingDilog()
        fun showingDilog(msg: String?)
        fun destroy()
    }

    fun show(context: Context?, msg: String?) {
        showToast(context, msg, Toast.LENGTH_LONG)
    }

    fun Shortshow(context: Context?, msg: String?) {
        showToast(context, msg, Toast.LENGTH_SHORT)
    }

    fun closeLoadingDialog(listener: WindowsPopListner) {
        listener.dismisLoadingDialog()
    }

    private fun showToast(context: Context?, msg: String?, duration: Int) {
        if (context == null) {
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show()
        } else {
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, duration).show() }
        }
    }
}
