/*
 * Formats the selected date with TimeUtil.getTime2 and writes it into the view passed at
 * construction, then logs. That view must be a TextView, or the cast throws.
 */
package com.jallarix.Activity

import android.util.Log
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.jallarix.util.TimeUtil
import java.util.Date

class TimePickerSelectListener(private val view: View?) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date, v: View) {
        val strTime2: String = TimeUtil.getTime2(date)
        (view as TextView).text = strTime2
        Log.i("pvTime", "onTimeSelect")
    }
}
