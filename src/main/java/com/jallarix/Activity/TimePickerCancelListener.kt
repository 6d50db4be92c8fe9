/*
 * Click listener that only logs and takes no other action.
 */
package com.jallarix.Activity

import android.util.Log
import android.view.View

object TimePickerCancelListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Log.i("pvTime", "onCancelClickListener")
    }
}
