/*
 * Shows the detail rows of one system log entry. onCreate reads the log ID from the intent,
 * normalises it and calls requestData. That posts the ID, user ID, time and a MAC to the system
 * web service, pulls the JSON list out of the XML reply and adds one row per entry.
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

class SystemInfoDetailActivity : BaseDetailActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).setText("系统日志详情")
        val logId = intent.getStringExtra(LOGID_KEY)
        mLogId = logId
        // mLogId must be set before requestData, since the lateinit field throws if it is read
        // unset.
        mLogId = subZeroAndDot(mLogId)
        requestData()
    }

    fun requestData() {
        val map = HashMap<String,String>()
        map.put("sysId",mLogId)
        map.put("userId",mUserId)
        val time = TimeUtil.getTime2()
        map.put("dataTime",time)
        // The MAC input is the log ID followed by the user ID, signed with the time and the app's
        // user key.
        val mac = mLogId + mUserId
        val dataMac =JNITest.getMacByAppKey(mac,time,CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac",dataMac)
        var list: List<MeterDetailEntity> = ArrayList<MeterDetailEntity>()
        OkHttpUtils.request(this@SystemInfoDetailActivity,WebContant.SYSTEM_WSDL,
                WebContant.SelectSystemLogById,map,object :
                RequestCallback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onTread(responseStr: String) {
                val responseStr2 = responseStr
                // Takes the text after the last opening tag up to the first closing tag. For
                // "<jsonList>[x]</jsonList>", j1 is 0 and the start is 10. The closing tag is at
                // 13, so j2 is 16 and the end is 13, which gives "[x]".
                if(responseStr2.contains("<jsonList>")){
                    val j1 = responseStr2.lastIndexOf("<jsonList>")
                    val j2 = responseStr2.indexOf("</jsonList>")+3
                    val jsonStr = responseStr2.substring(j1+10,j2-3)
                    val jp = JsonParserList()
                    list = jp.NowMeterDetail(jsonStr)
                }
            }

            override fun onUiTread(responseStr: String) {
                // An empty or unparsed list adds no rows.
                if(list.size == 0){

                }else{
                    for (i in 0 until list.size) {
                        val item = list.get(i)

                        addItem(item.Title,item.Data)
                    }
                }
            }
        })
    }

    lateinit var mLogId: String
    companion object{
        /**
         * Intent extra key that callers must use to pass the log ID.
         */
        val LOGID_KEY = "LOGID_KEY"
    }
}
