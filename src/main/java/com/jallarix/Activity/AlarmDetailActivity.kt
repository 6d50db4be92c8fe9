/*
 * Shows one alarm log entry whose id arrives in the launching Intent under ALARMID_KEY. onCreate
 * sets the title, stores the id and calls requestData, which posts the id, a timestamp and a MAC
 * to the data service. The callback's onTread extracts the jsonList block into mMeterDetailList,
 * and onUiTread then renders one row per entry from that field.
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

class AlarmDetailActivity :BaseDetailActivity(){
    companion object {
        val  ALARMID_KEY="ALARMID_KEY"
    }

    lateinit var mAlarmId:String
    /**
     * Starts as an empty list, so onUiTread adds nothing when the response has no jsonList block
     * or parsing produced no entries.
     */
    var mMeterDetailList: List<MeterDetailEntity> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tv_title).text="报警日志详情"
        // Read before requestData, which needs mAlarmId for the alarmId parameter.
        mAlarmId=intent.getStringExtra(ALARMID_KEY)
        requestData()

    }

    fun requestData(){
        val map= hashMapOf<String,String>()
        map.put("alarmId",mAlarmId)
        val dataTime= TimeUtil.getTime2()
        map.put("dataTime",dataTime)
        // The MAC covers only mUserId and dataTime, not the alarm id, and is keyed with the user
        // key returned by getuserKey.
        val dataMac= JNITest.getMacByAppKey(mUserId,dataTime, CnmApplication.application!!.getuserKey()) //加密
        map.put("dataMac",dataMac!!)
        OkHttpUtils.request(this,
                WebContant.DATA_WSDL, WebContant.SelectAlarmInfoById,map,object :RequestCallback{

            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    // The slice runs from just past the last opening tag to the first closing tag;
                    // the tag's length is added so that the tag itself is dropped.
                    val positionStart = responseStr.lastIndexOf("<jsonList>")
                    val positionEnd = responseStr.indexOf("</jsonList>")
                    val json = responseStr.substring(positionStart + "<jsonList>".length, positionEnd)
                    mMeterDetailList = JsonParserList().NowMeterDetail(json)
                }
            }

            override fun onUiTread(responseStr: String) {
                // Each entry becomes one row through addItem3, with its Title and its Data.
                for(i in mMeterDetailList.indices){
                    addItem3(mMeterDetailList[i].Title,mMeterDetailList[i].Data)
                }
            }

            override fun onFailure(call: Call, e: IOException) {

            }
        })
    }
}
