/*
 * Turns a menu item id into a screen launch. startmyActivity loads cached login values from the
 * login SharedPreferences and shows a loading dialog. It then reports the click to the server, and
 * the request callbacks call jumptoActivity, which picks the target Activity and its Intent
 * extras. State is shared through the instance fields: mShare must be set before any getter runs,
 * and userType and Code must be filled before jumptoActivity reads them. Navigation follows the
 * statistics request whether it succeeds or fails, and each of the two callbacks dismisses the
 * dialog.
 */
package com.jallarix.util

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import com.jallarix.Activity.ConnectBluetoothActivity
import com.jallarix.Activity.GetDynamicPasswordActivity
import com.jallarix.Activity.OnlineDataActivity
import com.jallarix.Activity.OnlineRecordDetailActivity
import com.jallarix.Activity.RechargeActivity
import com.jallarix.Activity.RechargeRecordActivity
import com.jallarix.Activity.SelectionGuideActivity
import com.jallarix.Activity.TableActivity.AlarmRecordActivity
import com.jallarix.Activity.TableActivity.AlarmRecordDetailActivity
import com.jallarix.Activity.TableActivity.AllDetailActivity
import com.jallarix.Activity.TableActivity.CardcontrolDetailActivity
import com.jallarix.Activity.TableActivity.FlowMeterInfoActivity
import com.jallarix.Activity.TableActivity.NowMeterActivity
import com.jallarix.Activity.TableActivity.NowMeterDetailActivity
import com.jallarix.Activity.TableActivity.OnlineMeterActivity
import com.jallarix.Activity.TableActivity.OnlineMeterDetailActivity
import com.jallarix.Activity.TableActivity.OnlineRecordActivity
import com.jallarix.Activity.TableActivity.RemoteOperationActivity
import com.jallarix.Activity.TableActivity.RemoteRecordActivity
import com.jallarix.Activity.TableActivity.SelectICChargeDMYActivity
import com.jallarix.Activity.TableActivity.SelectICChargeDMYDetialActivity
import com.jallarix.Activity.TableActivity.SelectICChargeRecordActivity
import com.jallarix.Activity.TableActivity.SelectICChargeRecordDetailActivity
import com.jallarix.Activity.TableActivity.SelectReportICChargeDetailActivity
import com.jallarix.Activity.TableActivity.SystemInfoActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.MainActivity
import com.jallarix.webutil.OkHttpUtils
import okhttp3.Call
import java.io.IOException
import java.util.HashMap

/**
 * Each instance caches its own login values. A field is read from preferences only while it holds
 * an empty string, and is then reused on later calls.
 */
class JumpUtil {
    /**
     * Loading dialog for the click-statistics request. startmyActivity replaces it on every call,
     * and both request callbacks read it through !!, so it must be set before postTabId runs.
     */
    var dialog: WindowUiProxy? = null
    /**
     * Login preferences, opened lazily by startmyActivity. Every getter below and postTabId use it
     * with !!, so calling them on a fresh instance before startmyActivity throws a
     * NullPointerException.
     */
    var mShare: SharedPreferences? = null
    /**
     * Cached AppConfig.USERTYPE value. jumptoActivity compares it with "1111" and "2222" to pick a
     * screen. Any other value, including the empty default, falls into the last branch of each
     * choice.
     */
    var userType = ""
    /**
     * Cached AppConfig.CODE value, passed as a CODE extra only on the "1111" branches. It stays ""
     * if the preference is missing.
     */
    var Code = ""
    var gprsCode = ""
    var areaCode = ""
    var customerCode = ""
    /**
     * Entry point for a menu tap, where typeID selects the screen. The steps run in a fixed order
     * because each feeds the next: preferences, dialog, cached fields, then the request whose
     * callbacks navigate.
     */
    fun startmyActivity(activity: Activity, typeID: String) {
        // The preferences are opened once per instance. Later calls reuse the same object even
        // when a different Activity is passed.
        if (mShare == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            mShare = activity.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, 0)
        }
        // A new dialog is built for the current activity on each call. A callback from an earlier
        // request still in flight would therefore dismiss this newer dialog, because the callbacks
        // read the field when they run.
        dialog = WindowUiProxy(activity)
        dialog!!.createLoadingDialog(activity)
            // These getters are called only for their side effect of filling the fields from
            // mShare, and their return values are dropped. Each reads its preference only while
            // the field is empty, so a value cached on an earlier call is kept even if the stored
            // preference has since changed.
            getCoDeString()
            getcustomerCoDeString()
            getareaCoDeString()
            getgprsCoDeString()
            getUserTypeString()
            // This call must come last. Its callbacks call jumptoActivity, which reads the
            // userType and Code filled just above.
            postTabId(activity, typeID)


    }

    /**
     * tabid，功能菜单点击！app点击统计
     */
    var mUserId = ""
    /**
     * Sends one click record for typeid, then navigates. The reply body is never inspected, so a
     * failed or rejected report still opens the screen. Navigation waits for one of the two
     * callbacks, so the screen appears only after the round trip ends.
     */
    private fun postTabId(activity: Activity, typeid: String) {
        // The user id is cached like the other fields. An empty stored id is re-read on each call
        // and sent as "".
        if (mUserId.isEmpty()) {
            mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")!!
        }
        // The dialog stays up until a callback dismisses it, so it covers the full network round
        // trip.
        dialog!!.showingDilog("正在加载")
        val map = HashMap<String, String>()
        map["userId"] = mUserId
        map["tabId"] = typeid
        // The timestamp is taken once. It is stored in the map, and that same map value feeds the
        // signature below, so the signed time and the sent dataTime are identical. Taking it twice
        // could let them differ across a clock tick.
        val nowTime = TimeUtil.getTime2()
        map["dataTime"] = nowTime
        // dataMac is computed from three inputs: the concatenation userId + tabId, the dataTime
        // string and the application's user key. For userId "u1" and tabId "500010" the first
        // argument is "u1500010". CnmApplication.application must be non-null or the !! throws
        // before any request is sent.
        val makeMd5Sign = JNITest.getMacByAppKey(mUserId + typeid, map["dataTime"].toString(), CnmApplication.application!!.getuserKey())
        map["dataMac"] = makeMd5Sign
        // Posts the four map entries to the AddAppClickFrequency endpoint of the menu page.
        // Nothing opens until OkHttpUtils invokes one of the callbacks.
        OkHttpUtils.request(activity, WebContant.PAGE_MENU, WebContant.AddAppClickFrequency, map, object : RequestCallback {
            // On an IOException the dialog is dismissed first and the screen opened afterwards.
            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
                jumptoActivity(activity, typeid)
            }

            // Left empty; the reply is handled only in onUiTread.
            override fun onTread(responseStr: String) {}
            // Success path: the screen is started before the dialog is dismissed, the reverse of
            // the failure path. responseStr is ignored, so any reply body leads to navigation.
            override fun onUiTread(responseStr: String) {
                jumptoActivity(activity, typeid)
                dialog!!.dismisLoadingDialog()
            }
        })
    }


    /**
     * Maps a menu id to an Intent and starts it. Most ids have two or three targets chosen by
     * userType. "1111" gets a detail screen carrying Code, while other types get a list screen
     * with a list URL and, in most cases, a detail URL for drilling down. An id matching no branch
     * starts nothing. The method is public, so it can be called without startmyActivity, but
     * userType and Code then hold whatever this instance last cached, or "".
     */
    fun jumptoActivity(activity: Activity, typeID: String) {
        if (typeID == "500010") {//IC卡充值
            val intent = Intent()
            // Example: typeID "500010" with userType "1111" opens ConnectBluetoothActivity with
            // mType "1" and the cached Code. Any other userType opens FlowMeterInfoActivity with
            // mType "3". Both targets get USER_TYPE and name.
            if (userType == "1111") {
                intent.setClass(activity, ConnectBluetoothActivity::class.java)
                intent.putExtra(OnlineRecordActivity.CODE, Code)
                intent.putExtra("mType", "1")
            } else {
                intent.setClass(activity, FlowMeterInfoActivity::class.java)
                intent.putExtra("mType", "3")
            }
            // Extras put after the if/else reach both targets, whichever class was chosen.
            intent.putExtra(FlowMeterInfoActivity.USER_TYPE, userType)
            intent.putExtra("name", "IC卡充值")
            activity.startActivity(intent)
        } else if (typeID == "500020") {//远传充值
                val intent = Intent()
                // mType is put after the branch here, so both targets receive "2", and only the
                // "1111" target receives Code.
                if (userType == "1111") {
                    intent.setClass(activity, RechargeActivity::class.java)
                    intent. putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.setClass(activity, FlowMeterInfoActivity::class.java)
                }
                intent.putExtra("mType", "2")
                intent.putExtra(FlowMeterInfoActivity.USER_TYPE, userType)
                intent.putExtra("name", "远传充值")
                activity.startActivity(intent)
        } else if (typeID == "500030") {//缴费
            val intent = Intent()
            // mType differs per target: "3" for RechargeActivity and "4" for
            // FlowMeterInfoActivity.
            if (userType == "1111") {
                intent.setClass(activity, RechargeActivity::class.java)
                intent.putExtra(OnlineRecordActivity.CODE, Code)
                intent.putExtra("mType", "3")
            } else {
                intent.setClass(activity, FlowMeterInfoActivity::class.java)
                intent.putExtra("mType", "4")
            }
            intent.putExtra(FlowMeterInfoActivity.USER_TYPE, userType)
            intent.putExtra("name", "缴费")
            activity.startActivity(intent)
        } else if (typeID == "13131") {//充值记录
            // Opens the recharge record list with no extras, so this screen does not depend on
            // userType or Code.
            val intent = Intent(activity, RechargeRecordActivity::class.java)
            activity.startActivity(intent)
        } else if (typeID == "501010") {//收费明细报表
            val intent = Intent()
            // The "1111" target gets only the detail-list URL plus Code. The other target gets a
            // list URL, a detail URL and an empty value under the literal key "CODE".
            if (userType == "1111") {
                intent.setClass(activity, SelectICChargeRecordDetailActivity::class.java)
                intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.SelectICChargeDetailListForApp)
                intent.putExtra(OnlineRecordActivity.CODE, Code)
            } else {
                intent.setClass(activity, FlowMeterInfoActivity::class.java)
                intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.SelectICChargeRecord)
                intent.putExtra(SelectICChargeRecordActivity.URL_DETAIL_KEY, WebContant.SelectICChargeDetailListForApp)
                intent.putExtra("CODE", "")
            }
            // mType is sent as an empty string instead of being left out, so getStringExtra on the
            // receiving side returns "" rather than null.
            intent.putExtra("mType", "")
            intent.putExtra("name", "收费明细报表")
            intent.putExtra(SelectICChargeRecordActivity.USER_TYPE, userType)
            activity.startActivity(intent)
        } else if (typeID == "504035") {//卡控信息
            val intent = Intent()
            // For other types the target here is NowMeterActivity with a meter-card list URL. Its
            // detail URL is the one the "1111" target opens directly.
            if (userType == "1111") {
                intent.setClass(activity, CardcontrolDetailActivity::class.java)
                intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.selectCardDataByDetailListForApp)
                intent.putExtra(OnlineRecordActivity.CODE, Code)
            } else {
                intent.setClass(activity, NowMeterActivity::class.java)
                intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.SelectMeterCardDateByUseridForApp)
                intent.putExtra(SelectICChargeRecordActivity.URL_DETAIL_KEY, WebContant.selectCardDataByDetailListForApp)
                intent.putExtra("CODE", "")
            }
            intent.putExtra("mType", "")
            intent.putExtra("name", "卡控信息")
            intent.putExtra(SelectICChargeRecordActivity.USER_TYPE, userType)
            activity.startActivity(intent)
        } else if (typeID == "502080") {//卡控记录
            val intent = Intent()
            // Other types start from the same SelectICChargeRecord list URL as branch 501010 but
            // drill into the card-record detail URL.
            if (userType == "1111") {
                intent.setClass(activity, CardcontrolDetailActivity::class.java)
                intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.SelectCardRecordByDetailListForApp)
                intent.putExtra(OnlineRecordActivity.CODE, Code)
            } else {
                intent.setClass(activity, FlowMeterInfoActivity::class.java)
                intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.SelectICChargeRecord)
                intent.putExtra(SelectICChargeRecordActivity.URL_DETAIL_KEY, WebContant.SelectCardRecordByDetailListForApp)
                intent.putExtra("CODE", "")
            }
            intent.putExtra("mType", "")
            intent.putExtra("name", "卡控记录")
            intent.putExtra(SelectICChargeRecordActivity.USER_TYPE, userType)
            activity.startActivity(intent)
        } else if (typeID == "501020") {//交易记录
                val intent = Intent()
                // Same two-level pattern: the selectReportICCharge list leads to the detail URL
                // that "1111" users open directly.
                if (userType == "1111") {
                    intent.setClass(activity, SelectReportICChargeDetailActivity::class.java)
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.selectAppReportICChargeDetailListForApp)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.setClass(activity, FlowMeterInfoActivity::class.java)
                    intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.selectReportICCharge)
                    intent.putExtra(SelectICChargeRecordActivity.URL_DETAIL_KEY, WebContant.selectAppReportICChargeDetailListForApp)
                    intent.putExtra("CODE", "")
                }
                intent.putExtra("mType", "")
                intent.putExtra("name", "交易记录")
                intent.putExtra(SelectICChargeRecordActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "501030") {//收费日报表
                val intent = Intent()
                // The day, month and year reports (501030, 501040, 501050) use one report URL and
                // differ only in OPTYPE: "1", "2" or "3" respectively.
                if (userType == "1111") {
                    intent.setClass(activity, SelectICChargeDMYDetialActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.setClass(activity, SelectICChargeDMYActivity::class.java)
                }
                intent.putExtra(SelectICChargeDMYActivity.URL_KEY, WebContant.Selecticchargedmyreport)
                intent.putExtra(SelectICChargeDMYActivity.OPTYPE, "1")
                intent.putExtra(SelectICChargeRecordActivity.USER_TYPE, userType)
                intent.putExtra("name", "收费日报表")
                activity.startActivity(intent)
        } else if (typeID == "501040") {//收费月报表
                val intent = Intent()
                if (userType == "1111") {
                    intent.setClass(activity, SelectICChargeDMYDetialActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.setClass(activity, SelectICChargeDMYActivity::class.java)
                }
                intent.putExtra(SelectICChargeRecordActivity.URL_KEY, WebContant.Selecticchargedmyreport)
                // OPTYPE "2" is what separates this report from the day and year reports.
                intent.putExtra(SelectICChargeDMYActivity.OPTYPE, "2")
                intent.putExtra(SelectICChargeRecordActivity.USER_TYPE, userType)
                intent.putExtra("name", "收费月报表")
                activity.startActivity(intent)
        } else if (typeID == "501050") {//收费年报表
                val intent = Intent()
                if (userType == "1111") {
                    intent.setClass(activity, SelectICChargeDMYDetialActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.setClass(activity, SelectICChargeDMYActivity::class.java)
                }
                intent.putExtra(SelectICChargeDMYActivity.URL_KEY, WebContant.Selecticchargedmyreport)
                intent.putExtra(SelectICChargeDMYActivity.OPTYPE, "3")
                intent.putExtra(SelectICChargeRecordActivity.USER_TYPE, userType)
                intent.putExtra("name", "收费年报表")
                activity.startActivity(intent)
        } else if (typeID == "502010") {//远传时报表
                var intent = Intent()
                // The first Intent is replaced in every branch, so it is never started. "1111"
                // opens OnlineDataActivity with Code and the hourly detail URL under both URL_KEY
                // and URL_DATA_KEY. Every other type, "2222" included, opens OnlineRecordActivity
                // with a meter list URL, an hourly data URL and a detail URL.
                if (userType == "1111") {
                    intent = Intent(activity, OnlineDataActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectUseHourByDetaiListForApp)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.SelectUseHourByDetaiListForApp)
                    intent.putExtra(OnlineRecordDetailActivity.METER_NAME, "远传时报表详情")
                } else if (userType == "2222") {
                    intent = Intent(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectUseHourByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseHourByDetail)
                    intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, "")
                } else {
                    intent = Intent(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectUseHourByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseHourByDetail)
                    intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, "")
                }
                // NAME "1" is put for every target of the hour, day, month and year reports.
                intent.putExtra(OnlineDataActivity.NAME, "1")
                intent.putExtra("name", "远传时报表")
                intent.putExtra(RemoteOperationActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "502020") {//远传日报表
                var intent = Intent()
                // Same layout as the hourly report but with the Day URLs. Here the "1111" target
                // also receives a URL_DETAIL_KEY.
                if (userType == "1111") {
                    intent = Intent(activity, OnlineDataActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectUseDayByDetaiListForApp)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.SelectUseDayByDetaiListForApp)
                    intent.putExtra(OnlineRecordDetailActivity.METER_NAME, "远传日报表详情")
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseDayByDetail)
                } else if (userType == "2222") {
                    intent = Intent(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectUseDayByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseDayByDetail)
                    intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, "")
                } else {
                    intent = Intent(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectUseDayByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseDayByDetail)
                    intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, "")
                }
                intent.putExtra(OnlineDataActivity.NAME, "1")
                intent.putExtra(RemoteOperationActivity.USER_TYPE, userType)
                intent.putExtra("name", "远传日报表")
                activity.startActivity(intent)
        } else if (typeID == "502030") {//远传月报表
                var intent = Intent()
                // Month report: same as the day report except for the Month URLs and no
                // URL_DETAIL_KEY on the "1111" target.
                if (userType == "1111") {
                    intent = Intent(activity, OnlineDataActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectUseMonthByDetaiListForApp)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.SelectUseMonthByDetaiListForApp)
                    intent.putExtra(OnlineRecordDetailActivity.METER_NAME, "远传月报表详情")
                } else if (userType == "2222") {
                    intent = Intent(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectUseMonthByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseMonthByDetail)
                    intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, "")
                } else {
                    intent = Intent(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectUseMonthByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseMonthByDetail)
                    intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, "")
                }
                intent.putExtra(OnlineDataActivity.NAME, "1")
                intent.putExtra("name", "远传月报表")
                intent.putExtra(RemoteOperationActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "502040") {//远传年报表
                var intent = Intent()
                // Year report: the "1111" target receives URL_DETAIL_KEY as in the day report,
                // using the Year URLs.
                if (userType == "1111") {
                    intent = Intent(activity, OnlineDataActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                    intent.putExtra(OnlineRecordDetailActivity.METER_NAME, "远传年报表详情")
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectUseYearByDetaiListForApp)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.SelectUseYearByDetaiListForApp)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseYearByDetail)
                } else if (userType == "2222") {
                    intent = Intent(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectUseYearByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseYearByDetail)
                    intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, "")
                } else {
                    intent = Intent(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectUseYearByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectUseYearByDetail)
                    intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, "")
                }
                intent.putExtra(OnlineDataActivity.NAME, "1")
                intent.putExtra("name", "远传年报表")
                intent.putExtra(RemoteOperationActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "503010") {//操作记录
                var intent = Intent()
                // RemoteRecordActivity receives Code under its own CODE key. The other targets get
                // the recharge-record list URL, and all three get the recharge detail URL. No name
                // extra is set on this branch.
                if (userType == "1111") {
                    intent = Intent(activity, RemoteRecordActivity::class.java)
                    intent.putExtra(RemoteRecordActivity.CODE, Code)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.AppRechargeRecordDetailListForApp)
                } else if (userType == "2222") {
                    intent = Intent(activity, RemoteOperationActivity::class.java)
                    intent.putExtra(RemoteOperationActivity.URL_KEY, WebContant.appRechargeRecord)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.AppRechargeRecordDetailListForApp)
                } else {
                    intent = Intent(activity, RemoteOperationActivity::class.java)
                    intent.putExtra(RemoteOperationActivity.URL_KEY, WebContant.appRechargeRecord)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.AppRechargeRecordDetailListForApp)
                }
                intent.putExtra(RemoteOperationActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "503020") {//报警记录
                val intent = Intent()
                // "1111" opens the alarm detail screen with Code and no URL. Others open the list
                // screen with an alarm-query URL.
                if (userType == "1111") {
                    intent.setClass(activity, AlarmRecordDetailActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.setClass(activity, AlarmRecordActivity::class.java)
                    intent.putExtra(AlarmRecordActivity.URL_KEY, WebContant.SelectAlarmInfoByCondition)
                }
                intent.putExtra(AlarmRecordActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "503030") {//系统信息
                // This screen is given only the user type.
                val intent = Intent(activity, SystemInfoActivity::class.java)
                intent.putExtra(AlarmRecordActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "504010") {//在线仪表
                val intent = Intent()
                // No URL is passed on either path, so the target screens choose their own.
                if (userType == "1111") {
                    intent.setClass(activity, OnlineMeterDetailActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.setClass(activity, OnlineMeterActivity::class.java)
                }
                intent.putExtra(OnlineMeterActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "500402") {//仪表系数
                val intent = Intent()
                // "1111" opens OnlineDataActivity with the detail URL as its data URL. Other types
                // open OnlineRecordActivity with a meter list, a per-meter data URL and a detail
                // URL.
                if (userType == "1111") {
                    intent.setClass(activity, OnlineDataActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectDataDetailByMeteridForApp)
                    intent.putExtra(OnlineRecordDetailActivity.METER_NAME, "仪表系数详情")
                } else if (userType == "2222") {
                    intent.setClass(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectByDetail)
                } else {
                    intent.setClass(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUserid)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectByMeterid)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY, WebContant.SelectByDetail)
                    intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, "")
                }
                // In the last branch USER_TYPE was first set to "". This put uses the same key and
                // replaces it, so every target receives the cached userType.
                intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "504020") {//当前仪表系数
                val intent = Intent()
                // "1111" gets only the detail URL, under URL_KEY. Others get a list URL looked up
                // by user id, plus that same detail URL as URL_DETAIL_KEY. Putting "CODE" before
                // setClass makes no difference, since setClass changes only the component.
                if (userType == "1111") {
                    intent.setClass(activity, NowMeterDetailActivity::class.java)
                    intent.putExtra(NowMeterActivity.URL_KEY, WebContant.selectMeterParamDetailListForApp)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.putExtra("CODE", "")
                    intent.setClass(activity, NowMeterActivity::class.java)
                    intent.putExtra(NowMeterActivity.URL_KEY, WebContant.SelectMeterParamListByUseridForApp)
                    intent.putExtra(NowMeterActivity.URL_DETAIL_KEY, WebContant.selectMeterParamDetailListForApp)
                }
                intent.putExtra("mType", "")
                intent.putExtra("name", "当前仪表系数")
                intent.putExtra(NowMeterActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "504030") {//当前仪表状态
                val intent = Intent()
                // Same pattern as 504020, using the in-state list and detail URLs.
                if (userType == "1111") {
                    intent.setClass(activity, NowMeterDetailActivity::class.java)
                    intent.putExtra(NowMeterActivity.URL_KEY, WebContant.selectReportInStateListForApp)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.putExtra("CODE", "")
                    intent.setClass(activity, NowMeterActivity::class.java)
                    intent.putExtra(NowMeterActivity.URL_KEY, WebContant.SelectMeterInStateByUseridForApp)
                    intent.putExtra(NowMeterActivity.URL_DETAIL_KEY, WebContant.selectReportInStateListForApp)
                }
                intent.putExtra("mType", "")
                intent.putExtra("name", "当前仪表状态")
                intent.putExtra(NowMeterActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "502060") {//每日仪表系数
                val intent = Intent()
                // For other types the target is FlowMeterInfoActivity listing SelectDayMeterData,
                // with the daily detail URL for drill-down.
                if (userType == "1111") {
                    intent.setClass(activity, NowMeterDetailActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                    intent.putExtra(NowMeterActivity.URL_KEY, WebContant.SelectDayMeterDataDetailListForApp)
                } else {
                    intent.setClass(activity, FlowMeterInfoActivity::class.java)
                    intent.putExtra(NowMeterActivity.URL_KEY, WebContant.SelectDayMeterData)
                    intent.putExtra(NowMeterActivity.URL_DETAIL_KEY, WebContant.SelectDayMeterDataDetailListForApp)
                }
                intent.putExtra("mType", "")
                intent.putExtra("name", "每日仪表系数")
                intent.putExtra(NowMeterActivity.USER_TYPE, userType)
                activity.startActivity(intent)
        } else if (typeID == "502070") {//每日仪表状态
                val intent = Intent()
                // Shares the SelectDayMeterData list URL with 502060. Only the detail URL and the
                // name differ.
                if (userType == "1111") {
                    intent.setClass(activity, NowMeterDetailActivity::class.java)
                    intent.putExtra(NowMeterActivity.URL_KEY, WebContant.selectReportAlarmDayListForApp)
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                } else {
                    intent.setClass(activity, FlowMeterInfoActivity::class.java)
                    intent.putExtra(NowMeterActivity.URL_KEY, WebContant.SelectDayMeterData)
                    intent.putExtra(NowMeterActivity.URL_DETAIL_KEY, WebContant.selectReportAlarmDayListForApp)
                }
                intent.putExtra(NowMeterActivity.USER_TYPE, userType)
                intent.putExtra("name", "每日仪表状态")
                intent.putExtra("mType", "")
                activity.startActivity(intent)
        } else if (typeID == "502050") {//实时数据
                val intent = Intent()
                // Code goes under OnlineRecordDetailActivity.CODE here, not
                // OnlineRecordActivity.CODE as in the other branches. The list screen for other
                // types gets no detail URL.
                if (userType == "1111") {
                    intent.setClass(activity, OnlineDataActivity::class.java)
                    intent.putExtra(OnlineRecordDetailActivity.CODE, Code)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectDataListByMeterIdForApp)
                    intent.putExtra(OnlineRecordDetailActivity.METER_NAME, "实时记录详情")
                } else if (userType == "2222") {
                    intent.setClass(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUseridForApp)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectDataByMeterid)
                } else {
                    intent.setClass(activity, OnlineRecordActivity::class.java)
                    intent.putExtra(OnlineRecordActivity.URL_KEY, WebContant.SelectMeterByUseridForApp)
                    intent.putExtra(OnlineRecordActivity.URL_DATA_KEY, WebContant.selectDataByMeterid)
                }
                intent.putExtra(OnlineRecordDetailActivity.USER_TYPE, userType)
                intent.putExtra("name", "实时数据")
                intent.putExtra("mType", "")
                activity.startActivity(intent)
        } else if (typeID == "505010") {
                val intent = Intent()
                // The ids 505010 to 505040 open the same screen and are told apart only by
                // TABLEID, which carries the id itself. Adding another such id needs its own
                // branch, because no range check is done.
                intent.setClass(activity, AllDetailActivity::class.java)
                intent.putExtra(AllDetailActivity.TABLEID, typeID)
                activity.startActivity(intent)
        } else if (typeID == "505020") {
                val intent = Intent()
                intent.setClass(activity, AllDetailActivity::class.java)
                intent.putExtra(AllDetailActivity.TABLEID, typeID)
                activity.startActivity(intent)
        } else if (typeID == "505030") {
                val intent = Intent()
                intent.setClass(activity, AllDetailActivity::class.java)
                intent.putExtra(AllDetailActivity.TABLEID, typeID)
                activity.startActivity(intent)
        } else if (typeID == "505040") {
                val intent = Intent()
                intent.setClass(activity, AllDetailActivity::class.java)
                intent.putExtra(AllDetailActivity.TABLEID, typeID)
                activity.startActivity(intent)
        } else if (typeID == "504040") {//仪表位置
            // No Activity is started here; the work is handed to checkmap on MainActivity.insert.
            MainActivity.insert.checkmap()

        } else if (typeID == "506010") {
            // 506010 and 506020 open screens with no extras and ignore userType.
            val intent = Intent(activity, SelectionGuideActivity::class.java)
            activity.startActivity(intent)
        } else if (typeID == "506020") {
            val intent = Intent(activity, GetDynamicPasswordActivity::class.java)
            activity.startActivity(intent)
        }
    }


    /**
     * Returns the cached user type, reading the preference only while the field is empty. An empty
     * stored value is therefore re-read on every call. getString returns the "" default when the
     * key is absent, and mShare must already be set.
     */
    fun getUserTypeString(): String {
        if (userType.isEmpty()) {
            userType = mShare!!.getString(AppConfig.USERTYPE, "")!!
        }
        return userType
    }
    /**
     * Same lazy read as getUserTypeString, for AppConfig.CODE.
     */
    fun getCoDeString(): String {
        if (Code.isEmpty()) {
            Code = mShare!!.getString(AppConfig.CODE, "")!!
        }
        return Code
    }
    /**
     * Same lazy read, for AppConfig.customerCODE.
     */
    fun getcustomerCoDeString(): String {
        if (customerCode.isEmpty()) {
            customerCode = mShare!!.getString(AppConfig.customerCODE, "")!!
        }
        return customerCode
    }
    /**
     * Same lazy read, for AppConfig.areaCODE.
     */
    fun getareaCoDeString(): String {
        if (areaCode.isEmpty()) {
            areaCode = mShare!!.getString(AppConfig.areaCODE, "")!!
        }
        return areaCode
    }
    /**
     * Same lazy read, for AppConfig.gprsCODE.
     */
    fun getgprsCoDeString(): String {
        if (gprsCode.isEmpty()) {
            gprsCode = mShare!!.getString(AppConfig.gprsCODE, "")!!
        }
        return gprsCode
    }

}
