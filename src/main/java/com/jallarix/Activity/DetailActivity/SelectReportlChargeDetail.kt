/*
 * Shows one record's details as title and data rows. onCreate reads a record id and a service
 * method name from the intent, picks the screen title by that method name, and calls requestData.
 * onTread parses the response into mMeterDetailList and onUiTread reads that list to add rows, so
 * this relies on onTread running first.
 */
package com.jallarix.Activity.DetailActivity

import android.os.Bundle
import android.widget.TextView
import com.jallarix.Activity.BaseDetailActivity
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import java.io.IOException
import okhttp3.Call

class SelectReportlChargeDetail:BaseDetailActivity() {

    var mMeterDetailList: List<MeterDetailEntity> = ArrayList()
    var mJsonParserList= JsonParserList()
    var mMeterId:String= ""
    var mDetailUrl:String= ""
    lateinit var MeterIDCODE:String

    companion object{
        val MeterID="MeterID"
        val URL_DETAIL_KEY="URL_DETAIL_KEY"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are assigned to non-null fields, so the intent must carry MeterID and
        // URL_DETAIL_KEY; mDetailUrl also serves as the remote method name.
        mMeterId = intent.getStringExtra(MeterID)
        mDetailUrl=intent.getStringExtra(URL_DETAIL_KEY)
        if(mDetailUrl==WebContant.SelectICChargeDetail){
            findViewById<TextView>(R.id.tv_title).setText("交易记录详情")
        }else{
            findViewById<TextView>(R.id.tv_title).setText("收费明细详情")
        }
        requestData()
    }

    fun requestData() {
        val map=HashMap<String,String>()
        // The record id is sent as the only parameter, dataId.
        map.put("dataId",mMeterId)
        OkHttpUtils.request(this,WebContant.REMOTE_OPERATION_WSDL,mDetailUrl
                ,map,object : RequestCallback{
            override fun onTread(responseStr: String) {
                if(responseStr.contains("<jsonList>")){
                    // 10 is the length of "<jsonList>", so this takes the text between the last
                    // opening tag and the first closing tag.
                    val contactJson = responseStr.substring(responseStr.lastIndexOf("<jsonList>")+10, responseStr.indexOf("</jsonList>"))
                    mMeterDetailList=  mJsonParserList.NowMeterDetail(contactJson)
                }
                // This is checked after jsonList, so if a response has both tags, the
                // meterJsonList content wins.
                if(responseStr.contains("<meterJsonList>")){
                    val contactJson = responseStr.substring(responseStr.lastIndexOf("<meterJsonList>")+15, responseStr.indexOf("</meterJsonList>"))
                    mMeterDetailList= mJsonParserList.NowMeterDetail(contactJson)
                }
            }
            override fun onUiTread(responseStr: String) {
                // Each parsed entry becomes one row through addItem3, and an empty list adds
                // nothing.
                if (mMeterDetailList.size!=0){
                    for (index in 0 until mMeterDetailList.size) {
                        addItem3(mMeterDetailList[index].Title,mMeterDetailList[index].Data)
                    }
                }
            }
            override fun onFailure(call: Call, e: IOException) {

            }

        })
    }
}
