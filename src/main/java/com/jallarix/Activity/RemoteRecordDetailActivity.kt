/*
 * Shows the detail of one remote operation record as title and data rows. onCreate reads the
 * record id from the launching intent, and requestData sends it with a fixed operation type to a
 * web service through OkHttpUtils. The callback's background step parses the XML reply with SAX
 * into MeterDetailEntity items. Its UI step then adds each item as a row through addItem. The list
 * variable shared by both steps carries the result, so rows appear only if onTread has replaced it
 * before onUiTread reads it.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.widget.TextView

import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParserList

import java.io.IOException

import javax.xml.parsers.SAXParserFactory

import okhttp3.Call

/**
 * 远程操作记录详情
 */
class RemoteRecordDetailActivity : BaseDetailActivity() {
    /**
     * Set in onCreate before requestData runs; reading it earlier throws, because it is lateinit.
     */
    lateinit var mRecordId: String

    companion object {
        val RECORDID_KEY = "RECORDID_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = "远程操作日志详情"
        mRecordId = intent.getStringExtra(RECORDID_KEY)
        requestData()
    }

    fun requestData() {
        val arrParams = hashMapOf("id" to mRecordId, "opType" to "2")

        var detailList = arrayListOf<MeterDetailEntity>()
        OkHttpUtils.request(this, WebContant.REMOTE_OPERATION_WSDL,
                WebContant.appRechargeRecordDetail, arrParams, object : RequestCallback {
            override fun onTread(responseStr: String) {
                val bookHandler = XmlParserList(MeterDetailEntity::class.java,
                        "${WebContant.appRechargeRecordDetail}Result")

                val parser = SAXParserFactory.newInstance().newSAXParser()
                parser.parse(responseStr.byteInputStream(), bookHandler)
                // The handler collects elements found under the request method's name plus Result,
                // and this replaces the empty list that onUiTread iterates.
                detailList = bookHandler.dataList!!
            }

            override fun onUiTread(responseStr: String) {
                detailList.forEach {
                    addItem(it.Title, it.Data)
                }
            }

            override fun onFailure(call: Call, e: IOException) {

            }
        })
    }
}
