package com.jallarix.Activity

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.ixreno.pos.sdk.blereader.BLEReader
import com.ixreno.pos.sdk.blereader.IBLEReader_Callback
import com.ixreno.pos.sdk.blereader.WDBluetoothDevice
import com.ixreno.pos.sdk.utils.PosUtils
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.R
import com.jallarix.util.UserInfo
import java.lang.ref.WeakReference

// This file shows part of the class ConnectBluetoothActivity: its Bluetooth reader callbacks,
// the message handler that holds the activity weakly, and the static fields kept in the companion.
// Members used here but declared in other parts of the class:
//   internal val myhandler: Handler?
//   val TAG: String
//   internal var g_ota_pernext: Int
//   internal var g_ota_timenext: Int
//   private fun updateMenu()
//   private fun showProgressBar_BLEScan(state: Boolean)
//   internal val MSG_SHOW_STATUS: Int
//   internal val MSG_SHOW_RECV: Int
//   internal val MSG_SHOW_SEND: Int
//   internal val MSG_SHOW_OTA_STATUS: Int
//   internal val MSG_SHOW_OTA_TIMES: Int
//   internal val MSG_SHOW_PROCESSING_BAR: Int
//   internal val MSG_SHOW_VIBRATOR: Int
//   internal val MSG_ACTION_STOP_SCAN: Int
//   internal val MSG_ACTION_ENABLE_ALL_BUTTON: Int
//   internal val MSG_ACTION_ENABLE_BUTTON: Int
//   internal val MSG_ACTION_ENABLE_LISTVIEW: Int
//   internal val MSG_ACTION_AUTO_TEST: Int
//   internal val MSG_SET_TEXT: Int
//   internal val MSG_APPEND_TEXT: Int
//   internal val MSG_ICTYPE: Int
//   private fun enableAllButton()
//   private fun enableAllButton_async()
//   private fun ICTYPE()
//   private fun enableButton_async(btn: Button, state: Boolean)
//   private fun enableListView_async(lv: ListView, state: Boolean)
//   private fun updateOTAStatus_async(data: String)
//   private fun updateOTATimes_async(data: String)
//   private fun updateStatusBar_async(data: String)
//   private fun updateProcessBar_async(data: Int)
//   private fun ShowVibrator_async(status: Byte)
//   private fun updateDeviceList(list: List<WDBluetoothDevice>)
class ConnectBluetoothActivity : BaseActivity() {

    private var handler: NoLeakHandler? = null

    /**
     * This handler receives the messages posted by the *_async helpers, so all view updates happen
     * on the thread that owns this handler's looper.
     */
    private inner class NoLeakHandler internal constructor(activity: ConnectBluetoothActivity) : Handler() {
        private val weakReference: WeakReference<ConnectBluetoothActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity: ConnectBluetoothActivity? = weakReference.get()
            // Messages are ignored once the activity has been collected
            if (activity != null) {
                when {
                    msg.what == MSG_SHOW_STATUS -> findViewById<Button>(
                            R.id.bt_onpen).setText(msg.obj as String)
                    msg.what == MSG_SHOW_RECV -> findViewById<TextView>(
                            R.id.rv_data_recv).text = msg.obj as String
                    msg.what == MSG_SHOW_SEND -> findViewById<EditText>(
                            R.id.tv_data_send).setText(msg.obj as String)
                    msg.what == MSG_SHOW_OTA_STATUS -> findViewById<TextView>(
                            R.id.tv_ota_status).text = msg.obj as String
                    msg.what == MSG_SHOW_OTA_TIMES -> findViewById<TextView>(
                            R.id.tv_ota_time).text = msg.obj as String
                    msg.what == MSG_SHOW_PROCESSING_BAR -> findViewById<ProgressBar>(
                            R.id.pb_ota).progress = msg.arg1
                    msg.what == MSG_SHOW_VIBRATOR -> {
                        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        val pattern = longArrayOf(1000, 1000, 2000, 100)
                        // The pattern is 1000 ms off, 1000 ms on, 2000 ms off, 100 ms on. A repeat
                        // index of -1 plays it once.
                        vibrator.vibrate(pattern, -1)
                    }
                    msg.what == MSG_ACTION_STOP_SCAN -> {
                        BLEReader.getInstance().stopLeScan()
                        updateMenu()
                    }
                    msg.what == MSG_ACTION_ENABLE_ALL_BUTTON -> enableAllButton()
                    msg.what == MSG_ACTION_ENABLE_BUTTON -> {
                        val btn = msg.obj as Button
                        // Any nonzero arg1 enables the button, and 0 disables it.
                        btn.isEnabled = msg.arg1 != 0
                    }
                    msg.what == MSG_ACTION_ENABLE_LISTVIEW -> {
                        val lv = msg.obj as ListView
                        // GONE also frees the list's layout space, unlike INVISIBLE.
                        lv.visibility = if (msg.arg1 == 0) View.GONE else View.VISIBLE
                    }
                    msg.what == MSG_ACTION_AUTO_TEST -> {
                        val b: Button
                        b = findViewById(R.id.btn_test)
                        b.performClick()
                    }
                    msg.what == MSG_SET_TEXT -> {
                        val tmp: TextView
                        tmp = findViewById(R.id.rv_data_recv)
                        // This replaces the received text. MSG_APPEND_TEXT adds to it instead.
                        tmp.text = msg.obj as String
                    }
                    msg.what == MSG_APPEND_TEXT -> {
                        val tmp: TextView
                        tmp = findViewById(R.id.rv_data_recv)
                        tmp.append(msg.obj as String)
                    }
                    msg.what == MSG_ICTYPE -> {
                    }
                }
            }
        }
    }

    private var isjump: Boolean? = null

    /**
     * These callbacks are invoked by BLEReader. UI changes here go through the *_async helpers or
     * the handler rather than touching views directly.
     */
    inner class BLEReader_Callback : IBLEReader_Callback {
        override fun onLeScan(lists: List<WDBluetoothDevice>) {
            updateDeviceList(lists)
        }

        override fun onConnectGatt(status: Int, data: Any) {
            when (status) {
                0 -> {
                    // The device name is kept on the application object, so it outlives this
                    // activity. Status 1 clears it back to "".
                    CnmApplication.application!!.devicename = data as String
                    updateStatusBar_async(data.toString())
                    enableAllButton_async()
                    showProgressBar_BLEScan(false)
                    // isjump starts as null, and null == false is false, so this one-time step
                    // runs only after isjump has been set to false. Setting it to true here keeps
                    // later reconnects from repeating it.
                    if (isjump == false) {
                        myhandler!!.sendEmptyMessage(1)
                        ICTYPE()
                        isjump = true
                    }

                }
                1 -> {
                    updateStatusBar_async("disconnected")
                    enableAllButton_async()
                    showProgressBar_BLEScan(false)
                    // Clearing the name marks that no device is connected for code that reads it
                    // elsewhere.
                    CnmApplication.application!!.devicename = ""
                }
                2 -> updateStatusBar_async("连接蓝牙")
            }
        }

        override fun onServicesDiscovered(status: Int, data: Any) {
            if (status == 30) {
                if (data as Boolean) {
                    // The MAC address is stored only after service discovery reports success.
                    val macAddress: String = BLEReader.getInstance().deviceMacAddress
                    UserInfo.saveUserInfo(this@ConnectBluetoothActivity,
                            UserInfo.KEY_MAC_ADDRESS, macAddress)
                    if (CnmApplication.application!!.g_factory_mode) {
                        enableButton_async(findViewById(R.id.btn_test), true)
                        // In factory mode, a test run is started automatically one second after
                        // discovery. The delayed message goes through the weak handler, so it is
                        // dropped if the activity is gone by then.
                        val msg: Message = handler!!.obtainMessage(MSG_ACTION_AUTO_TEST)
                        handler!!.sendMessageDelayed(msg, 1000)
                    } else {
                        enableButton_async(findViewById(R.id.btn_send), true)
                        enableButton_async(findViewById(R.id.btn_ota), true)
                        enableButton_async(findViewById(R.id.btn_test), true)
                    }
                } else {
                    // A failed discovery disables all three actions until a later discovery
                    // succeeds.
                    enableButton_async(findViewById(R.id.btn_send), false)
                    enableButton_async(findViewById(R.id.btn_ota), false)
                    enableButton_async(findViewById(R.id.btn_test), false)
                }
            }
        }

        override fun onCharacteristicChanged(status: Int, data: Any) {
            if (status == 20) {
                if (!CnmApplication.application!!.g_factory_mode) {
                    // In factory mode, received data is not kept. Otherwise each notification is
                    // appended to the shared dataString in arrival order, so the string keeps
                    // growing until something else clears it.
                    val rcvStr = PosUtils.bcdToString(data as ByteArray)
                    CnmApplication.application!!.dataString =
                            CnmApplication.application!!.dataString + rcvStr
                }
            }
        }

        override fun onOTA(status: Int, data: Any) {
            when (status) {
                1 -> updateOTAStatus_async("请稍等，擦除空间中...")
                20 -> {
                    val str = "OTA完成, 复位设备中"
                    updateOTAStatus_async(str)
                    enableListView_async(findViewById(R.id.f_name), true)
                    ShowVibrator_async(0.toByte())
                    enableAllButton_async()
                }
                21 -> {
                    val str1 = "24K OTA完成, 复位设备中"
                    updateOTAStatus_async(str1)
                    enableListView_async(findViewById(R.id.f_name), true)
                    ShowVibrator_async(0.toByte())
                    enableAllButton_async()
                }
                2 -> {
                    val oi = data as IntArray
                    // Multiplying before dividing keeps integer precision. For example, oi = [512,
                    // 2048] gives 51200 / 2048 = 25.
                    val per = oi[0] * 100 / oi[1]
                    // Progress only moves forward. A report at or below the last shown percentage
                    // is dropped, so the text and bar change at most once per whole percent.
                    if (g_ota_pernext < per) {
                        g_ota_pernext = per
                        updateOTAStatus_async(per.toString() + "%")
                        updateProcessBar_async(per)
                    }
                }
                3 -> {
                    val time = data as Long
                    // Milliseconds are truncated to whole seconds, so 2500 becomes 2.
                    val secs = (time / 1000).toInt()
                    // As with the percentage, the elapsed time is only shown when it reaches a new
                    // whole second.
                    if (g_ota_timenext < secs) {
                        g_ota_timenext = secs
                        updateOTATimes_async("$secs s")
                    }
                }
                10 -> {
                    updateOTAStatus_async("OTA失败, 请重新OTA ($data)")
                    enableListView_async(findViewById(R.id.f_name), true)
                    enableAllButton_async()
                }
                11 -> {
                    updateOTAStatus_async("24K OTA失败, 请重新OTA ($data)")
                    enableListView_async(findViewById(R.id.f_name), true)
                    enableAllButton_async()
                }
                12 -> {
                    updateOTAStatus_async("OTA失败 请重新OTA!  设备已断开 ($data)")
                    enableListView_async(findViewById(R.id.f_name), true)
                    enableAllButton_async()
                }
                13 -> {
                    updateOTAStatus_async("通讯超时, 请重新OTA ($data)")
                    enableListView_async(findViewById(R.id.f_name), true)
                    enableAllButton_async()
                }
            }
        }


        override fun onChangeBLEParameter(): Int {
            Log.d(TAG, "Mobile Model=" + Build.MODEL)
            var ibretVal = 0
            // Only this phone model gets a different BLE parameter
            if (Build.MODEL == "SM-C9000")
            {
                // The value from setBLEParameter is handed back to the reader. Every other model
                // returns 0.
                ibretVal = BLEReader.getInstance().setBLEParameter(2)
            }
            return ibretVal
        }

        override fun onReadRemoteRssi(rssi: Int) {
            Log.d(TAG, "rssi=$rssi")
        }

    }

    /**
     * Companion fields are static, so they are shared by every instance of the activity and
     * survive its recreation.
     */
    companion object {
        var BLUE_CODE = 200
        var insert: ConnectBluetoothActivity? = null
        var USER_TYPE = "USER_TYPE"
    }


}
