/*
 * Fetches lookup lists from SOAP-style web services (areas, meters, downstream points, customers,
 * organisations, cards) and hands each one to a RequestHelperCallBack as a list of strings. Most
 * methods follow the same order: show a loading dialog on the Activity, sign the parameters with a
 * timestamp and dataMac, call OkHttpUtils.request, cut the JSON out of the <jsonList> element in
 * the reply, parse it with JsonParserList and keep one field per entry. The list is posted back
 * with runOnUiThread. The dialog is closed in onUiTread or onFailure. requestPointCode instead
 * parses XML with SAX, sends no signature and shows no dialog.
 */
package com.jallarix.webutil

import android.app.Activity
import android.content.Context
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.entity.MeterFilterEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.WindowUiProxy
import okhttp3.Call
import org.jetbrains.anko.runOnUiThread
import java.io.ByteArrayInputStream
import java.io.IOException
import javax.xml.parsers.SAXParser
import javax.xml.parsers.SAXParserFactory

/**
 * Stateless singleton; each call builds its own dialog, parameters and callback object, so calls
 * do not share state.
 */
object RequestUtils {

    //请求区域名字、区域编码
    fun requestAreaName(userId: String, nameOrCode: String, callbackHelper: RequestHelperCallBack, context: Context) {
        //加载弹窗
        var loadingDialog = WindowUiProxy(context as Activity)
        // The cast above needs context to be an Activity, or it throws ClassCastException before
        // any request is sent.
        loadingDialog.createLoadingDialog(context)
        loadingDialog.showingDilog("加载中")
        //请求参数
        val time = TimeUtil.getTime2()
        // dataMac is computed from the userId, the same timestamp sent as dataTime, and the
        // application's user key; CnmApplication.application must be set, or the !! throws.
        val promt = JNITest.getMacByAppKey(userId, time, CnmApplication.application!!.getuserKey())
        val params = mapOf("userId" to userId, "dataTime" to time, "dataMac" to promt)
        //请求
        OkHttpUtils.request(context, WebContant.AREA_WSDL, WebContant.selectAreaByUserid, params, object : RequestCallback {
            // The result list starts empty, so a reply without <jsonList> or an unmatched
            // nameOrCode still gives the caller an empty list.
            override fun onTread(details: String) {
                val areaNameList: MutableList<String> = mutableListOf()
                if (details.contains("<jsonList>")) {
                    // The offset of 10 is the length of "<jsonList>", so the cut starts right
                    // after the last opening tag; for "<r><jsonList>[x]</jsonList></r>" that is
                    // 3+10=13, the "[". The code expects "</jsonList>" to follow that tag.
                    val _details = details.substring(details.lastIndexOf("<jsonList>") + 10, details.indexOf("</jsonList>"))
                    //解析返回的json
                    val parseJsonList = JsonParserList().areaNameorCode(_details)
                    //选择UI展示数据
                    when (nameOrCode) {
                        "1" -> {
                            // nameOrCode picks the field: "1" area name, "2" area code, "3" Chief,
                            // "4" Phone; any other value leaves the list empty. The parser must
                            // not return null, or the !! throws.
                            for (i in parseJsonList!!) areaNameList.add(i.AreaName)
                        }
                        "2" -> {
                            for (i in parseJsonList!!) areaNameList.add(i.AreaCode)

                        }
                        "3" -> for (i in parseJsonList!!) areaNameList.add(i.Chief)
                        "4" -> for (i in parseJsonList!!) areaNameList.add(i.Phone)
                    }
                }
                // The result is posted to the main thread, so onReusltCallBack may update views.
                context.runOnUiThread {
                    callbackHelper.onReusltCallBack(areaNameList)
                }
            }

            // Closes the dialog opened above and then notifies the caller.
            override fun onUiTread(details: String) {
                loadingDialog.dismisLoadingDialog()
                callbackHelper.onUICallback()
            }


            // A failed request only closes the dialog; the caller gets neither onReusltCallBack
            // nor onUICallback.
            override fun onFailure(call: Call, e: IOException) {
                loadingDialog.dismisLoadingDialog()
            }
        })
    }

    //请求区域编码对应的上下控制器的名字、编码
    fun requestMeterName(userId: String, areaCode: String, nameOrCode: Boolean, callbackHelper: RequestHelperCallBack, context: Context) {
        // Delegates unchanged, so both names make the same request and show the same dialog.
        requestMeterNameOrCode(userId, areaCode, nameOrCode, callbackHelper, context)
    }

    //请求上下控制器的名字、编码(具有弹窗)
    fun requestMeterNameOrCode(userId: String, areaCode: String, nameOrCode: Boolean, callbackHelper: RequestHelperCallBack, context: Context) {
        //加载弹窗
        var loadingDialog = WindowUiProxy(context as Activity)
        loadingDialog.createLoadingDialog(context)
        loadingDialog.showingDilog("加载中")
        //请求参数
        val time = TimeUtil.getTime2()
        val promt = JNITest.getMacByAppKey(userId, time, CnmApplication.application!!.getuserKey())
        // Same signing as requestAreaName; areaCode is sent but is not part of the MAC input.
        val map = mapOf("userId" to userId, "dataTime" to time, "areaCode" to areaCode, "dataMac" to promt)
        //请求
        OkHttpUtils.request(context, WebContant.ACQ_WSDL, WebContant.SelectGprsByAreaId, map, object : RequestCallback {
            override fun onTread(details: String) {
                var meterList: MutableList<String> = mutableListOf()
                if (details.contains("<jsonList>")) {
                    //获取Json
                    val _details = details.substring(details.lastIndexOf("<jsonList>") + 10, details.indexOf("</jsonList>"))
                    //解析返回的json
                    val parseJsonList = JsonParserList().getGprs(_details)
                    // true collects GPRSName and false collects GPRSCode, so each entry adds
                    // exactly one string.
                    for (i in parseJsonList!!) {
                        if (nameOrCode) {
                            meterList.add(i.GPRSName)
                        } else {
                            meterList.add(i.GPRSCode)
                        }
                    }
                }
                context.runOnUiThread {
                    callbackHelper.onReusltCallBack(meterList)
                }
            }

            override fun onUiTread(details: String) {
                loadingDialog.dismisLoadingDialog()
                callbackHelper.onUICallback()
            }

            override fun onFailure(call: Call, e: IOException) {
                loadingDialog.dismisLoadingDialog()
            }
        })
    }

    //请求下控编码
    fun requestPointCode(userId: String, areaCode: String, gprscode: String, callbackHelper: RequestHelperCallBack, context: Context) {
        // Keys are lowercase here, and there is no dataTime or dataMac, unlike the other calls to
        // selectMeterByAreaGprs.
        val map = mapOf("userid" to userId, "gprscode" to gprscode, "areacode" to areaCode)
        //请求
        OkHttpUtils.request(context, WebContant.METER_WSDL, WebContant.selectMeterByAreaGprs, map, object : RequestCallback {
            override fun onTread(details: String) {
                // The SAX handler collects MeterFilterEntity items for the
                // SelectMeterByAreaGprsResult element; its dataList must be non-null after
                // parsing, or the !! below throws.
                var xmlparser = XmlParserList(MeterFilterEntity::class.java, "SelectMeterByAreaGprsResult")
                val factory = SAXParserFactory.newInstance()
                var parser: SAXParser = factory.newSAXParser()
                // The whole reply is parsed from an in-memory UTF-8 byte copy of the string, not
                // from the network stream.
                parser.parse(ByteArrayInputStream(details.toByteArray()), xmlparser)
                var meterList: MutableList<String> = mutableListOf()
                for (i in xmlparser.dataList!!) {
                    // Only MeterID is kept from each parsed entity.
                    meterList.add(i.MeterID)
                }
                context.runOnUiThread {
                    callbackHelper.onReusltCallBack(meterList)
                }
            }

            // With no dialog to close, this only forwards the notification.
            override fun onUiTread(details: String) {
                callbackHelper.onUICallback()
            }

            // Failures are ignored here; the caller receives no callback.
            override fun onFailure(call: Call, e: IOException) {

            }
        })
    }

    //请求下控名字、编码(参数两个看字段)
    fun requestPointName(userId: String, areaCode: String, gprscode: String, nameOrCode: Boolean, callbackHelper: RequestHelperCallBack, context: Context) {
        var loadingDialog = WindowUiProxy(context as Activity)
        loadingDialog.createLoadingDialog(context)
        loadingDialog.showingDilog("加载中")
        //参数
        val time = TimeUtil.getTime2()
        // The MAC input is userId, areaCode and gprscode joined in that order; e.g.
        // "u1"+"A01"+"G7" gives "u1A01G7".
        val promt = JNITest.getMacByAppKey(userId + areaCode + gprscode, time, CnmApplication.application!!.getuserKey())
        var map = mapOf("userId" to userId, "gprsCode" to gprscode, "areaCode" to areaCode, "dataTime" to time, "dataMac" to promt)
        OkHttpUtils.request(context, WebContant.METER_WSDL, WebContant.selectMeterByAreaGprs, map, object : RequestCallback {
            override fun onTread(details: String) {
                var PointName: MutableList<String> = mutableListOf()
                if (details.contains("<jsonList>")) {
                    //获取json
                    val _details = details.substring(details.lastIndexOf("<jsonList>") + 10, details.indexOf("</jsonList>"))
                    //解析返回的json
                    val parseJsonList = JsonParserList().MeterByAreaGprs(_details)
                    for (i in parseJsonList!!) {
                        when {
                            // true yields meter names and false yields MeterID values.
                            nameOrCode -> PointName.add(i.MeterName)
                            else -> PointName.add(i.MeterID)
                        }
                    }
                }
                context.runOnUiThread {
                    callbackHelper.onReusltCallBack(PointName)
                }
            }

            override fun onUiTread(details: String) {
                loadingDialog.dismisLoadingDialog()
                callbackHelper.onUICallback()
            }

            override fun onFailure(call: Call, e: IOException) {
                loadingDialog.dismisLoadingDialog()
            }
        })
    }

    //请求下控铭牌号
    fun requestPointName(userId: String, areaCode: String, gprscode: String, callbackHelper: RequestHelperCallBack, context: Context) {
        // Overload without the Boolean: same request and signing as the one above, but it collects
        // nameplates.
        var loadingDialog = WindowUiProxy(context as Activity)
        loadingDialog.createLoadingDialog(context)
        loadingDialog.showingDilog("加载中")
        //参数
        val time = TimeUtil.getTime2()
        val promt = JNITest.getMacByAppKey(userId + areaCode + gprscode, time, CnmApplication.application!!.getuserKey())
        var map = mapOf("userId" to userId, "gprsCode" to gprscode, "areaCode" to areaCode, "dataTime" to time, "dataMac" to promt)
        OkHttpUtils.request(context, WebContant.METER_WSDL, WebContant.selectMeterByAreaGprs, map, object : RequestCallback {
            override fun onTread(details: String) {
                var PointName: MutableList<String> = mutableListOf()
                if (details.contains("<jsonList>")) {
                    //获取json
                    val _details = details.substring(details.lastIndexOf("<jsonList>") + 10, details.indexOf("</jsonList>"))
                    //解析返回的json
                    val parseJsonList = JsonParserList().MeterByAreaGprs(_details)
                    for (i in parseJsonList!!) {
                        // Each parsed meter adds its Nameplate, in reply order.
                        PointName.add(i.Nameplate)
                    }
                }
                context.runOnUiThread {
                    callbackHelper.onReusltCallBack(PointName)
                }
            }

            override fun onUiTread(details: String) {
                loadingDialog.dismisLoadingDialog()
                callbackHelper.onUICallback()
            }

            override fun onFailure(call: Call, e: IOException) {
                loadingDialog.dismisLoadingDialog()
            }
        })
    }

    //请求用户名字、电话
    fun requestCusTomer(userId: String, areaCode: String, gprscode: String, type: String, callbackHelper: RequestHelperCallBack, context: Context) {
        var loadingDialog = WindowUiProxy(context as Activity)
        loadingDialog.createLoadingDialog(context)
        loadingDialog.showingDilog("加载中")
        val time = TimeUtil.getTime2()
        // The order in which strings are joined for the MAC input matches the parameter values
        // that are sent; changing either one alone will likely cause the dataMac check to fail.
        val promt = JNITest.getMacByAppKey(userId + gprscode + areaCode + areaCode + areaCode, time, CnmApplication.application!!.getuserKey())
        var map = mapOf("userId" to userId, "areaName" to gprscode, "customerName" to areaCode, "mobile" to areaCode, "address" to areaCode, "dataTime" to time, "dataMac" to promt)
        //请求
        OkHttpUtils.request(context, WebContant.USER_WSDL, WebContant.selectCustomerByCondition, map, object : RequestCallback {
            override fun onTread(details: String) {
                val customerList: MutableList<String> = mutableListOf()
                if (details.contains("<jsonList>")) {
                    val _details = details.substring(details.lastIndexOf("<jsonList>") + 10, details.indexOf("</jsonList>"))
                    val list = JsonParserList().getCusTomer(_details)
                    // type "1" collects UserName; any other value, including empty, collects
                    // Mobile.
                    when (type) {
                        "1" -> list!!.forEach {
                            customerList.add(it.UserName)
                        }
                        else -> list!!.forEach {
                            customerList.add(it.Mobile)
                        }
                    }
                }
                context.runOnUiThread {
                    callbackHelper.onReusltCallBack(customerList)
                }
            }

            override fun onUiTread(details: String) {
                loadingDialog.dismisLoadingDialog()
                callbackHelper.onUICallback()
            }

            override fun onFailure(call: Call, e: IOException) {
                loadingDialog.dismisLoadingDialog()
            }
        })
    }

    //请求机构
    fun requestOrgNameorCode(userId: String, areaCode: String, gprscode: String, nameOrCode: Boolean, callbackHelper: RequestHelperCallBack, context: Context) {
        var loadingDialog = WindowUiProxy(context as Activity)
        loadingDialog.createLoadingDialog(context)
        loadingDialog.showingDilog("加载中")
        val time = TimeUtil.getTime2()
        // Only userId is signed; the areaCode and gprscode parameters are not sent.
        val promt = JNITest.getMacByAppKey(userId, time, CnmApplication.application!!.getuserKey())
        val map = mapOf("userId" to userId, "dataTime" to time, "dataMac" to promt)
        OkHttpUtils.request(context, WebContant.WSB_Org, WebContant.SelectNameCodeByUserId, map, object : RequestCallback {
            override fun onTread(details: String) {
                val orgCodeList: MutableList<String> = mutableListOf()
                if (details.contains("<jsonList>")) {
                    val _details = details.substring(details.lastIndexOf("<jsonList>") + 10, details.indexOf("</jsonList>"))
                    val list = JsonParserList().getOrgNameOrCode(_details)
                    list!!.forEach {
                        when (nameOrCode) {
                            // true collects OrgName and false collects OrgCode, one per parsed
                            // organisation.
                            true -> orgCodeList.add(it.OrgName)
                            else -> orgCodeList.add(it.OrgCode)
                        }
                    }
                }
                context.runOnUiThread {
                    callbackHelper.onReusltCallBack(orgCodeList)
                }
            }

            override fun onUiTread(details: String) {
                loadingDialog.dismisLoadingDialog()
                callbackHelper.onUICallback()
            }

            override fun onFailure(call: Call, e: IOException) {
                loadingDialog.dismisLoadingDialog()
            }
        })
    }

    //请求卡号
    fun requestCard(userId: String, areaCode: String, gprscode: String, callbackHelper: RequestHelperCallBack, context: Context) {
        var loadingDialog = WindowUiProxy(context as Activity)
        loadingDialog.createLoadingDialog(context)
        loadingDialog.showingDilog("加载中")
        val time = TimeUtil.getTime2()
        val promt = JNITest.getMacByAppKey(userId, time, CnmApplication.application!!.getuserKey())
        // areaCode and gprsCode go out as empty strings whatever the caller passes; dataMac covers
        // only userId.
        val map = mapOf("userId" to userId, "areaCode" to "", "gprsCode" to "", "dataTime" to time, "dataMac" to promt)
        OkHttpUtils.request(context, WebContant.METER_WSDL, WebContant.SelectCardNoByUserId, map, object : RequestCallback {
            override fun onTread(details: String) {
                val orgCodeList: MutableList<String> = mutableListOf()
                if (details.contains("<jsonList>")) {
                    val _details = details.substring(details.lastIndexOf("<jsonList>") + 10, details.indexOf("</jsonList>"))
                    // The card reply is parsed with the organisation parser, and the OrgCode of
                    // each entry is what reaches the caller.
                    val list = JsonParserList().getOrgNameOrCode(_details)
                    list!!.forEach {
                        orgCodeList.add(it.OrgCode)
                    }
                }
                // The delivery path is the same as in the other methods: an empty list if the
                // reply has no <jsonList>.
                context.runOnUiThread {
                    callbackHelper.onReusltCallBack(orgCodeList)
                }
            }

            override fun onUiTread(details: String) {
                loadingDialog.dismisLoadingDialog()
                callbackHelper.onUICallback()
            }

            override fun onFailure(call: Call, e: IOException) {
                loadingDialog.dismisLoadingDialog()
            }
        })
    }
}
