/*
 * Shows the detail screen for one area. onCreate reads the area code from the launching Intent and
 * requestData posts a signed request to the area web service. The response is parsed on the
 * background callback (onTread), and each parsed title/data pair is then appended as a row on the
 * UI callback (onUiTread). detailList is the only state the two callbacks share.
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

class AreaInfoDetailActivity : BaseDetailActivity() {

    lateinit var mAreaCode: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text="区域信息详情"
        // Must be set before requestData, which reads mAreaCode to build both the request and its
        // signature.
        mAreaCode=intent.getStringExtra(AREACODE_KEY)
        requestData()
    }

    fun requestData() {
        val map: MutableMap<String, String> = HashMap()
        map["areaCode"] = mAreaCode
        map["userId"] = mUserId
        val millis = TimeUtil.getTime2()
        map["dataTime"] = millis
        // The MAC covers the area code followed by the user id, signed with the same millis sent
        // as dataTime, so these fields must stay consistent with what goes into the map.
        val string = mAreaCode + mUserId
        map["dataMac"] = JNITest.getMacByAppKey(string, millis, CnmApplication.getApplication()!!.getuserKey())
        // onTread writes this list and onUiTread reads it; it starts empty, so a failure or a
        // response without the tag renders no rows.
        var detailList: List<MeterDetailEntity> = ArrayList()
        OkHttpUtils.request(this, WebContant.AREA_WSDL, WebContant.selectAreaByCodeForApp, map, object : RequestCallback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    // Takes the text between the last "<jsonList>" and the first "</jsonList>";
                    // e.g. "<r><jsonList>[x]</jsonList></r>" yields "[x]".
                    val subStr = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + "<jsonList>".length, responseStr.indexOf("</jsonList>"))
                    detailList=JsonParserList().NowMeterDetail(subStr)
                }
            }

            override fun onUiTread(responseStr: String) {
                // With an empty list no rows are added and the screen keeps only its title.
                if (detailList.isNotEmpty()) {
                    for (i in detailList.indices) {
                        addItem3(detailList[i].Title, detailList[i].Data)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Intent extra key under which callers pass the area code.
         */
        val AREACODE_KEY = "AREACODE_KEY"
    }
}
