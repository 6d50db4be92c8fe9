// Stand-in for Anko Commons (org.jetbrains.anko), which no registry serves: only the three
// extension members the app calls.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [f] on the main thread: inline when already on it, otherwise posted to the main Looper. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) f() else mainHandler.post { f() }
}

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var View.backgroundResource: Int
    @Deprecated("Anko has no getter for this property", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setBackgroundResource(v)
