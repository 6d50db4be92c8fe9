/*
 * Loads and shows the rows of one meter coefficient record, current or daily. onCreate reads three
 * required intent extras, sets the title by comparing the detail URL with selectMeterParamDetail,
 * then calls requestData. requestData sends the data id, user id, a timestamp and a MAC built from
 * them to the meter-data service. onTread cuts the JSON out of the jsonList element into
 * mMeterDetailList, and onUiTread adds one row per entity.
 */
package com.jallarix.Activity.DetailActivity

import android.os.Bundle
import android.widget.TextView
import com.jallarix.Activity.BaseDetailActivity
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

/**
 * @desc   当前仪表系数详情 / 每日仪表系数详情
 */
class NowMeterDetailActivity : BaseDetailActivity() {

    /**
     * Stays empty when the reply has no <jsonList>, so no rows are added.
     */
    var mMeterDetailList: List<MeterDetailEntity> = java.util.ArrayList()
    var mJsonParserList = JsonParserList()
    lateinit var MeterIDCODE: String
    var mMeterId: String = ""
    var mDetailUrl = ""//url详情地址(当前仪表系数详情 &&每日仪表系数详情)
    var mID: String = ""//数据Id


    companion object {
        val MeterID = "MeterID"
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
        val ID = "ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three extras must be present, since each !! throws on a missing one.
        mMeterId = intent.getStringExtra(MeterID)!!
        mID = intent.getStringExtra(ID)!!
        mDetailUrl = intent.getStringExtra(URL_DETAIL_KEY)!!
        if (mDetailUrl == WebContant.selectMeterParamDetail) {
            findViewById<TextView>(R.id.tv_title).text = "当前仪表系数详情"
        } else findViewById<TextView>(R.id.tv_title).text = "每日仪表系数详情"
        requestData()
    }

    fun requestData() {
        val mRemoteEntity: MutableMap<String, String> = HashMap()
        mRemoteEntity["dataId"] = mID
        mRemoteEntity["userId"] = mUserId
        // The same timestamp string is both sent and fed into the MAC.
        mRemoteEntity["dataTime"] = TimeUtil.getUserDate("yyMMddhhmmss")
        mRemoteEntity["dataMac"] = JNITest.getMacByAppKey(
            mID+mUserId,
            mRemoteEntity["dataTime"].toString(), CnmApplication.application!!.getuserKey()
        )
        var eventCommitList = ArrayList<MeterDetailEntity>()
        OkHttpUtils.request(this, WebContant.METER_DATA_WSDL, mDetailUrl,mRemoteEntity,object: RequestCallback {
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    // 10 is the length of "<jsonList>": for "<r><jsonList>[..]</jsonList>" the
                    // start is 3 + 10 = 13, just past the tag.
                    val jsonList: String =
                        responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10, responseStr.indexOf("</jsonList>"))
                    // Same URL check as the title: the current-coefficient endpoint uses
                    // NowMeterDetail2, any other URL uses NowMeterDetail.
                    if (mDetailUrl == WebContant.selectMeterParamDetail) mMeterDetailList =
                        mJsonParserList.NowMeterDetail2(jsonList) else mMeterDetailList =
                        mJsonParserList.NowMeterDetail(jsonList)
                }
            }

            override fun onUiTread(responseStr: String) {
                for (i in 0 until mMeterDetailList!!.size) {
                    addItem3(mMeterDetailList!![i].Title,mMeterDetailList!![i].Data)
                }
            }

            override fun onFailure(call: Call, e: IOException) {

            }

        })
    }

}
