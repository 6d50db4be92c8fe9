package com.jallarix.Activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import com.ixreno.pos.sdk.blereader.BLEReader
import com.ixreno.pos.sdk.blereader.WDBluetoothDevice
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BLEAdapter
import com.jallarix.dialog.DialogDoubleBtn
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import okhttp3.Call
import java.io.IOException

class ConnectBluetoothActivity : BaseActivity() {

    companion object {
        var BLUE_CODE = 0
        var USER_TYPE: String = ""
        var insert: ConnectBluetoothActivity? = null
    }

    private var bleAdapter: BLEAdapter? = null

    var dialog: WindowUiProxy? = null
        private set
    private var handler: NoLeakHandler? = null

    var MeterID: String = ""

    /**
     * These values are the handler's message codes and must stay distinct from each other.
     */
    internal val MSG_SHOW_STATUS = 0
    internal val MSG_SHOW_RECV = 1
    internal val MSG_SHOW_SEND = 2
    internal val MSG_SHOW_OTA_STATUS = 3
    internal val MSG_SHOW_OTA_TIMES = 4
    internal val MSG_SHOW_PROCESSING_BAR = 5
    internal val MSG_SHOW_VIBRATOR = 6
    internal val MSG_ACTION_STOP_SCAN = 7
    internal val MSG_ACTION_ENABLE_ALL_BUTTON = 8
    internal val MSG_ACTION_ENABLE_BUTTON = 9
    internal val MSG_ACTION_ENABLE_LISTVIEW = 10
    internal val MSG_ACTION_AUTO_TEST = 11
    internal val MSG_SET_TEXT = 12
    internal val MSG_APPEND_TEXT = 13
    internal val MSG_ICTYPE = 14

    private var dialoggps: android.app.AlertDialog.Builder? = null
    private var dialogDoubleBtn: DialogDoubleBtn? = null
    private val GPS_REQUEST_CODE = 0


     fun getdata() {
        dialog!!.showingDilog("加载中")
        if (MeterID == "") {
            return
        }
        val map: MutableMap<String, String> =
            HashMap()
        map["userId"] = mUserId
        map["meterId"] = MeterID
        val datetime = TimeUtil.getTime2()
        map["dataTime"] = datetime
        // The MAC covers meterId followed by userId, keyed with the same datetime that is sent as
        // dataTime. Both must match the values placed in the map.
        val jniData = MeterID + mUserId
        val macdata = JNITest.getMacByAppKey(
            jniData,
            datetime,
            CnmApplication.application!!.getuserKey()
        )
        map["dataMac"] = macdata
        val url: String = WebContant.selectRemainMoneyByMeterId
        var result: String? = String()

        var entity: List<FlowMeterInfoEntity> = ArrayList<FlowMeterInfoEntity>()

        OkHttpUtils.request(this, WebContant.METER_WSDL, url, map, object : RequestCallback {

            // The parsed list reaches onUiTread only through the captured entity variable. If the
            // response has no <jsonList>, it stays empty and onUiTread only dismisses the dialog.
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    var head = "<jsonList>"
                    var tail = "</jsonList>"
                    // Takes the text between the last "<jsonList>" and the first "</jsonList>";
                    // for "x<jsonList>[{..}]</jsonList>" that is "[{..}]". It assumes the response
                    // holds exactly one such pair.
                    var json = responseStr.substring(responseStr.lastIndexOf(head) + head.length, responseStr.indexOf(tail))
                    entity = JsonParserList().FlowMeterinfo(json)
                }
            }

            override fun onUiTread(responseStr: String) {
                dialog!!.dismisLoadingDialog()
                // Only the first returned record is used; any extra records are ignored.
                if (entity.size != 0) {
                    meterName = entity[0].meterName
                    saleWay = entity[0].saleWay
                    iCType = entity[0].iCType
                    remainMoney = entity[0].remainMoney
                    gasPrice = entity[0].gasPrice
                    userAddr = entity[0].userAddr
                    meterNo = entity[0].meterNo
                    userName = entity[0].userName
                    // When otherSystemCharge is "2", the dialog is shown but sendData still runs
                    // right after it.
                    if (entity[0].otherSystemCharge == "2") {
                        createfalsedialog()
                    }
                    sendData()
                }
            }


            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
            }

        })
    }


    /**
     * Enables the "Scan" button and sets the other buttons by the connection state and factory mode.
     */
    private fun enableAllButton() {
        (findViewById<View?>(R.id.btn_scan) as Button).isEnabled = true
        // Send, OTA and test are usable only while the BLE service is connected. In factory mode
        // only the test button is switched on.
        if (BLEReader.getInstance().isServiceConnected) {
            if (CnmApplication.application!!.g_factory_mode) {
                (findViewById<View?>(R.id.btn_test) as Button).isEnabled = true
            } else {
                (findViewById<View?>(R.id.btn_send) as Button).isEnabled = true
                (findViewById<View?>(R.id.btn_ota) as Button).isEnabled = true
                (findViewById<View?>(R.id.btn_test) as Button).isEnabled = true
            }
        } else {
            (findViewById<View?>(R.id.btn_send) as Button).isEnabled = false
            (findViewById<View?>(R.id.btn_ota) as Button).isEnabled = false
            (findViewById<View?>(R.id.btn_test) as Button).isEnabled = false
        }
    }


    /**
     * Posts MSG_ACTION_ENABLE_ALL_BUTTON to the handler.
     */
    private fun enableAllButton_async() {
        handler!!.sendEmptyMessage(MSG_ACTION_ENABLE_ALL_BUTTON)
    }


    /**
     * Posts MSG_ICTYPE to the handler.
     */
    private fun ICTYPE() {
        handler!!.sendEmptyMessage(MSG_ICTYPE)
    }

    private fun enableButton_async(btn: Button, enable: Boolean) {
        val msg = handler!!.obtainMessage(MSG_ACTION_ENABLE_BUTTON)
        msg.obj = btn
        // arg1 carries the flag as 1 for enable and 0 for disable, and the handler reads it back
        // from there.
        msg.arg1 = if (!enable) 0 else 1
        handler!!.sendMessage(msg)
    }

    private fun enableListView_async(lv: ListView, enable: Boolean) {
        val msg = handler!!.obtainMessage(MSG_ACTION_ENABLE_LISTVIEW)
        msg.obj = lv
        msg.arg1 = if (!enable) 0 else 1
        handler!!.sendMessage(msg)
    }


    private fun updateOTAStatus_async(data: String?) {
        val msg = handler!!.obtainMessage(MSG_SHOW_OTA_STATUS)
        msg.obj = data
        handler!!.sendMessage(msg)
    }

    private fun updateOTATimes_async(data: String?) {
        val msg = handler!!.obtainMessage(MSG_SHOW_OTA_TIMES)
        msg.obj = data
        handler!!.sendMessage(msg)
    }

    private fun updateStatusBar_async(data: String?) {
        val msg = handler!!.obtainMessage(MSG_SHOW_STATUS)
        msg.obj = data
        handler!!.sendMessage(msg)
    }

    private fun updateProcessBar_async(data: Int) {
        val msg = handler!!.obtainMessage(MSG_SHOW_PROCESSING_BAR)
        msg.arg1 = data
        handler!!.sendMessage(msg)
    }

    private fun ShowVibrator_async(status: Byte?) {
        val msg = handler!!.obtainMessage(MSG_SHOW_VIBRATOR)
        msg.obj = status
        handler!!.sendMessage(msg)
    }


    /**
     * A null list clears the adapter. A non-null list is not read; the adapter is refilled from
     * BLEReader's deviceLists instead. The work runs on the UI thread because the adapter backs a
     * visible ListView.
     */
    private fun updateDeviceList(list: List<WDBluetoothDevice?>?) {
        runOnUiThread {
            if (list == null) {
                bleAdapter!!.clear()
            } else {
                bleAdapter!!.addDevice(BLEReader.getInstance().deviceLists)
            }
            bleAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            // An empty grantResults means the request was interrupted, so it is treated as a
            // denial. Only the first permission in the request is checked.
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this,
                    "未开启定位权限，请手动到设置去开去权限",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager =
            context.getSystemService(LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Either provider counts as enabled, whereas checkGpsIsOpen accepts only the GPS provider.
        return gps || network
    }

    fun getDialoggps(): android.app.AlertDialog.Builder? {
        return dialoggps
    }

    fun setDialoggps(dialoggps: android.app.AlertDialog.Builder?) {
        this.dialoggps = dialoggps
    }

    fun getDialogDoubleBtn(): DialogDoubleBtn? {
        return dialogDoubleBtn
    }

    fun setDialogDoubleBtn(dialogDoubleBtn: DialogDoubleBtn?) {
        this.dialogDoubleBtn = dialogDoubleBtn
    }

    private fun openGPSSEtting() {
        // The prompt appears whenever the GPS provider is off, even if network location is on.
        if (!checkGpsIsOpen()) {
            var callback: DialogDoubleBtn.DialogClickLisetener?
            callback = object : DialogDoubleBtn.DialogClickLisetener{
                override fun DialogClick(`object`: Any) {
                    val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS) // 设置完成后返回到原来的界面
                    // The user's return from the settings screen arrives in onActivityResult under
                    // GPS_REQUEST_CODE.
                    startActivityForResult(intent, GPS_REQUEST_CODE)
                }
            }
            dialogDoubleBtn = DialogDoubleBtn(this, callback, "前往打开GPS")
            dialogDoubleBtn!!.setConfirm("前往")
            dialogDoubleBtn!!.show(this)
        }
    }

    private fun checkGpsIsOpen(): Boolean {
        val locationManager = this
            .getSystemService(LOCATION_SERVICE) as LocationManager
        return  locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
}
