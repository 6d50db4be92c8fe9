/*
 * Writes the string reported when the dialog is dismissed straight into the TextView it was built
 * with.
 */
package com.jallarix.Activity

import android.widget.TextView
import com.jallarix.dialog.BaseSexOrMapLevelDailog

class DialogDismissListener(private val text: TextView) : BaseSexOrMapLevelDailog.OnDateDialogDismiss {
    override fun dialogDismissEvent(string: String?) {
        text.text = string
    }
}
