/*
 * Runs the online meter-reading screen. It loads a meter's account data from a web service, lets
 * the operator scan for and connect to a Bluetooth card reader, and then reads and writes the
 * meter's IC card. Reader commands go out by two paths. SendData uses the BLEReader singleton,
 * whose replies are appended to CnmApplication's dataString by BLEReader_Callback. sendCmd and
 * send4442Cmd2 write to a raw BluetoothGatt opened in connectDevice, whose notifications land in
 * blackdata and logdata. Each card step clears dataString, sends a hex command, sleeps a fixed
 * time and reads the reply's tail, and each web reply starts the next step from onUiTread, so the
 * steps run strictly in sequence. myhandler drives the loading dialog and card reads by numeric
 * what codes, while NoLeakHandler applies the view updates posted by the _async helpers.
 */
package com.jallarix.Activity

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.SharedPreferences
import android.os.Handler
import android.os.Message
import android.util.Log
import com.ixreno.pos.sdk.blereader.BLEReader
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.adapter.BLEAdapter
import com.jallarix.dialog.DialogDoubleBtn
import com.jallarix.entity.CheckCardEntity
import com.jallarix.receiver.BlueToothConnectReceiver
import com.jallarix.util.AppConfig
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.utils.BluetoothLog
import java.lang.ref.WeakReference
import java.util.ArrayList
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.utils.BluetoothUtils
import com.ixreno.pos.sdk.blereader.IBLEReader_Callback
import com.ixreno.pos.sdk.blereader.WDBluetoothDevice
import com.ixreno.pos.sdk.utils.PosUtils
import com.jallarix.Activity.TableActivity.OnlineRecordActivity
import com.jallarix.ClientManager
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseAdapter
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.entity.WriteCPU1Bean
import com.jallarix.util.JNITest
import com.jallarix.util.Send10CardUtil
import com.jallarix.util.Send20CardUtil
import com.jallarix.util.TimeUtil
import com.jallarix.util.UserInfo
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString
import java.io.ByteArrayInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler

/**
在线抄表 连接蓝牙
 */
class ConnectBluetoothActivity() : BaseActivity() {

    /**
     * insert points at the live instance from onCreate until onDestroy, so other screens can reach
     * it. BLUE_CODE is the result code onActivityResult expects together with a MAC address in the
     * "result" extra.
     */
    companion object {
        var BLUE_CODE = 200
        var USER_TYPE = "USER_TYPE"
        var insert: ConnectBluetoothActivity? = null
    }

    /**
     * Backs the device_list ListView. updateDeviceList fills it from BLEReader's own device list,
     * so row positions match the index that ItemClickListener passes to connectGatt.
     */
    private var bleAdapter: BLEAdapter? = null

    /**
     * Created in onCreate before init and setListener run, because the scan, status and button
     * helpers dereference it with !!.
     */
    private var handler: NoLeakHandler? = null

    /**
     * Raw GATT link opened by connectDevice. sendCmd and send4442Cmd2 write through it.
     * mGattCallback and unbindblue close it and set it back to null.
     */
    var mBluetoothGatt: BluetoothGatt? = null

    /**
     * isSend and isadd are both cleared by mGattCallback.onCharacteristicChanged whenever a
     * notification arrives.
     */
    var isSend = false

    var isadd = false

    /**
     * On API 23 and above, onResume skips getdata while this is false and then sets it to true, so
     * only the first resume is skipped.
     */
    var isfirst = false

    /**
     * Read state for the command senders. readCard resets it to 0 and readcardcallback sets it to
     * -1 on a known error reply. sendCmd(str) stops only at -1, while send4442Cmd stops at any
     * non-zero value.
     */
    var isnext:Int=0

    /**
     * Written only by mConnectStatusListener; it is true exactly while the client reports status
     * 16.
     */
    var mConnected = false

    /**
     * Device chosen through onActivityResult. connectDevice, onResume and unbindblue use its
     * address for the client connection and its status listener.
     */
    var mDevice: BluetoothDevice? = null

    /**
     * Preferences file REBULD_MAC. The connect receiver stores the last reader address under
     * REBULD, and init reads it back into mac.
     */
    var sharedPreferences: SharedPreferences? = null

    /**
     * Loading-dialog wrapper created first in onCreate. Other classes can read it, but only this
     * class assigns it.
     */
    var dialog: WindowUiProxy? = null
        private set

    private var dialogDoubleBtn: DialogDoubleBtn? = null//gps开关弹窗

    /**
     * Built in onCreate and exposed through getDialoggps and setDialoggps.
     */
    private var dialoggps: AlertDialog.Builder? = null

    /**
     * Holds the parsed card-check reply. CheckCard, Read10Card and Read20Card replace it with a
     * fresh entity before each request, so a reply without resultJson does not reuse a previous
     * card's data.
     */
    var result: CheckCardEntity? = null

    //蓝牙广播
    private var blueToothConnectReceiver: BlueToothConnectReceiver? = null

    /**
     * These are the opType values that resulecallback turns into toasts; any other opType shows
     * nothing.
     */
    val Bule_SUCESS = "1"//读卡成功
    val Bule_SHOPPING = "2"//购物卡
    val Bule_NOT_CN_CARD = "-1"//非本系统卡
    val Bule_ERROR = "-2"//读卡失败
    val Bule_ERROR_CARD_Meterid = "-3"//当前卡和表不 匹配

    /**
     * Request code for the location-settings screen. When that screen returns, onActivityResult
     * calls openGPSSEtting again, so the prompt comes back for as long as GPS stays off.
     */
    private val GPS_REQUEST_CODE = 6

    var mac: String = ""

    /**
     * Registered with BLEReader at the end of setListener and removed in onDestroy. It delivers
     * scan results, connection changes and reader replies.
     */
    internal var ble_callback = BLEReader_Callback()

    /**
     * blackdata holds only the hex of the most recent raw-GATT notification, because each
     * notification replaces it. logdata instead appends every notification, so it keeps all
     * replies until a method reassigns it.
     */
    var blackdata = ""
    /**
     * Set to true once services are discovered on the raw GATT link. sendCmd and send4442Cmd2 send
     * nothing until then.
     */
    var isServiceConnected: Boolean = false
    var logdata = ""

    var datacallback = ""
    val mHandler = Handler()

    /**
     * Highest OTA percentage and elapsed seconds shown so far. onOTA updates the view only when a
     * new value is larger, so progress never moves backwards on screen.
     */
    var g_ota_pernext: Int = 0
    var g_ota_timenext = 0

    var mFileOA = "" //卡序列号
    var mFile01 = "" //F001版本
    var mFile02 = "" //表计信息
    var meterNo = "" //表号
    var mFile15 = "" //表编号ASCII码
    var SaleWay = "" // 据卡片文件14信息获取售气方式
    var mFile0C = "" //累计购气量原始数据
    var mFile0A = "" //累计购气金额原始数据
    var mFile1E = "" //表具自身累计用气量
    var mFile05 = "" //读卡器信息
    var mFile08 = ""

    /**
     * 表具号
     */
    var MeterID = ""
    var MeterName: String = ""//表计名称
    var UserAddr: String = ""//住址
    var UserName: String = ""//客户名称

    var resultString: List<String> = ArrayList()

    /**
     * Holds the last resultJson body extracted from a card-service reply. It is passed to
     * RechargeActivity and into the write requests.
     */
    var dataJson = ""

    /**
     * Sent as cardNo in every check and write request.
     */
    var cardNo = ""
    var usertype = ""


    var cardJson = ""


    var g_device_name = ""    //蓝牙名称
    var g_device_mac = ""     //蓝牙MAC地址

    //扫描超时时间
    private val SCAN_TIMEOUT_MS = 20000

    /**
     * Handler for the loading dialog and card reads, created during construction and keyed by
     * what. 0 and 1 show a message, 2 dismisses, 3 dismisses and drops an unnamed connection, and
     * 4 runs readCard. Messages obtained from handler but sent through myhandler arrive here,
     * because sending a message sets its target to the handler that sends it.
     */
    var myhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    dialog!!.showingDilog("正在读卡")
                }
                1 -> {
                    dialog!!.showingDilog("正在写卡")

                }
                2 -> {
                    dialog!!.dismisLoadingDialog()

                }
                // Sent 10 s after a list row is tapped. If by then the reader is not connected, or
                // is connected but onConnectGatt never stored a device name, the attempt is
                // dropped.
                3 -> {

                    dialog!!.dismisLoadingDialog()
                    if (BLEReader.getInstance().isServiceConnected) {
                        if (CnmApplication.application!!.devicename == "") {
                            BLEReader.getInstance().disconnectGatt()
                        }
                    } else {
                        BLEReader.getInstance().disconnectGatt()
                    }


                }
                // The dismiss below runs before readCard's own queued message 1. The dialog
                // therefore ends up showing the writing text until readCard's delayed step sends
                // message 2.
                4 -> {
                    dialog!!.showingDilog("正在读卡")
                    readCard()

                    dialog!!.dismisLoadingDialog()

                }
            }

        }
    }

    //读卡
    var ICType = ""
    /**
     * Filled from the intent extras in init and refreshed by getdata. GasPrice goes on to
     * RechargeActivity.
     */
    var RemainMoney = ""
    var GasPrice = ""

    var TAG = "TAG"

    /**
     * Callbacks for the raw GATT link opened by connectDevice. A status of 0 is success, and any
     * other status tears the link down.
     */
    var mGattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            Log.d("haha", "onConnectionStateChange: $newState")
            // On a failure status both the callback's gatt and the stored field are closed and the
            // field is set to null. A later sendCmd then finds mBluetoothGatt null and returns an
            // empty string.
            if (status != 0) {
                val errorMessage = "Cannot connect device with error status: $status"
                gatt.close()
                if (mBluetoothGatt != null) {
                    mBluetoothGatt!!.disconnect()
                    mBluetoothGatt!!.close()
                    mBluetoothGatt = null
                }
                mDevice
                return
            }
            // In BluetoothProfile, newState 2 means connected and 0 means disconnected. Services
            // must be discovered before the service and characteristics used by sendCmd can be
            // looked up.
            if (newState == 2) {
                mBluetoothGatt!!.discoverServices()
            } else if (newState == 0) {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt!!.disconnect()
                    mBluetoothGatt!!.close()
                    mBluetoothGatt = null
                }
                gatt.close()
                mDevice
            }
        }

        // Marks the link as usable and enables notifications on the notification characteristic.
        // It does this locally and also by writing the enable value to each of its descriptors, so
        // that replies arrive in onCharacteristicChanged.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == 0) {
                isServiceConnected = true
                if (mBluetoothGatt != null && isServiceConnected) {
                    val service = mBluetoothGatt!!.getService(AppConfig.UUID_SERVICE)
                    val characteristic = service.getCharacteristic(AppConfig.UUID_NOTIFICATION)
                    // 打开通知并写入所有描述符
                    if (mBluetoothGatt!!.setCharacteristicNotification(characteristic, true)) {
                        for (descriptor in characteristic.descriptors) {
                            if (descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                                mBluetoothGatt!!.writeDescriptor(descriptor)
                            }
                        }
                    }
                }
            }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            super.onCharacteristicRead(gatt, characteristic, status)
            if (status == 0) {
                Log.d("", "read value: " + characteristic.value)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            Log.d("", "onDescriptorWrite: 设置成功")
        }

        override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            super.onDescriptorRead(gatt, descriptor, status)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
        }

        // Raw-GATT replies arrive here. Each notification's bytes become hex in blackdata,
        // replacing the old value, and are appended to logdata, which the check and read requests
        // send to the server as data.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            Log.d("", "--------------------- start   onCharacteristicChanged")
            val value = characteristic.value
            blackdata = Utils.bytesToHexString(value)
            logdata = logdata + blackdata
            isadd = false
            isSend = false
            println("---------------------$logdata")
        }
    }

    /**
     * Status 16 is the only value treated as connected; every other status sets mConnected to
     * false.
     */
    private val mConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            BluetoothLog.v(String.format("DeviceDetailActivity onConnectStatusChanged %d in %s", status, Thread.currentThread().name))
            mConnected = status == 16
        }
    }

    /**
     * Set to true after the first successful connection starts an automatic read. Nothing in this
     * class resets it, so later connections in the same instance do not read the card by
     * themselves.
     */
    private var isjump: Boolean? = false

    /**
     * These what codes belong to NoLeakHandler only. myhandler has its own 0 to 4 numbering, so
     * the same number means different things on the two handlers.
     */
    private val MSG_SHOW_STATUS = 1
    private val MSG_SHOW_RECV = 2
    private val MSG_SHOW_SEND = 3
    private val MSG_SHOW_OTA_STATUS = 4
    private val MSG_SHOW_OTA_TIMES = 5
    private val MSG_SHOW_PROCESSING_BAR = 6
    private val MSG_SHOW_VIBRATOR = 7
    private val MSG_ACTION_STOP_SCAN = 10
    private val MSG_ACTION_ENABLE_ALL_BUTTON = 11
    private val MSG_ACTION_ENABLE_BUTTON = 12
    private val MSG_ACTION_ENABLE_LISTVIEW = 13
    private val MSG_ACTION_AUTO_TEST = 20
    private val MSG_SET_TEXT = 30
    private val MSG_APPEND_TEXT = 31
    private val MSG_ICTYPE = 32

    /**
     * Starts a card read. It clears the shared reply state, shows the writing dialog through
     * myhandler, and after 2 s dispatches on ICType to the matching card utility with MeterID.
     * Whichever branch runs, message 2 closes the dialog at the end.
     */
    fun readCard() {
        CnmApplication.getApplication()!!.datajson = ""
        isnext = 0
        blackdata = ""
        myhandler.sendEmptyMessage(1)
        // Waits 2 s after asking for the progress bar, without blocking the calling thread,
        // before the connection is checked.
        myhandler.postDelayed({
        // Two conditions must both hold: the reader service is connected, and onConnectGatt has
        // stored a device name. If either is missing, the not-connected toast is shown and no card
        // command is sent.
        if (BLEReader.getInstance().isServiceConnected) {
            if (CnmApplication.getApplication()!!.devicename != "") {
                findViewById<Button>(R.id.bt_onpen).setText(CnmApplication.getApplication()!!.devicename)

                // ICType picks the command set. CNMCPU10 and CNMCPU20 use Send10CardUtil.ReadCard,
                // CNMIC10 uses ReadCard442, and CNMCPU30 and CNMCPU31 use Send20CardUtil. Any
                // other value, including empty, shows the card-meter mismatch toast.
                if (ICType != "" && (ICType == "CNMCPU10" || ICType == "CNMCPU20")) {
                    Send10CardUtil().ReadCard(this@ConnectBluetoothActivity, MeterID)
                } else if (ICType != "" && ICType == "CNMIC10") {
                    Send10CardUtil().ReadCard442(this@ConnectBluetoothActivity, MeterID)
                } else if (ICType != "" && (ICType == "CNMCPU31" || ICType == "CNMCPU30")) {
                    Send20CardUtil().ReadCard(this@ConnectBluetoothActivity, MeterID)
                } else {
                    Utils.showToast(this@ConnectBluetoothActivity, "卡表不对应")
                }
            } else {
                Utils.showToast(this@ConnectBluetoothActivity, "蓝牙未连接")
            }

        } else {
            Utils.showToast(this@ConnectBluetoothActivity, "蓝牙未连接")
        }
        myhandler.sendEmptyMessage(2)
        }, 2000)

    }

    /**
     * Applies the view changes posted by the _async helpers and the scan timeout. Each what code
     * maps to one view or action, with msg.obj or arg1 carrying the value.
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
                    // arg1 carries the percentage from updateProcessBar_async, which is 0 to 100
                    // when onOTA computes it.
                    msg.what == MSG_SHOW_PROCESSING_BAR -> findViewById<ProgressBar>(
                            R.id.pb_ota).progress = msg.arg1
                    msg.what == MSG_SHOW_VIBRATOR -> {
                        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        // The first value is the delay before vibrating, then on and off times
                        // alternate. So it waits 1000 ms, vibrates 1000 ms, pauses 2000 ms and
                        // vibrates 100 ms. A repeat index of -1 plays the pattern once.
                        val pattern = longArrayOf(1000, 1000, 2000, 100)
                        vibrator.vibrate(pattern, -1)
                    }
                    // Fires SCAN_TIMEOUT_MS after startScan unless stopScan or a row tap removed
                    // the message first.
                    msg.what == MSG_ACTION_STOP_SCAN -> {
                        BLEReader.getInstance().stopLeScan()
                        updateMenu()
                    }
                    msg.what == MSG_ACTION_ENABLE_ALL_BUTTON -> enableAllButton()
                    // arg1 is 1 to enable and 0 to disable, as set by enableButton_async.
                    msg.what == MSG_ACTION_ENABLE_BUTTON -> {
                        val btn = msg.obj as Button
                        btn.isEnabled = msg.arg1 != 0
                    }
                    msg.what == MSG_ACTION_ENABLE_LISTVIEW -> {
                        val lv = msg.obj as ListView
                        lv.visibility = if (msg.arg1 == 0) View.GONE else View.VISIBLE
                    }
                    // Posted in factory mode 1 s after services are found, so the test button is
                    // clicked automatically.
                    msg.what == MSG_ACTION_AUTO_TEST -> {
                        val b: Button
                        b = findViewById(R.id.btn_test)
                        b.performClick()
                    }
                    msg.what == MSG_SET_TEXT -> {
                        val tmp: TextView
                        tmp = findViewById(R.id.rv_data_recv)
                        tmp.text = msg.obj as String
                    }
                    msg.what == MSG_APPEND_TEXT -> {
                        val tmp: TextView
                        tmp = findViewById(R.id.rv_data_recv)
                        tmp.append(msg.obj as String)
                    }
                    // Posted by ICTYPE after the first connection, so readCard runs from the
                    // handler queue rather than inside the reader callback.
                    msg.what == MSG_ICTYPE -> {
                        readCard()
                    }
                }
            }
        }
    }

    /**
     * Setup order matters. The dialog must exist before any callback shows it. EventBus
     * registration is paired with the unregister in onDestroy. handler must exist before
     * setListener, because setListener's helpers post through it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.connect_bluetooth, "连接蓝牙读卡器")
        dialog = WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)
        EventBus.getDefault().register(this)
        insert = this
        // Must come before init, blueReceiver and setListener: startScan, the status helpers and
        // the row-tap listener all post through handler.
        handler = NoLeakHandler(this)
        init()
        blueReceiver()
        setListener()
        dialoggps = AlertDialog.Builder(this)
    }

    /**
     * Default form: the byte-length prefix is always added.
     */
    @Throws(InterruptedException::class)
    private fun SendData(string: String) {
        SendData(string, true)
    }

    // Sends hex data to the reader, optionally prefixed with its byte length; long data goes in 40-char chunks
    @Throws(InterruptedException::class)
    private fun SendData(string: String, add: Boolean) {
        var str = string
        var errorCode = 0
        var eventCmd: ByteArray? = null
        // The length counts bytes of the original hex, two characters each. A 10-character input
        // gives 5, formatted "%04x" as "0005" and prepended, so 14 characters go out.
        var len: Int = str.length / 2
        var errlog = String.format("%04x", len)
        if (add)
            str = errlog + str
        try {
            // The 4-character prefix does not change parity, so an odd-length input is rejected
            // here and nothing is sent.
            if (str.length % 2 != 0) {
                Toast.makeText(this, "invalid data, not even number", Toast.LENGTH_LONG).show()
                return
            }
            // The whole string is converted even when it is later sent in chunks. A conversion
            // failure therefore stops the send before any chunk goes out.
            eventCmd = PosUtils.stringToBcd(str)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (eventCmd == null) {
            Toast.makeText(this, "invalid data", Toast.LENGTH_LONG).show()
            return
        }

        // Strings longer than 40 characters go in 40-character pieces with 100 ms between them.
        // For 90 characters, pieces 0-40 and 40-80 are sent and then the 10-character remainder
        // 80-90. For exactly 80 characters no remainder is sent.
        if (str.length > 40) {
            var sendtimes = 0
            sendtimes = str.length / 40
            errorCode = 0
            len = 0
            while (len < sendtimes) {
                if (len == str.length / 40 - 1) {
                    errorCode = BLEReader.getInstance().sendData(PosUtils.stringToBcd(str.substring(40 * len, 40 * len + 40)))
                    Thread.sleep(100)
                    if (str.length % 40 != 0) {
                        errorCode = BLEReader.getInstance().sendData(PosUtils.stringToBcd(str.substring(40 * len + 40, str.length)))
                    }
                } else {
                    errorCode = BLEReader.getInstance().sendData(PosUtils.stringToBcd(str.substring(40 * len, 40 * len + 40)))
                    Thread.sleep(100)
                }
                len += 1
            }
        } else { // normal send
            errorCode = BLEReader.getInstance().sendData(eventCmd)
        }
        // errorCode holds only the result of the last sendData call, so an earlier chunk's failure
        // is not logged.
        if (errorCode != 0)
            Log.d(TAG, "T--> $str failed, rc=$errorCode")
        else
            Log.d(TAG, "T--> $str")
    }

    /**
     * Wires the screen's buttons, requests permissions and Bluetooth, builds the device list and
     * registers ble_callback. It runs once, from onCreate, after handler exists.
     */
    private fun setListener() {
        // This button only shows the loading dialog. Reads start from bt_onpen, from the
        // ACL-connect receiver, or from the first connection.
        findViewById<Button>(R.id.tv_read).setOnClickListener {//读卡

            dialog!!.showingDilog("读卡中...")
        }
        // Opens RechargeActivity only when the reader is connected and named. fileData carries
        // logdata, which holds the accumulated raw-GATT replies.
        findViewById<Button>(R.id.tv_confirm).setOnClickListener {//下一步
            if (BLEReader.getInstance().isServiceConnected && CnmApplication.getApplication()!!.devicename != "") {
            val intent = Intent(this, RechargeActivity::class.java)
            intent.putExtra("mType", "1")//卡
            intent.putExtra("MeterID", MeterID)//表计号
            intent.putExtra("SaleWay", SaleWay)//售表方式
            intent.putExtra("MeterName", MeterName)//表计名
            intent.putExtra("ICType", ICType)
            intent.putExtra("dataJson", dataJson)
            intent.putExtra("fileData", logdata)
            intent.putExtra("RemainMoney", RemainMoney)//表计余额
            intent.putExtra("UserAddr", UserAddr)//住址
            intent.putExtra("meterNo", meterNo)//客户编号
            intent.putExtra("UserName", UserName)//客户名称
            if (GasPrice != null && GasPrice != "") {
                intent.putExtra("GasPrice", GasPrice)//燃气单价
            } else {
                intent.putExtra("GasPrice", "")//燃气单价
            }
            startActivity(intent)
            } else {//未连接蓝牙
            UIHelper.show(this, "请先连接蓝牙")
        }

        }
        findViewById<Button>(R.id.bt_onpen).setOnClickListener {//搜索蓝牙
            // isLocServiceEnable accepts either the GPS or the network provider. Without one, the
            // GPS prompt opens and the click does nothing else.
            if (!isLocServiceEnable(this)) {
                openGPSSEtting()
                return@setOnClickListener
            }
            // The enable request does not end this click; the branch below still runs. If it
            // reaches startScan, startScan asks again and returns while Bluetooth is off.
            if (!BLEReader.getInstance().isBLEnabled) {
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

                startActivityForResult(intent, 1)
            }
            // With a connected, named reader, myhandler case 4 reads the card after 1 s. Otherwise
            // the device overlay is shown and a scan starts.
            if (BLEReader.getInstance().isServiceConnected && CnmApplication.getApplication()!!.devicename != "") {
                dialog!!.showingDilog("正在读卡")
                val message = handler!!.obtainMessage(4)
                myhandler!!.sendMessageDelayed(message, 1000)
            } else {
                findViewById<RelativeLayout>(R.id.rl_bg).visibility=View.VISIBLE
                startScan()
            }
        }

        // Both requests use request code 1. onRequestPermissionsResult reacts only when the first
        // permission in the result is coarse location, so a denied RECORD_AUDIO shows no toast.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                            .PERMISSION_GRANTED) {
                requestPermissions(arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION),
                        1)
            }

            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager
                            .PERMISSION_GRANTED) {
                requestPermissions(arrayOf<String>(Manifest.permission.RECORD_AUDIO),
                        1)
            }
        }

        // If the user cancels this enable request, onActivityResult finishes the activity.
        if (!BLEReader.getInstance().isBLEnabled) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

            startActivityForResult(intent, 1)
        }

        findViewById<LinearLayout>(R.id.ll_all).setOnClickListener {
        }

        // Tapping the overlay hides it and stops the scan, including the pending timeout message.
        findViewById<RelativeLayout>(R.id.rl_bg).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_bg).visibility=View.GONE
            stopScan()
        }

        // Factory mode hides the send, OTA and send-text controls and replaces the title.
        if (CnmApplication.getApplication()!!.g_factory_mode) {
            findViewById<Button>(R.id.btn_send).visibility = View.GONE
            findViewById<Button>(R.id.btn_ota).visibility = View.GONE
            findViewById<EditText>(R.id.tv_data_send).visibility = View.GONE
            title =
                    "FQC (W1982) V" + getString(R.string.version_name)
        }

        // Buttons are enabled here only when no scan is running. startScan disables them, and
        // onConnectGatt posts MSG_ACTION_ENABLE_ALL_BUTTON to enable them again.
        if (!BLEReader.getInstance().inScanning()) {
            enableAllButton()
        }

        findViewById<View>(R.id.menu_scan).setOnClickListener { startScan() }
        findViewById<View>(R.id.menu_stop).setOnClickListener { stopScan() }

        // Connects to the tapped reader. It stops any scan and its pending timeout, turns off
        // auto-reconnect, drops the current link and connects by list position. It then schedules
        // myhandler case 3 after 10 s, which drops the attempt if no named connection has
        // appeared.
        class ItemClickListener : BaseAdapter.OnItemClickListener, AdapterView.OnItemClickListener {

            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                dialog!!.showingDilog("连接设备中...")
                if (BLEReader.getInstance().inScanning()) {
                    handler!!.removeMessages(MSG_ACTION_STOP_SCAN)
                    BLEReader.getInstance().stopLeScan()
                    updateMenu()
                }

                BLEReader.getInstance().setAutoReconnect(false)
                showProgressBar_BLEScan(true)
                // Every row's tag must be a BLEAdapterViewHolder; its name and uuid texts build
                // the status line.
                val holder = view!!.tag as BLEAdapter.BLEAdapterViewHolder
                updateStatusBar_async("connecting " + holder.name.text + " " + holder.uuid.text + "...")

                // In factory mode the current link is dropped, the thread waits 500 ms and the
                // chosen device is written to the receive log before connecting.
                if (CnmApplication.getApplication()!!.g_factory_mode) {
                    BLEReader.getInstance().disconnectGatt()

                    try {
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    setText("")
                    appendText("连接设备中...")
                    g_device_name = holder.uuid.text.toString()
                    g_device_mac = holder.name.text.toString()
                    appendText("" + g_device_mac + "  " + g_device_name)

                }
                BLEReader.getInstance().disconnectGatt()
                // position indexes BLEReader's own device list. It matches the tapped row because
                // updateDeviceList fills the adapter from that same list.
                BLEReader.getInstance().connectGatt(position)
                val message = handler!!.obtainMessage(3)
                myhandler!!.sendMessageDelayed(message, 10000)
            }

            override fun onItemClick(view: View?, position: Int) {
                TODO("not implemented")
            }
        }

        findViewById<ListView>(R.id.device_list).onItemClickListener = ItemClickListener()
        bleAdapter = BLEAdapter(this@ConnectBluetoothActivity)

        findViewById<ListView>(R.id.device_list).adapter = bleAdapter as ListAdapter
        // Shows devices the reader already knows, then registers the callback that delivers later
        // scan results.
        updateDeviceList(BLEReader.getInstance().getDeviceLists())
        BLEReader.getInstance().set_callback(ble_callback)

    }

    /**
     * Appends a line to rv_data_recv through the handler; setText replaces the text instead.
     */
    private fun appendText(text: String) {
        Log.d(TAG, text)
        handler!!.sendMessage(handler!!.obtainMessage(MSG_APPEND_TEXT, text + "\n"))
    }

    /**
     * Requires Bluetooth; if it is off, asks to enable it and returns. Otherwise it stops any
     * running scan, clears the list, disables the buttons, arms the timeout and starts a new scan.
     */
    fun startScan() {

        if (!BLEReader.getInstance().isBLEnabled) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

            startActivityForResult(intent, 1)

            return
        }
        if (BLEReader.getInstance().inScanning()) {
            BLEReader.getInstance().stopLeScan()
        }
        updateMenu()
        updateDeviceList(null)

        disableAllButton()
        if (CnmApplication.getApplication()!!.g_factory_mode) {
            BLEReader.getInstance().disconnectGatt()
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            setText("")
        }
        // The scan ends after SCAN_TIMEOUT_MS, 20000 ms, through MSG_ACTION_STOP_SCAN, unless
        // stopScan removes the message first.
        handler!!.sendMessageDelayed(handler!!.obtainMessage(MSG_ACTION_STOP_SCAN), SCAN_TIMEOUT_MS.toLong())
        updateStatusBar_async("start scan...")
        BLEReader.getInstance().startLeScan()

    }

    fun stopScan() {
        if (BLEReader.getInstance().inScanning()) {
            BLEReader.getInstance().stopLeScan()
        }
        // Removing the pending timeout keeps an old stop message from ending a scan started later.
        handler!!.removeMessages(MSG_ACTION_STOP_SCAN)
        updateMenu()
    }

    private fun setText(text: String) {
        Log.d(TAG, text)
        handler!!.sendMessage(handler!!.obtainMessage(MSG_SET_TEXT, text))
    }

    private fun disableAllButton() {

        findViewById<Button>(R.id.btn_scan).isEnabled = false
        findViewById<Button>(R.id.btn_send).isEnabled = false
        findViewById<Button>(R.id.btn_ota).isEnabled = false
        findViewById<Button>(R.id.btn_test).isEnabled = false
    }

    /**
     * Sets the connect button label from the reader state, re-registers the status listener for
     * mDevice, and may reload account data. It then checks GPS.
     */
    override fun onResume() {
        super.onResume()
        if (BLEReader.getInstance().isServiceConnected) {
            if (CnmApplication.getApplication()!!.devicename != "") {
                findViewById<Button>(R.id.bt_onpen).text = BLEReader.getInstance().getCurDeviceName()

            } else {
                findViewById<Button>(R.id.bt_onpen).text = "连接蓝牙"
            }

        } else {

            findViewById<Button>(R.id.bt_onpen).text = "连接蓝牙"

        }

        if (mDevice != null) {
            ClientManager.client.registerConnectStatusListener(mDevice!!.getAddress(), mConnectStatusListener)
        }

        // On API 23 and above the first resume skips getdata, so the screen shows only the intent
        // values set by init; every later resume reloads them. On older versions every resume
        // reloads.
        if (Build.VERSION.SDK_INT > 22) {

            if (isfirst) {
                getdata()
            }
            isfirst = true
        } else {
            getdata()
        }

        // Only when GPS is reported off is an existing GPS prompt destroyed; when GPS is on,
        // nothing happens here.
        if (checkGpsIsOpen()) {

        } else {
            if (dialogDoubleBtn != null) {
                dialogDoubleBtn!!.destroy()
            }
        }

    }

    /**
     * Loads the saved reader address, then reads the account fields from the intent and shows
     * them.
     */
    private fun init() {
        sharedPreferences = getSharedPreferences("REBULD_MAC", Context.MODE_PRIVATE)
        mac = sharedPreferences!!.getString("REBULD", "")!!
        try {
            SaleWay = intent.getStringExtra("SaleWay")!!
            MeterID = intent.getStringExtra("MeterID")!!
            MeterName = intent.getStringExtra("MeterName")!!
            RemainMoney = intent.getStringExtra("RemainMoney")!!
            GasPrice = intent.getStringExtra("GasPrice")!!
            ICType = intent.getStringExtra("ICType")!!
            meterNo = intent.getStringExtra("meterNo")!!
            UserName = intent.getStringExtra("UserName")!!
            UserAddr = intent.getStringExtra("UserAddr")!!

            findViewById<TextView>(R.id.tv_idcard).text = meterNo //客户编号
            findViewById<TextView>(R.id.tv_meter_id).text = MeterName //表计名称
            findViewById<TextView>(R.id.tv_money).text = "${RemainMoney}元"//余额
            findViewById<TextView>(R.id.tv_gasprice).text = "${GasPrice}元/方"//燃气单价
            findViewById<TextView>(R.id.tv_meter_no).text = meterNo //客户编号
            findViewById<TextView>(R.id.tv_meter_name).text = UserName //名称
            findViewById<TextView>(R.id.tv_meter_addr).text = UserAddr //住址
        } catch (e: Exception) {
            // Any missing extra throws at its !! and lands here. Fields assigned before it keep
            // their values, the views are not filled, and MeterID comes from the CODE extra. For
            // example, with no GasPrice extra, SaleWay through RemainMoney stay set and MeterID is
            // then replaced.
            MeterID = intent.getStringExtra(OnlineRecordActivity.CODE)!!
        }

    }

    /**
     * 显示表数据
     */
    fun sendData() {
        //身份证号
        findViewById<TextView>(R.id.tv_idcard).text = meterNo
        //户号
        findViewById<TextView>(R.id.tv_meter_id).text = MeterName
        //余额
        findViewById<TextView>(R.id.tv_money).text = RemainMoney+"元"
        //气价
        findViewById<TextView>(R.id.tv_gasprice).text = GasPrice+"元/方"
        //表号
        findViewById<TextView>(R.id.tv_meter_no).text = meterNo
        //用户名
        findViewById<TextView>(R.id.tv_meter_name).text = UserName
        //用户地址
        findViewById<TextView>(R.id.tv_meter_addr).text = UserAddr
    }
    /**
     * One receiver object is registered for both ACL connected and disconnected. onDestroy's
     * single unregisterReceiver removes both registrations.
     */
    private fun blueReceiver(){
        blueToothConnectReceiver = BlueToothConnectReceiver()
        val intentFilter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
        registerReceiver(blueToothConnectReceiver, intentFilter)
        val intentFilter2 = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(blueToothConnectReceiver, intentFilter2)
        blueToothConnectReceiver!!.setOnBleConnectListener(object : BlueToothConnectReceiver.OnBleConnectListener {
            override fun onConnect(bluetoothDevice: BluetoothDevice) {
                // A device with a null name or the name "NULL" is refused with a toast and
                // triggers no read.
                if (bluetoothDevice.name != null && bluetoothDevice.name != "NULL") {
                    findViewById<RelativeLayout>(R.id.rl_bg).visibility = View.GONE
                    //存储当前连接的设备
                    val edit = sharedPreferences!!.edit()
                    edit.putString("REBULD", bluetoothDevice.address)
                    // commit writes synchronously, so the address is stored before the read is
                    // scheduled.
                    edit.commit()
                    dialog!!.showingDilog("正在读卡")
                    // The message is sent through myhandler, so case 4 there calls readCard after
                    // 1 s.
                    val msg = handler!!.obtainMessage(4)
                    myhandler!!.sendMessageDelayed(msg, 1000)
                } else {
                    UIHelper.show(this@ConnectBluetoothActivity, "该蓝牙设备不可用")
                }
            }

            // When the reader drops while RechargeActivity is open, its dialog is closed. If
            // neither result screen is open and a rollback string exists, Iccharge is called with
            // that string. RechargeActivity is finished in every case.
            override fun onDisConnect(bluetoothDevice: BluetoothDevice) {
                if (RechargeActivity.insert != null) {
                    if (RechargeActivity.insert!!.dialog != null) {
                        RechargeActivity.insert!!.dialog!!.dismisLoadingDialog()
                    }
                    Log.d("====================", "进来了: " + RechargeActivity.insert!!.mRollBackStr)
                    if (WriteErroActivity.insert == null && WritrSuccessActivity.insert == null) {
                        if (RechargeActivity.insert!!.mRollBackStr.length > 0) {
                            RechargeActivity.insert!!.Iccharge(RechargeActivity.insert!!.mRollBackStr, "蓝牙断开了")
                        }
                    }
                    if (RechargeActivity.insert != null) {
                        RechargeActivity.insert!!.finish()
                    }
                }
            }
        })
    }

    /**
     * 连接设备
     */
    private fun connectDevice() {
        // Closes any earlier GATT link and client connection first, so only one link is open when
        // the new one starts.
        unbindblue()
        findViewById<Button>(R.id.bt_onpen).text = String.format("%s%s", "正在连接", mDevice!!.address)
        findViewById<TextView>(R.id.tv_money).text = "未连接"
        // The client retries the connect up to 3 times within a 20 s timeout, and service
        // discovery up to 3 times within 10 s.
        val options = BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build()
        // onResponse opens the raw GATT link with mGattCallback whatever code it reports; the
        // profile is only logged.
        ClientManager.client.connect(mDevice!!.address, options, object :  BleConnectResponse {
            override fun onResponse(code: Int, data: BleGattProfile?) {
                BluetoothLog.v(String.format("profile:\n%s", data))
                findViewById<Button>(R.id.bt_onpen).text = String.format("%s", mDevice!!.name)
                mBluetoothGatt = mDevice!!.connectGatt(this@ConnectBluetoothActivity, false, mGattCallback)
            }
        })
    }

    /**
     * Teardown order: pending myhandler work goes first, so a delayed readCard or message 3 or 4
     * cannot run after destroy. Then links, the receiver and the EventBus subscription are
     * released.
     */
    override fun onDestroy() {
        myhandler.removeCallbacksAndMessages(null)
        unbindblue()
        unregisterReceiver(blueToothConnectReceiver)
        EventBus.getDefault().unregister(this)
        BLEReader.getInstance().disconnectGatt()
        BLEReader.getInstance().set_callback(null)
        // Clearing devicename makes the next screen treat the reader as unnamed until
        // onConnectGatt reports it again.
        CnmApplication.getApplication()!!.devicename = ""
        insert = null
        super.onDestroy()
    }

    /**
     * 发送普通計量卡指令
     */
    @Throws(InterruptedException::class)
    fun sendCmd(str: String, isAdd: Boolean): String {
        var str = str
        // With isAdd, the byte count is prepended as 4 hex digits; an 8-character command becomes
        // "0004" followed by the command.
        if (isAdd) {
            str = String.format("%04x", str.length / 2) + str
        }
        // Needs the raw GATT link with services discovered; otherwise it returns an empty string
        // without sending.
        if (mBluetoothGatt != null && isServiceConnected) {
            val service = mBluetoothGatt!!.getService(AppConfig.UUID_SERVICE)
            val nchar = service.getCharacteristic(AppConfig.UUID_WRITE)
            mBluetoothGatt!!.setCharacteristicNotification(nchar, true)
            val data = str.toByteArray()
            nchar.value = Utils.hex2byte(data)
            // 1 is BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, so the write is not
            // acknowledged at the GATT level.
            nchar.writeType = 1
            mBluetoothGatt!!.writeCharacteristic(nchar)
            // Blocks the calling thread for 3000 ms, then returns whatever blackdata holds.
            // blackdata is cleared only in readCard, so if no notification arrived in that time,
            // the earlier reply is returned.
            Thread.sleep(3000)
            return blackdata
        }
        return ""
    }

    @Throws(InterruptedException::class)
    fun sendCmd(str: String): String {

        println("=====================str"+str)
        // Checks the previous command's reply first. A known error status there sets isnext to -1.
        // From then on this method sends nothing and returns an empty string until readCard resets
        // isnext.
        readcardcallback(blackdata)
        if (isnext == -1) return ""
        val str0 = String.format("%04x", str.length / 2) + str
        // With the prefix added, the text is sent in 40-character packets and only the last
        // packet's reply is returned. At 90 characters the packets are 0-40, 40-80 and 80-90. At
        // exactly 80 characters the loop reaches i equal to 2, and the last packet is the empty
        // substring from 80.
        if (str0.length > 8 * 5) {
            val runshu = str0.length / (8 * 5)
            for (i in 0 until runshu + 1) {
                if (i == str0.length / (8 * 5)) {
                    //  发送最后一个指令包
                    val s2 = str0.substring(i * 4 * 10, str0.length)
                    return sendCmd(s2,false)
                }
                //  发送当前指令包
                val s1 = str0.substring(i * 4 * 10, i * 4 * 10 + 5 * 8)
                sendCmd(s1,false)
            }
            return ""
        } else {
            return sendCmd(str0,false)
        }
    }

    /**
     * 发送4442指令
     */
    @Throws(InterruptedException::class)
    fun send4442Cmd(str: String): String {
        // Unlike sendCmd(str), any non-zero isnext stops this sender.
        readcardcallback(blackdata)
        if (isnext != 0) return ""
        // "12" and the byte count go in front. A 76-character command is 38 bytes, written "0026",
        // so str0 has 82 characters. That splits into packets 0-40 and 40-80 and a final packet
        // 80-82. At exactly 80 characters the last packet is 40-80, so no packet is empty.
        val str0 = "12" + String.format("%04x", str.length / 2) + str
        if (str0.length > 8 * 5) {
            //  分包发送
            // Packets of 40 chars are sent in turn, then the remaining chars as the last packet.
            var start = 0
            while (str0.length - start > 8 * 5) {
                send4442Cmd2(str0.substring(start, start + 8 * 5))
                start += 8 * 5
            }
            return send4442Cmd2(str0.substring(start, str0.length))
        } else {
            return send4442Cmd2(str0)
        }
    }

    /**
     * 发送4442指令包
     */
    @Throws(InterruptedException::class)
    fun send4442Cmd2(str: String): String {
        // Same as sendCmd with isAdd false but with a 2000 ms wait. It returns blackdata as it
        // stands after the wait.
        if (mBluetoothGatt != null && isServiceConnected) {
            val service = mBluetoothGatt!!.getService(AppConfig.UUID_SERVICE)
            val nchar = service.getCharacteristic(AppConfig.UUID_WRITE)
            mBluetoothGatt!!.setCharacteristicNotification(nchar, true)
            val data = str.toByteArray()
            nchar.value = Utils.hex2byte(data)
            nchar.writeType = 1
            mBluetoothGatt!!.writeCharacteristic(nchar)
            Thread.sleep(2000)
            return blackdata
        }
        return ""
    }

    /**
     * Fetches the user's key from the user service and then continues the card check with it. db
     * is a one-element array so the response callback can hand the parsed key to the UI callback.
     */
    private fun SelectUserKey(str: String) {
            val map: MutableMap<String, String> = HashMap()
        map["userId"] = mUserId
        map["passWord"] = mShare!!.getString(AppConfig.SHARE_PASSWORD, "")

        val db = arrayOf("")
        OkHttpUtils.request(
            this,
            WebContant.USER_WSDL,
            WebContant.selectUserKey,
            map,
            object : RequestCallback {
                @Throws(
                    IOException::class,
                    ParserConfigurationException::class,
                    SAXException::class
                )
                override fun onTread(responseStr: String) {
                    // The key is read from the userKey element inside the selectUserKey Result
                    // element of the SOAP reply.
                    val str = WebContant.selectUserKey + "Result"
                    val xmlParerString = XmlParerString("userKey", str)
                    val newSAXParser = SAXParserFactory.newInstance().newSAXParser()
                    val bytes = responseStr.toByteArray()
                    newSAXParser.parse(
                        ByteArrayInputStream(bytes),
                        xmlParerString as DefaultHandler?
                    )
                    if (xmlParerString.mResultStr != null) {
                        db[0] =xmlParerString.mResultStr!!
                    }
                }

                override fun onUiTread(responseStr: String) {
                    if (db[0].length == 0) {
                        Utils.showToast(this@ConnectBluetoothActivity, "密钥为空")
                        return
                    }
                    // str here is SelectUserKey's own argument, not the response: "21" goes to
                    // CheckCard and any other value goes to Read20Card.
                    if (str == "21") {
                        CheckCard(str, db[0])
                    }else{
                        Read20Card(db[0])
                    }

                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * Sends the card read data with a MAC to the card service. The parsed result is passed to
     * resulecallback.
     */
    private fun CheckCard(type: String?, keystring: String) {
        // The minute-precision timestamp from "yyyyMMddHHmm" is used both as dataTime and as an
        // input to getMacByAppKey.
        val forceWrapping = SimpleDateFormat("yyyyMMddHHmm").format(Date())
        val map: MutableMap<String, String> = HashMap()
        map["userId"] = mUserId

        map["appKey"] = keystring
        map["dataTime"] = forceWrapping
        map["data"] = logdata.uppercase(Locale.getDefault())
        map["meterId"] = MeterID

        // For type "21" the MAC covers the uppercased logdata. For other types it covers the exact
        // JSON text sent as dataJson, whose keys take mFile01, mFileOA and mFile02 as they stand.
        if (type == "21") {
            val macByAppKey =
                JNITest.getMacByAppKey(logdata.uppercase(Locale.getDefault()), forceWrapping, keystring)

            map["dataMac"] = macByAppKey
        } else {
            val jSONObject = JSONObject()
            jSONObject.put("File01", mFile01 as Any?)
            jSONObject.put("File0A", mFileOA as Any?)
            jSONObject.put("File1E", mFile02 as Any?)
            map["dataJson"] = jSONObject.toString()
            val macByAppKey =
                JNITest.getMacByAppKey(jSONObject.toString(), forceWrapping, keystring)

            map["dataMac"] = macByAppKey
        }

        result = CheckCardEntity()
        OkHttpUtils.request(
            this,
            WebContant.WSC_Card,
            WebContant.read4442CardDataForApp,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    // The body is taken from after the last opening tag up to the first closing
                    // tag. For "<x><resultJson>{a}</resultJson>" that gives "{a}".
                    if (responseStr.contains("<resultJson>")) {
                        val substring = responseStr.substring(
                            responseStr.lastIndexOf("<resultJson>") + "<resultJson>".length,
                            responseStr.indexOf("</resultJson>")
                        )

                        dataJson=substring
                        result = JSON.parseObject(substring, CheckCardEntity::class.java)
                    }

                }

                override fun onUiTread(responseStr: String) {

                    resulecallback()
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * Shows one toast per known opType; a null result, a null opType or any other value shows
     * nothing.
     */
    fun resulecallback() {
        if (result != null) {
            if (result!!.opType != null) {
                if (result!!.opType == Bule_SUCESS) {
                    Utils.showToast(this, "继续充值")
                } else if (result!!.opType == Bule_SHOPPING) {
                    Utils.showToast(this, "消费")
                } else if (result!!.opType == Bule_NOT_CN_CARD) {
                    Utils.showToast(this, "不是青禾卡")
                } else if (result!!.opType == Bule_ERROR) {
                    Utils.showToast(this, "错误")
                } else if (result!!.opType == Bule_ERROR_CARD_Meterid) {
                    Utils.showToast(this, "卡号和meterid不匹配")
                }
            }
        }
    }

    /**
     * Compares the whole reply string. Only these seven values show a toast and set isnext to -1;
     * any other value, including a longer reply that ends with one of them, leaves isnext
     * unchanged.
     */
    fun readcardcallback(type: String) {
        when (type) {
            "6700" -> {
                Utils.showToast(this, "长度错误")
                isnext=-1
            }
            "6982" -> {
                Utils.showToast(this, "不满足安全状态")
                isnext=-1
            }
            "6D00" -> {
                Utils.showToast(this, "不支持命令")
                isnext=-1
            }
            "82F0" -> {
                Utils.showToast(this, "数据校验失败")
                isnext=-1
            }
            "9FFF" -> {
                Utils.showToast(this, "没有检测到卡或者接触不良")
                isnext=-1
            }
            "FF01" -> {
                Utils.showToast(this, "CPU卡操作过程中异常退出")
                isnext=-1
            }
            "FF02" -> {
                Utils.showToast(this, "逻辑卡指令异常")
                isnext=-1
            }
        }
    }

    /**
     * Handles three returns: a device pick with result code BLUE_CODE, the location-settings
     * screen, and the Bluetooth enable request (code 1).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == BLUE_CODE && data != null) {

            if (BLEReader.getInstance().isServiceConnected) {
                try {
                    var deviceName = BLEReader.getInstance().curDevice.device.name
                    if (deviceName == null) {
                        deviceName = BLEReader.getInstance().curDeviceName
                        if (deviceName == null) {
                            deviceName = BLEReader.getInstance().curDevice.device.address
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    BLEReader.getInstance().curDevice.device.address
                }

            }
            // The picked device's MAC comes in the "result" extra. It becomes mDevice, whose
            // connection status is then followed by mConnectStatusListener.
            val strMac = data.extras!!.getString("result")
            mDevice = BluetoothUtils.getRemoteDevice(strMac)

            ClientManager.client.registerConnectStatusListener(
                mDevice!!.address,
                mConnectStatusListener
            )
        }
        if (requestCode == GPS_REQUEST_CODE) {
            openGPSSEtting()
        }
        // A cancelled Bluetooth enable request with code 1 ends the screen, since nothing here
        // works without the adapter.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
                return
            }
        }
    }

    /**
     * EventBus delivers String events on the main thread. The payload itself is not used; only the
     * iscard flag decides whether a toast is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(data: String) {

        if(!CnmApplication.application!!.iscard){
            UIHelper.show(this,"卡类型不对")
            return
        }

    }

    /**
     * Releases the raw GATT link and the client connection for mDevice, including its status
     * listener. connectDevice and onDestroy call it.
     */
    fun unbindblue(){
        if (mBluetoothGatt != null) {
            mBluetoothGatt!!.close()
            mBluetoothGatt = null
        }

        if (mDevice != null&&mDevice!=null) {
            ClientManager.client.disconnect(mDevice!!.address)
            ClientManager.client.unregisterConnectStatusListener(mDevice!!.address, mConnectStatusListener)

        }

    }

    /**
     * Reads a version-1 CPU card through the card service, then passes the returned resultJson
     * straight to Write10Card.
     */
    @Throws(JSONException::class)
    private fun Read10Card(keystring: String) {

        val forceWrapping = SimpleDateFormat("yyyyMMddHHmm").format(Date())
        val map: MutableMap<String, String> = HashMap()
        map["userId"] = mUserId

        map["appKey"] = keystring
        map["dataTime"] = forceWrapping
        map["data"] = logdata
        map["meterId"] = MeterID

        val jSONObject = JSONObject()
        jSONObject.put("File0A", mFileOA as Any?)
        jSONObject.put("File01", mFile01 as Any?)
        jSONObject.put("File02", mFile02 as Any?)
        map["dataJson"] = jSONObject.toString()

        result = CheckCardEntity()
        OkHttpUtils.request(
            this,
            WebContant.WSC_Card,
            WebContant.readCPUV1CardData,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    if (responseStr.contains("<resultJson>")) {
                        val substring = responseStr.substring(
                            responseStr.lastIndexOf("<resultJson>") + "<resultJson>".length,
                            responseStr.indexOf("</resultJson>")
                        )
                        dataJson=substring
                    }

                }

                // If the reply had no resultJson, dataJson keeps its previous value, and
                // Write10Card sends that value.
                override fun onUiTread(responseStr: String) {
                    Write10Card(dataJson)
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }
    /**
     * Gets a reader reply, keeps 8 of its characters as logdata, and asks the service for the
     * write parameters. It then continues with CheckCPU1File using the returned File01 and File02.
     */
    private fun Write10Card(jsonString: String) {
        val forceWrapping = SimpleDateFormat("yyyyMMddHHmm").format(Date())
        CnmApplication.application!!.dataString = ""
        // dataString is cleared first, so after the 200 ms wait it holds only this command's
        // reply.
        SendData("0084000004")

        Thread.sleep(200L)
        // At least 12 characters are needed so that the start index length-12 is not negative. A
        // 16-character reply keeps characters 4 to 12.
        if (CnmApplication.application!!.dataString.length<12){

            UIHelper.show(this,"读取0084000004为空")
            return
        }
        logdata=CnmApplication.application!!.dataString
        // keep the 8 characters in front of the trailing 4-character status word
       logdata = logdata.substring(logdata.length - 12, logdata.length - 4)
        val map: MutableMap<String, String> = HashMap()
        map["userId"] = mUserId
        map["dataTime"] = forceWrapping
        map["cardNo"] = cardNo
        map["money"] = "100"
        map["gas"] = "100"
        map["billNo"] = ""
        map["meterId"] = MeterID
        val jSONObject = JSONObject()
        jSONObject.put("File0A", mFileOA as Any?)
        jSONObject.put("File01", mFile01 as Any?)
        jSONObject.put("File02", mFile02 as Any?)
        // dataJson carries the read reply passed in; dataFile carries the local card-file JSON.
        map["dataJson"] = jsonString
        map["dataFile"] = jSONObject.toString()
        var writeCPU1Bean = WriteCPU1Bean()

        OkHttpUtils.request(
            this,
            WebContant.WSC_Card,
            WebContant.writeCPUV1CardData,
            map,
            object : RequestCallback {
                override fun onTread(responseStr: String) {
                    if (responseStr.contains("<cmdJson>")) {
                        val substring = responseStr.substring(
                            responseStr.lastIndexOf("<cmdJson>") + "<cmdJson>".length,
                            responseStr.indexOf("</cmdJson>")
                        )

                        writeCPU1Bean =
                            JSON.parseObject(substring, WriteCPU1Bean::class.java)

                    }
                }

                override fun onUiTread(responseStr: String) {
                    // Passes on the File01 and File02 parsed from cmdJson; without a cmdJson
                    // element they keep the fresh bean's values.
                    CheckCPU1File(writeCPU1Bean.File01,writeCPU1Bean.File02)
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * Sends a select and a challenge to the card, then asks the service for a check command over
     * the reply. If the card answers that command with a reply ending in 9000, it goes on to
     * WriteCPUV1File01.
     */
    private fun CheckCPU1File(f01: String, f02: String) {
        val format = "yyyyMMddHHmm"
        val sdf = SimpleDateFormat(format)
        val dataTime_DAPI003: String = sdf.format(Date())
        val maps_APDI003: MutableMap<String, String> = HashMap()
        maps_APDI003["userId"] = mUserId //账号
        maps_APDI003["dataTime"] = dataTime_DAPI003 //日期及时间
        maps_APDI003["data"] = logdata //返回数据
        maps_APDI003["meterId"] = MeterID // 仪表编号
        maps_APDI003["cardNo"] = cardNo //卡编号
        val cmd0 = "00A40000023f02"
        SendData(cmd0)
        Thread.sleep(500)
        // dataString is cleared only after the first command's 500 ms wait, so the value read
        // below is the second command's reply alone.
        CnmApplication.application!!.dataString = ""
        val cmdRandom = "0084000008"
        SendData(cmdRandom)
        Thread.sleep(200)
        // Drops the first 4 and last 4 characters: a 24-character reply leaves 16. Replies shorter
        // than 8 characters make substring throw.
        val randoma: String =
            CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)
        maps_APDI003["random"] = randoma //随机数
        val dataJson: JSONObject = JSONObject().put("File0A", mFileOA).put("File01", mFile01).put("File02", mFile02)
        val str = dataJson.toString()
        maps_APDI003["dataJson"] = str
        var cmd = ""
        OkHttpUtils.request(this,
            WebContant.WSC_Card,
            WebContant.CheckCPUV1File,
            maps_APDI003,
            object : RequestCallback {
                override fun onTread(str: String) {
                    val strClassName1: String = WebContant.CheckCPUV1File + "Result"
                    val wrapper =
                        XmlParerString("cmd", strClassName1)
                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    parser.parse(ByteArrayInputStream(str.toByteArray(Charsets.UTF_8)), wrapper)
                    if (wrapper.mResultStr != null) {
                        cmd = wrapper.mResultStr!!
                    }
                }

                // Sends the service's command and waits 500 ms. An empty reply, or one not ending
                // in 9000, stops the chain without a message.
                override fun onUiTread(str: String) {
                    CnmApplication.application!!.dataString = ""
                    SendData(cmd)
                    Thread.sleep(500)
                    val dataString: String = CnmApplication.application!!.dataString
                    if (dataString == "") {
                        return
                    }
                    val end = dataString.substring(
                        dataString.length - 4,
                        dataString.length
                    )
                    if (end != "9000") {
                        return
                    }else{
                        WriteCPUV1File01(f01,f02)
                    }
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * Gets an 8-character reply fragment from the card, asks the service for two write commands,
     * and sends them in order. The second is sent only after the first reply ends in 9000.
     */
    private fun WriteCPUV1File01(f01: String, f02: String) {
        val format = "yyyyMMddHHmm"
        val sdf = SimpleDateFormat(format)
        val dataTime_DAPI003: String = sdf.format(Date())
        val maps_APDI003: MutableMap<String, String> = HashMap()
        maps_APDI003["userId"] = mUserId //账号
        maps_APDI003["dataTime"] = dataTime_DAPI003 //日期及时间
        maps_APDI003["data"] = logdata //返回数据
        maps_APDI003["meterId"] = MeterID // 仪表编号
        maps_APDI003["cardNo"] = cardNo //卡编号
        maps_APDI003["file01"] = f01
        var cmdRandom = "0084000004"
        CnmApplication.application!!.dataString = ""
        SendData(cmdRandom)
        Thread.sleep(200)
        // Takes characters 4 to 12 whatever the reply length, so the reply needs at least 12
        // characters.
        val randoma: String =
            CnmApplication.application!!.dataString.substring(4, 12)
        maps_APDI003["random"] = randoma //随机数
        val dataJson1: JSONObject = JSONObject().put("File0A", mFileOA).put("File01", mFile01).put("File02", mFile02)
        val str = dataJson1.toString()
        maps_APDI003["dataJson"] = str
        var writeCPU1Bean = WriteCPU1Bean()
        OkHttpUtils.request(this,
            WebContant.WSC_Card,
            WebContant.WriteCPUV1File01,
            maps_APDI003,
            object : RequestCallback {
                override fun onTread(str: String) {
                    if (str.contains("<resultJson>")) {
                        val dataJson: String =
                            str.substring(str.lastIndexOf("<resultJson>") + 12, str.indexOf("</resultJson>"))
                        this@ConnectBluetoothActivity.dataJson = dataJson
                    }
                    if (str.contains("<cmdJson>")) {
                        val cmdJson: String =
                            str.substring(str.lastIndexOf("<cmdJson>") + 9, str.indexOf("</cmdJson>"))
                        writeCPU1Bean = JSON.parseObject(cmdJson, WriteCPU1Bean::class.java)
                    }
                }

                override fun onUiTread(str: String) {
                    // jj01 and jj02 record which command got a reply ending in 9000, and they
                    // choose the error toast. With both true, nothing further is shown.
                    if (writeCPU1Bean.cmd01 != "" && writeCPU1Bean.cmd02 != "") {
                        var jj01 = false
                        var jj02 = false
                        CnmApplication.application!!.dataString = ""
                        SendData(writeCPU1Bean.cmd01)
                        Thread.sleep(200)
                        val dataStringtest01: String = CnmApplication.application!!.dataString
                        if (dataStringtest01 != "") {
                            var end = CnmApplication.application!!.dataString.substring(
                                CnmApplication.application!!.dataString.length - 4,
                                CnmApplication.application!!.dataString.length
                            )
                            if (end == "9000") {
                                jj01 = true
                                CnmApplication.application!!.dataString = ""
                                SendData(writeCPU1Bean.cmd02)
                                Thread.sleep(200)
                                if (CnmApplication.application!!.dataString != "") {
                                    end = CnmApplication.application!!.dataString.substring(
                                        CnmApplication.application!!.dataString.length - 4,
                                        CnmApplication.application!!.dataString.length
                                    )
                                    if (end == "9000") {
                                        jj02 = true
                                    }
                                }
                            }
                        }
                        if (!jj01) {
                            UIHelper.show(this@ConnectBluetoothActivity, "返回1.0写卡参数CMD1错误")
                            return
                        }
                        if (!jj02) {
                            UIHelper.show(this@ConnectBluetoothActivity, "返回1.0写卡参数CMD2错误")
                            return
                        }
                    } else {
                        UIHelper.show(this@ConnectBluetoothActivity, "返回1.0写卡参数CMD1，CMD2为空")
                        return
                    }
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * Sends the six version-2 card files and logdata to the card service. The resultJson it
     * returns goes on to Write20Card.
     */
    private fun Read20Card(keystring: String) {
        val format = "yyyyMMddHHmm"
        val sdf = SimpleDateFormat(format)
        val dataTime_DAPI003: String = sdf.format(Date())
        val maps_APDI003: MutableMap<String, String> = HashMap()
        maps_APDI003["userId"] = mUserId //账号
        maps_APDI003["appKey"] = keystring
        maps_APDI003["dataTime"] = dataTime_DAPI003 //日期及时间
        maps_APDI003["data"] = logdata //返回数据
        maps_APDI003["meterId"] = MeterID // 仪表编号
        val dataJson: JSONObject = JSONObject().put("File15", mFile15).put("File02", mFile02).put("File1E", mFile1E)
            .put("File05", mFile05).put("File0A", mFile0A).put("File0C", mFile0C)
        val str = dataJson.toString()
        maps_APDI003["dataJson"] = str
        maps_APDI003["dataMac"] = ""
        result = CheckCardEntity()
        OkHttpUtils.request(this,
            WebContant.WSC_Card,
            WebContant.ReadCPUV2CardData,
            maps_APDI003,
            object : RequestCallback {
                override fun onTread(str: String) {
                    if (str.contains("<resultJson>")) {
                        val resultJson: String =
                            str.substring(str.lastIndexOf("<resultJson>") + 12, str.indexOf("</resultJson>"))
                        this@ConnectBluetoothActivity.dataJson = resultJson
                    }
                }

                override fun onUiTread(str: String) {
                    // Write20Card receives dataJson as its keystring argument.
                    Write20Card(this@ConnectBluetoothActivity.dataJson)
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * keystring goes into both appKey and dataJson, and meterId takes meterNo, not MeterID. The
     * six-file JSON goes as dataFile.
     */
    private fun Write20Card(keystring: String) {
        UIHelper.show(this, logdata.length.toString())
        val format = "yyyyMMddHHmm"
        val sdf = SimpleDateFormat(format)
        val dataTime_DAPI003: String = sdf.format(Date())
        val maps_APDI003: MutableMap<String, String> = HashMap()
        maps_APDI003["userId"] = mUserId //账号
        maps_APDI003["appKey"] = keystring
        maps_APDI003["dataTime"] = dataTime_DAPI003 //日期及时间
        maps_APDI003["data"] = logdata //返回数据
        maps_APDI003["meterId"] = meterNo // 仪表编号
        maps_APDI003["money"] = "100"
        maps_APDI003["gas"] = "100"
        val dataJson: JSONObject = JSONObject().put("File15", mFile15).put("File02", mFile02).put("File1E", mFile1E)
            .put("File05", mFile05).put("File0A", mFile0A).put("File0C", mFile0C)
        maps_APDI003["dataJson"] = keystring
        val str = dataJson.toString()
        maps_APDI003["dataFile"] = str
        maps_APDI003["dataMac"] = ""
        var writeCPU1Bean = WriteCPU1Bean()
        OkHttpUtils.request(this,
            WebContant.WSC_Card,
            WebContant.writeCPUV2CardData,
            maps_APDI003,
            object : RequestCallback {
                override fun onTread(str: String) {
                    if (str.contains("<resultJson>")) {
                        val cmdJson: String =
                            str.substring(str.lastIndexOf("<resultJson>") + 12, str.indexOf("</resultJson>"))
                        writeCPU1Bean = JSON.parseObject(cmdJson, WriteCPU1Bean::class.java)
                    }
                }

                override fun onUiTread(str: String) {
                    //保存卡文件
                    if (writeCPU1Bean.File02 != "" && writeCPU1Bean.File08 != "" && writeCPU1Bean.File1E != ""
                    ) {
                        // The 02, 08 and 1E file steps run in that order. Each starts only when
                        // the previous step's reply ends in 9000.
                        Write02txt(writeCPU1Bean)
                    }
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * Sends four reader commands, then sends the fourth reply's payload to the service as
     * chargeData, and runs the returned command. A reply ending in 9000 moves on to Write08txt.
     */
    private fun Write02txt(writeCPU1Bean: WriteCPU1Bean) {
        UIHelper.show(this@ConnectBluetoothActivity, logdata.length.toString())
        val formatter = SimpleDateFormat("yyyyMMddHHmm")
        val datestr = formatter.format(Date())

        val mListString = HashMap<String, String>()
        // This first command goes without the length prefix (add is false); the next three get it.
        SendData("120006001200000000", false)
        Thread.sleep(500)
        SendData("00A40000023f01")
        Thread.sleep(500)
        SendData("0020000006112233445566")
        Thread.sleep(500)
        // Cleared only before the fourth command, so chargeData comes from that command's reply
        // alone.
        CnmApplication.getApplication()!!.dataString = ""
        SendData("805000020B01" + writeCPU1Bean.File02 + "123456789012")
        Thread.sleep(500)

        mListString["userId"] = mUserId
        mListString["file02"] = writeCPU1Bean.File02
        // Drops the first 4 and last 4 characters of the reply; a 20-character reply gives 12
        // characters of chargeData.
        val chargeData = CnmApplication.getApplication()!!.dataString.substring(4, CnmApplication.getApplication()!!.dataString.length - 4)
        mListString["chargeData"] = chargeData
        mListString["cardNo"] = cardNo
        mListString["dataTime"] = datestr
        mListString["dataMac"] = ""

        var cmd = ""

        OkHttpUtils.request(
            this@ConnectBluetoothActivity, WebContant.WSC_Card,
            WebContant.writeCNCard02File, mListString, object : RequestCallback {
                override fun onTread(responseStr: String) {
                    val cmdpath = (WebContant.writeCNCard02File + "Result")
                    val mXmlParerString = XmlParerString("cmd", cmdpath)

                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    parser.parse(ByteArrayInputStream(responseStr.toByteArray()), mXmlParerString)
                    if (mXmlParerString.mResultStr != null) {
                        cmd = mXmlParerString.mResultStr!!
                    }
                }

                override fun onUiTread(responseStr: String) {
                    // An empty cmd, meaning the reply had no cmd element, ends the chain without a
                    // message.
                    if (cmd != "") {
                        CnmApplication.getApplication()!!.dataString = ""
                        SendData(cmd)
                        Thread.sleep(300)
                        if (CnmApplication.getApplication()!!.dataString != "") {
                            val cmdstr = (CnmApplication.getApplication()!!.dataString).substring(CnmApplication.getApplication()!!.dataString.length - 4, CnmApplication.getApplication()!!.dataString.length)
                            if (cmdstr == "9000") {
                                Write08txt(writeCPU1Bean)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                }

            }
        )
    }

    /**
     * Selects the next file, takes an 8-character fragment of the following reply as random, and
     * asks the service for the write command. It runs that command and continues with Write1etxt
     * when the reply ends in 9000.
     */
    private fun Write08txt(writeCPU1Bean: WriteCPU1Bean) {
        UIHelper.show(this@ConnectBluetoothActivity, logdata.length.toString())
        val formatter = SimpleDateFormat("yyyyMMddHHmm")
        val datestr = formatter.format(Date())

        val mListString = HashMap<String, String>()
        SendData("00A40000020008")
        Thread.sleep(500)
        CnmApplication.getApplication()!!.dataString = ""
        SendData("0084000004")
        Thread.sleep(500)

        mListString["userId"] = mUserId
        mListString["file08"] = writeCPU1Bean.File08
        // The fragment is characters 4 to 12, so this reply must have at least 12 characters.
        var random = CnmApplication.getApplication()!!.dataString.substring(4, 12)
        mListString["random"] = random
        mListString["cardNo"] = cardNo
        mListString["dataTime"] = datestr
        mListString["dataMac"] = ""

        var cmd = ""

        OkHttpUtils.request(
            this@ConnectBluetoothActivity, WebContant.WSC_Card,
            WebContant.writeCNCard08File, mListString, object : RequestCallback {
                override fun onTread(responseStr: String) {
                    val cmdpath = (WebContant.writeCNCard08File + "Result")
                    val mXmlParerString = XmlParerString("cmd", cmdpath)

                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    parser.parse(ByteArrayInputStream(responseStr.toByteArray()), mXmlParerString)
                    if (mXmlParerString.mResultStr != null) {
                        cmd = mXmlParerString.mResultStr!!
                    }
                }

                override fun onUiTread(responseStr: String) {
                    if (cmd != "") {
                        CnmApplication.getApplication()!!.dataString = ""
                        SendData(cmd)
                        Thread.sleep(300)
                        if (CnmApplication.getApplication()!!.dataString != "") {
                            val cmdstr = (CnmApplication.getApplication()!!.dataString).substring(CnmApplication.getApplication()!!.dataString.length - 4, CnmApplication.getApplication()!!.dataString.length)
                            if (cmdstr == "9000") {
                                Write1etxt(writeCPU1Bean)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                }

            }
        )
    }

    /**
     * The last step of the version-2 write: the same select, random, request and send sequence for
     * file 1E. A reply ending in 9000 shows the success toast.
     */
    private fun Write1etxt(writeCPU1Bean: WriteCPU1Bean) {
        val formatter = SimpleDateFormat("yyyyMMddHHmm")
        val datestr = formatter.format(Date())

        val mListString = HashMap<String, String>()
        SendData("00A4000002001E")
        Thread.sleep(500)
        CnmApplication.getApplication()!!.dataString = ""
        SendData("0084000004")
        Thread.sleep(500)

        mListString["userId"] = mUserId
        mListString["file1e"] = writeCPU1Bean.File1E
        var random = CnmApplication.getApplication()!!.dataString.substring(4, 12)
        mListString["random"] = random
        mListString["cardNo"] = cardNo
        mListString["dataTime"] = datestr
        mListString["dataMac"] = ""

        var cmd = ""

        OkHttpUtils.request(this@ConnectBluetoothActivity, WebContant.WSC_Card,
            WebContant.writeCNCard1eFile, mListString, object : RequestCallback {
                override fun onTread(responseStr: String) {
                    val cmdpath = (WebContant.writeCNCard1eFile + "Result")
                    val mXmlParerString = XmlParerString("cmd", cmdpath)

                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    parser.parse(ByteArrayInputStream(responseStr.toByteArray()), mXmlParerString)
                    if (mXmlParerString.mResultStr != null) {
                        cmd = mXmlParerString.mResultStr!!
                    }
                }

                override fun onUiTread(responseStr: String) {
                    if (cmd != "") {
                        CnmApplication.getApplication()!!.dataString = ""
                        SendData(cmd)
                        Thread.sleep(300)
                        if (CnmApplication.getApplication()!!.dataString != "") {
                            val cmdstr = (CnmApplication.getApplication()!!.dataString).substring(CnmApplication.getApplication()!!.dataString.length - 4, CnmApplication.getApplication()!!.dataString.length)
                            if (cmdstr == "9000") {
                                UIHelper.show(this@ConnectBluetoothActivity, "写入2。0成功")
                            }
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                }

            }
        )
    }

    /**
     * Can be called from reader callbacks; it posts the menu refresh to the UI thread.
     */
    private fun updateMenu() {
        runOnUiThread {
            invalidateOptionsMenu()
        }
    }

    /**
     * Adds a wrap-content progress bar, centred, on top of the activity's content FrameLayout and
     * returns it.
     */
    private fun createProgressBar(context: Context): ProgressBar {
        val layout = findViewById<View>(android.R.id.content) as FrameLayout
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        val mProgressBar = ProgressBar(context)
        mProgressBar.layoutParams = params
        mProgressBar.visibility = View.VISIBLE
        layout.addView(mProgressBar)
        return mProgressBar
    }

    private fun showProgressBar_BLEScan(state: Boolean) {
        runOnUiThread {
        }
    }

     /**
      * Reloads the meter's account fields from the meter service and shows them. It returns at
      * once, closing the dialog, when MeterID is empty.
      */
     fun getdata() {
        dialog!!.showingDilog("加载中")
        if (MeterID == "") {
            dialog!!.dismisLoadingDialog()
            return
        }
        val map: MutableMap<String, String> =
            HashMap()
        map["userId"] = mUserId
        map["meterId"] = MeterID
        val datetime = TimeUtil.getTime2()
        map["dataTime"] = datetime
        // The MAC input is MeterID followed by mUserId, so meter "M1" and user "U9" give "M1U9".
        // That text is keyed with the application's user key and this request's time.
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

            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    var head = "<jsonList>"
                    var tail = "</jsonList>"
                    // Takes the text between the last "<jsonList>" and the first "</jsonList>" and
                    // parses it into meter entries.
                    var json = responseStr.substring(responseStr.lastIndexOf(head) + head.length, responseStr.indexOf(tail))
                    entity = JsonParserList().FlowMeterinfo(json)
                }
            }

            override fun onUiTread(responseStr: String) {
                dialog!!.dismisLoadingDialog()
                // Only the first entry is used. An empty list, or a reply without jsonList, leaves
                // every field and view unchanged.
                if (entity.size != 0) {
                    MeterName = entity[0].MeterName
                    SaleWay = entity[0].SaleWay
                    ICType = entity[0].ICType
                    RemainMoney = entity[0].RemainMoney
                    GasPrice = entity[0].GasPrice
                    UserAddr = entity[0].UserAddr
                    meterNo = entity[0].MeterNo
                    UserName = entity[0].UserName
                    if (entity[0].OtherSystemCharge == "2") {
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
        // In factory mode only the test button is enabled; send and OTA keep their current state.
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

    /**
     * The boolean travels as arg1, 1 or 0, because NoLeakHandler reads arg1 rather than obj.
     */
    private fun enableButton_async(btn: Button, enable: Boolean) {
        val msg = handler!!.obtainMessage(MSG_ACTION_ENABLE_BUTTON)
        msg.obj = btn
        msg.arg1 = if (!enable) 0 else 1
        handler!!.sendMessage(msg)
    }

    /**
     * arg1 0 hides the list (GONE) and 1 shows it.
     */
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

    /**
     * status goes into obj, but NoLeakHandler ignores it and always plays the same pattern.
     */
    private fun ShowVibrator_async(status: Byte?) {
        val msg = handler!!.obtainMessage(MSG_SHOW_VIBRATOR)
        msg.obj = status
        handler!!.sendMessage(msg)
    }

    /**
     * The argument only decides between clearing and refilling. A refill always reads BLEReader's
     * current device list, which keeps rows aligned with connectGatt positions.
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

    /**
     * Only request code 1 with coarse location first, or an empty permission list, is handled. A
     * denial there shows a toast and the screen stays open.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && (permissions.isEmpty() || permissions[0] == Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this,
                    "未开启定位权限，请手动到设置去开去权限",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * True when either the GPS or the network provider is on. checkGpsIsOpen accepts GPS only, so
     * the two checks can disagree.
     */
    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager =
            context.getSystemService(LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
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

    /**
     * Shows the GPS prompt only while GPS is off. Its confirm button opens the location settings
     * with GPS_REQUEST_CODE, and onActivityResult checks again on return.
     */
    private fun openGPSSEtting() {
        if (!checkGpsIsOpen()) {
            var callback: DialogDoubleBtn.DialogClickLisetener?
            callback = object : DialogDoubleBtn.DialogClickLisetener{
                override fun DialogClick(`object`: Any?) {
                    val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS) // 设置完成后返回到原来的界面
                    startActivityForResult(intent, GPS_REQUEST_CODE)
                }
            }
            dialogDoubleBtn = DialogDoubleBtn(this, callback, "前往打开GPS")
            dialogDoubleBtn!!.setConfirm("前往")
            dialogDoubleBtn!!.show(this)
        }
    }

    /**
     * Checks the GPS provider alone; onResume and openGPSSEtting use it.
     */
    private fun checkGpsIsOpen(): Boolean {
        val locationManager = this
            .getSystemService(LOCATION_SERVICE) as LocationManager
        return  locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Receives BLEReader events. View changes go through the _async helpers or through
     * updateDeviceList's runOnUiThread.
     */
    inner class BLEReader_Callback : IBLEReader_Callback {
        override fun onLeScan(lists: List<WDBluetoothDevice>) {
            updateDeviceList(lists)
        }

        /**
         * Status 0 is a connection, and data is the device name stored in devicename. Status 1 is
         * a disconnect, which clears it. Status 2 only resets the label.
         */
        override fun onConnectGatt(status: Int, data: Any) {
            when (status) {
                0 -> {
                    CnmApplication.application!!.devicename = data as String
                    updateStatusBar_async(data.toString())
                    enableAllButton_async()
                    showProgressBar_BLEScan(false)
                    // Only the first connection per instance shows the dialog and starts readCard
                    // through MSG_ICTYPE.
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
                    CnmApplication.application!!.devicename = ""
                }
                2 -> updateStatusBar_async("连接蓝牙")
            }
        }

        override fun onServicesDiscovered(status: Int, data: Any) {
            // Status 30 carries a Boolean for whether services are usable. When it is true the
            // reader MAC is saved through UserInfo and the action buttons are enabled.
            if (status == 30) {
                if (data as Boolean) {
                    val macAddress: String = BLEReader.getInstance().deviceMacAddress
                    UserInfo.saveUserInfo(this@ConnectBluetoothActivity,
                            UserInfo.KEY_MAC_ADDRESS, macAddress)
                    if (CnmApplication.application!!.g_factory_mode) {
                        enableButton_async(findViewById(R.id.btn_test), true)
                        val msg: Message = handler!!.obtainMessage(MSG_ACTION_AUTO_TEST)
                        handler!!.sendMessageDelayed(msg, 1000)
                    } else {
                        enableButton_async(findViewById(R.id.btn_send), true)
                        enableButton_async(findViewById(R.id.btn_ota), true)
                        enableButton_async(findViewById(R.id.btn_test), true)
                    }
                } else {
                    enableButton_async(findViewById(R.id.btn_send), false)
                    enableButton_async(findViewById(R.id.btn_ota), false)
                    enableButton_async(findViewById(R.id.btn_test), false)
                }
            }
        }

        override fun onCharacteristicChanged(status: Int, data: Any) {
            // Status 20 is a reply from the reader. Outside factory mode its hex text is appended
            // to dataString, which each card step clears before sending and reads after its wait.
            if (status == 20) {
                if (!CnmApplication.application!!.g_factory_mode) {
                    val rcvStr = PosUtils.bcdToString(data as ByteArray)
                    CnmApplication.application!!.dataString =
                            CnmApplication.application!!.dataString + rcvStr
                }
            }
        }

        /**
         * Status 1 is the erase phase, 2 is progress, 3 is elapsed time, 20 and 21 are completion,
         * and 10 to 13 are failures. Completion and failure both re-enable the file list and
         * buttons.
         */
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
                    // data holds done and total counts: 512 of 2048 gives 25. Integer division
                    // rounds down, and only a value above g_ota_pernext is shown.
                    val per = oi[0] * 100 / oi[1]
                    if (g_ota_pernext < per) {
                        g_ota_pernext = per
                        updateOTAStatus_async(per.toString() + "%")
                        updateProcessBar_async(per)
                    }
                }
                3 -> {
                    val time = data as Long
                    // data is elapsed milliseconds: 4500 ms gives 4 s. Only a second count above
                    // g_ota_timenext is shown.
                    val secs = (time / 1000).toInt()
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
                ibretVal = BLEReader.getInstance().setBLEParameter(2)
            }
            // Every other model returns 0 without changing any parameter.
            return ibretVal
        }

        override fun onReadRemoteRssi(rssi: Int) {
            Log.d(TAG, "rssi=$rssi")
        }

    }
}
