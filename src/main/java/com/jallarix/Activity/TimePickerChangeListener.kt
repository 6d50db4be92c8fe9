/*
 * Logs each change in the time picker's selection without using the new date.
 */
package com.jallarix.Activity

import android.util.Log
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import java.util.Date

class TimePickerChangeListener : OnTimeSelectChangeListener {
    override fun onTimeSelectChanged(date: Date) {
        Log.i("pvTime", "onTimeSelectChanged")
    }
}
