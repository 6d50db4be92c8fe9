/*
 * Shows a detail page for one record, using the meter name from the intent as its title. It reads
 * the request method, name, code and data id from intent extras. It picks the web service from the
 * method and sends the code to it. It then parses the JSON between the jsonList tags with a parser
 * that matches that method, and adds one title and value row per entry.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.widget.TextView
import com.jallarix.Activity.TableActivity.OnlineRecordActivity
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import okhttp3.Call
import java.io.IOException

class OnlineRecordDetailActivity : BaseDetailActivity() {
    var mMeterDetailList: List<MeterDetailEntity> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each !! throws if its extra is missing, and the catch swallows the error. Fields read
        // before the missing extra keep their values, and later ones stay "".
        try {
            mRequestUrl = intent.getStringExtra(OnlineRecordActivity.URL_DETAIL_KEY)!!
            mMeterName = intent.getStringExtra(METER_NAME)!!
            mCode = intent.getStringExtra(CODE)!!
            mDataId = intent.getStringExtra(DATA_ID)!!
        } catch (e: Exception) {
        }
        val title: TextView = findViewById(R.id.tv_title)
        title.text = mMeterName
        // The meter service is used only for SelectByDetail. Every other method goes to the data
        // service.
        mWSDL = WebContant.DATA_WSDL
        if (mRequestUrl == WebContant.SelectByDetail) {
            mWSDL = WebContant.METER_WSDL
        }
        requestDetailData()
    }

    /**
     * 请求详情数据
     */
    private fun requestDetailData() {
        val requestMap: HashMap<String, String> = HashMap()
        // Both keys carry mCode, so the service gets the same value under either name.
        requestMap["dataId"] = mCode
        requestMap["code"] = mCode
        OkHttpUtils.request(this, mWSDL, mRequestUrl, requestMap, object : RequestCallback {
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    val jsonStr: String = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10,
                            responseStr.indexOf("</jsonList>"))
                    // This matches the service choice in onCreate: SelectByDetail replies use
                    // NowMeterDetail2, all others use NowMeterDetail.
                    if (mRequestUrl == WebContant.SelectByDetail) {
                        mMeterDetailList = JsonParserList().NowMeterDetail2(jsonStr)
                    } else {
                        mMeterDetailList = JsonParserList().NowMeterDetail(jsonStr)
                    }
                }
            }

            // This runs with whatever onTread stored. With no jsonList tag in the reply, the list
            // stays empty and no rows appear.
            override fun onUiTread(responseStr: String) {
                for (i in 0 until mMeterDetailList.size) {
                    addItem3(mMeterDetailList[i].Title, mMeterDetailList[i].Data)
                }

                for(item in mMeterDetailList){
                }
            }

            override fun onFailure(call: Call, e: IOException) {}
        })
    }

    companion object {
        /**
         * Intent extra keys for the values listed here.
         */
        val METER_NAME: String = "GPRS_NAME"
        val CODE: String = "CODE"
        val DATA_ID: String = "DATA_ID"
        val URL: String = "URL"
        val METHOD_NAME: String = "METHOD_NAME"
        val METHOD_RESULT_NAME: String = "METHOD_RESULT_NAME"
        val USER_TYPE: String = "USER_TYPE"
    }

    /**
     * Defaults of "" mean a missing extra yields an empty title or request value instead of a
     * crash.
     */
    var mMeterName: String = ""
    var mDataId: String = ""
    var mRequestUrl: String = ""
    var mWSDL: String = ""
    var mCode: String = ""
}
