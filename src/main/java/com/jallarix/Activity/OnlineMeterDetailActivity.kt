/*
 * Shows the details of one online meter as title and value rows. It reads the meter id from the
 * launching intent and sends it as "dataId" to a web service. It then takes the JSON between the
 * jsonList tags in the reply, parses it into MeterDetailEntity objects, and adds one row per
 * entry.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.widget.TextView
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import okhttp3.Call
import java.io.IOException

class OnlineMeterDetailActivity : BaseDetailActivity() {
    lateinit var mMeterId: String
    var mMeterDetailList: List<MeterDetailEntity> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title: TextView = findViewById(R.id.tv_title)
        title.text = "在线监控详情"
        mMeterId = intent.getStringExtra(ID_STR)
        requestDetailData()
    }

    private fun requestDetailData() {
        val requestMap: HashMap<String, String> = HashMap()
        requestMap["dataId"] = mMeterId
        // The list is filled in onTread and only read in onUiTread. If the reply has no jsonList
        // tag, the list stays empty and no rows are added.
        OkHttpUtils.request(this, WebContant.DATA_WSDL, WebContant.SelectCurDataByDetail, requestMap, object : RequestCallback {
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    // The +10 skips the ten characters of "<jsonList>". For
                    // "<r><jsonList>[..]</jsonList></r>", lastIndexOf gives 3, so the payload
                    // starts at 13.
                    val jsonStr: String = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10,
                            responseStr.indexOf("</jsonList>"))
                    mMeterDetailList = JsonParserList().NowMeterDetail(jsonStr)

                }

            }

            override fun onUiTread(responseStr: String) {
                for (i in 0 until mMeterDetailList.size) {
                    addItem3(mMeterDetailList[i].Title, mMeterDetailList[i].Data)
                }
            }

            // Failures are ignored, so the screen keeps only its title.
            override fun onFailure(call: Call, e: IOException) {}
        })
    }

    companion object {
        /**
         * Intent extra key under which callers pass the meter id.
         */
        val ID_STR: String = "ID"
    }
}
