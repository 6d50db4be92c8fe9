/*
 * Shows the detail screen for one customer. onCreate reads the user number from the Intent and
 * normalises it with subZeroAndDot, and requestData posts a signed request to the customer web
 * service. The background callback parses the response into detailList, and the UI callback
 * appends each title/data pair as a row.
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
import okhttp3.Call
import java.io.IOException
import java.util.HashMap

class CustomerInfoDetailActivity : BaseDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text="客户信息详情"
        mUserNo=intent.getStringExtra(USERNO_KEY)
        // Normalises numeric text, e.g. "1001.0" becomes "1001", before it is sent as dataId and
        // signed.
        mUserNo=subZeroAndDot(mUserNo)
        requestData()
    }
    /**
     * Declared after onCreate but assigned there before requestData reads it.
     */
    lateinit var mUserNo:String
    fun requestData() {
        val map: MutableMap<String, String> = HashMap()
        map["dataId"] = mUserNo
        map["userId"] = mUserId
        val millis = TimeUtil.getTime2()
        map["dataTime"] = millis
        // The signature input here is the user id followed by the user number, the reverse order
        // of the area screen, so it must match the concatenation the signer expects.
        val string = mUserId + mUserNo
        map["dataMac"] = JNITest.getMacByAppKey(string, millis, CnmApplication.getApplication()!!.getuserKey())
        // Shared between the two callbacks; it stays empty if the request fails or the tag is
        // missing.
        var detailList: List<MeterDetailEntity> = ArrayList()
        OkHttpUtils.request(this, WebContant.USER_WSDL, WebContant.SelectCustomerDetailForApp, map, object : RequestCallback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    // Extracts the payload between the last opening and the first closing jsonList
                    // tag.
                    val subStr = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + "<jsonList>".length, responseStr.indexOf("</jsonList>"))
                    detailList=JsonParserList().NowMeterDetail(subStr)
                }
            }
            override fun onUiTread(responseStr: String) {
                // An empty list simply adds no rows.
                for (i in detailList.indices) {
                    addItem3(detailList[i].Title, detailList[i].Data)
                }
            }
        })

    }

    companion object {
        /**
         * Intent extra key under which callers pass the customer number.
         */
        val USERNO_KEY = "USERNO_KEY"
    }
}
