/*
 * Loads a serialized PortEntity list from the app-private file local1.text into the activity's
 * mPList. If the activity has account info, it looks up the province whose id equals ProvinceCode
 * and appends the name of any city under it whose id equals CityCode. The combined name is posted
 * to province_tv on the UI thread. Both streams are closed afterwards, whether or not loading
 * succeeded.
 */
package com.jallarix.Activity

import android.widget.TextView
import com.jallarix.R
import com.jallarix.entity.PortEntity
import java.io.FileInputStream
import java.io.IOException
import java.io.ObjectInputStream

class ProvinceLoadThread(private val activity: MyAccountInfoActivity) : Thread() {
    override fun run() {
        var fi: FileInputStream? = null
        var oi: ObjectInputStream? = null
        try {
            fi = activity.openFileInput("local1.text")
            oi = ObjectInputStream(fi)
            activity.mPList = oi.readObject() as ArrayList<PortEntity>
            if (activity.mInfoEntity != null) {
                var provinceCityName = ""
                // An empty province code skips the lookup, so the TextView is set to "".
                if (activity.mInfoEntity!!.ProvinceCode.length != 0 && activity.mPList != null) {
                    for (pe in activity.mPList!!) {
                        if (pe.id.equals(activity.mInfoEntity!!.ProvinceCode)) {
                            provinceCityName = pe.name
                            pe.docklist!!.forEach {
                                if (it.id.equals(activity.mInfoEntity!!.CityCode)) {
                                    // For province "A" with city "B", the result is "AB".
                                    provinceCityName += it.name
                                }
                            }
                        }
                    }
                }
                // Copied into a val so the Runnable captures the final text.
                val finalProvinceCityName: String = provinceCityName
                activity.runOnUiThread(object : Runnable{
                    override fun run() {
                        activity.findViewById<TextView>(R.id.province_tv).text = finalProvinceCityName
                    }

                })
            }
        } catch (e: Exception) {
            // A missing file, a failed cast or a read error lands here. Then province_tv is not
            // updated, but the closes below still run.
            e.printStackTrace()
        }
        if (oi != null) try {
            oi.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (fi != null) try {
            fi.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
