/*
 * Shows the detail rows for one metering point. onCreate sets the title, reads the "CODE" extra
 * into mCode and calls requestData. The request carries a timestamp and a MAC built from mCode,
 * mUserId, that same timestamp and the user key. onTread cuts the JSON out of the jsonList element
 * and parses it, and onUiTread adds one row per entry through addItem3.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.widget.TextView
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import okhttp3.Call

class FlowMeterInfoDetailActivity : BaseDetailActivity() {
    companion object {
        val METERID_KEY: String = "METERID_KEY"
    }

    lateinit var mMeterId: String
    lateinit var mCode: String;
    /**
     * Starts empty, so a reply without jsonList adds no rows.
     */
    var mMeterDetailList: List<MeterDetailEntity> = ArrayList();
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).setText("计量点详情")
        mCode = intent.getStringExtra("CODE")
        requestData()
    }

    fun requestData() {
        var map = HashMap<String, String>();
        map.put("meterId", mCode);
        map.put("userId", mUserId);
        // The same time string goes into dataTime and into the MAC, so both values match.
        var time2:String = TimeUtil.getTime2();
        map.put("dataTime", time2);
        map.put("dataMac", JNITest.getMacByAppKey(
            mCode + mUserId, time2, CnmApplication.application!!.getuserKey()
        ));
        var mList = ArrayList<Map<String, String>>();
        OkHttpUtils.request(
            this,
            WebContant.METER_WSDL,
            WebContant.SelectMeterByMeterid,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    if (responseStr.contains("<jsonList>")) {
                        // The JSON runs from the last opening tag to the first closing tag;
                        // "<r><jsonList>[a]</jsonList></r>" yields "[a]".
                        var substring = responseStr.substring(
                            responseStr.lastIndexOf("<jsonList>") + "<jsonList>".length,
                            responseStr.indexOf("</jsonList>")
                        );
                        mMeterDetailList = JsonParserList().NowMeterDetail(substring)
                    }
                }

                override fun onUiTread(responseStr: String) {
                    for (i in mMeterDetailList.indices) {
                        // Each entry becomes a row, with Title as its label and Data as its value.
                        addItem3(mMeterDetailList.get(i).Title, mMeterDetailList.get(i).Data);
                    }
                }

                // On failure only the title is shown.
                override fun onFailure(call: Call, e: IOException) {
                }
            });
    }
}
