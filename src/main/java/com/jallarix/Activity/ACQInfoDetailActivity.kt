/*
 * Shows the details of one device, identified by the code passed in the launching Intent. onCreate
 * sets the title, stores the code in mGprsCode and calls requestData. requestData signs the
 * request and posts it. In the callback, onTread extracts and parses the jsonList block into
 * detailList, and onUiTread then adds one row per parsed entry, so onTread has to run first for
 * any rows to appear.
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
import okhttp3.Call

/**
 * 采集仪详情
 */

class ACQInfoDetailActivity:BaseDetailActivity() {
    companion object {
        /**
         * Intent extra key under which callers must put the code that onCreate reads.
         */
        val GPRSCODE_KEY="GPRSCODE_KEY"
    }

    lateinit var mGprsCode:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text="采集仪详情"
        // Must be assigned before requestData, because requestData puts mGprsCode into the request
        // map.
        mGprsCode=intent.getStringExtra(GPRSCODE_KEY)
        requestData()
    }

    fun requestData(){
        val map= hashMapOf<String,String>()
        map.put("gprsCode",mGprsCode)
        map.put("userId",mUserId)

        // The same dataTime value is both sent as a parameter and fed into the MAC, so both sides
        // hash identical inputs.
        val dataTime=TimeUtil.getTime2()
        map.put("dataTime",dataTime)

        // The MAC input is mGprsCode followed directly by mUserId, for example code "G1" and user
        // "7" give "G17", keyed with the user key held by the application.
        val dataMac= JNITest.getMacByAppKey(mGprsCode+mUserId,dataTime, CnmApplication.application!!.getuserKey()) //加密
        map.put("dataMac",dataMac!!)

        // Starts empty and is captured by both callbacks, so a response without a jsonList block
        // produces no rows.
        var detailList: List<MeterDetailEntity> = ArrayList()
        OkHttpUtils.request(this,WebContant.ACQ_WSDL,WebContant.SelectGprsByCodeForApp,map,
                object :RequestCallback{
                    override fun onTread(responseStr: String) {
                       if (responseStr.contains("<jsonList>")) {
                            // Takes the text after the last opening tag up to the first closing
                            // tag, for example "<r><jsonList>[..]</jsonList></r>" yields "[..]".
                            val positionStart = responseStr.lastIndexOf("<jsonList>")
                            val positionEnd = responseStr.indexOf("</jsonList>")
                            val json = responseStr.substring(positionStart + "<jsonList>".length, positionEnd)
                            detailList= JsonParserList().NowMeterDetail(json)
                        }
                    }

                    override fun onUiTread(responseStr: String) {
                       for(i in detailList.indices){
                           addItem3(detailList[i].Title,detailList[i].Data)
                       }
                    }

                    override fun onFailure(call: Call, e: IOException) {

                    }
                })
    }
}
