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

/**
在线抄表 连接蓝牙
 */
class ConnectBluetoothActivity() : BaseActivity() {

    companion object {
        var BLUE_CODE = 200
        var USER_TYPE = "USER_TYPE"
        var insert: ConnectBluetoothActivity? = null
    }

    private var bleAdapter: BLEAdapter? = null

    private var handler: NoLeakHandler? = null

    var mBluetoothGatt: BluetoothGatt? = null

    var isSend = false

    var isadd = false

    var isfirst = false

    var isnext = 0

    var mConnected = false

    var mDevice: BluetoothDevice? = null

    var sharedPreferences: SharedPreferences? = null

    var dialog: WindowUiProxy? = null

    var dialogDoubleBtn: DialogDoubleBtn? = null

    var dialoggps: AlertDialog.Builder? = null

    var result: CheckCardEntity? = null

    var blueToothConnectReceiver: BlueToothConnectReceiver? = null

    /**
     * Read results are compared as strings, not numbers.
     */
    val Bule_SUCESS = "1"//读卡成功
    val Bule_SHOPPING = "2"//购物卡
    val Bule_NOT_CN_CARD = "-1"//非本系统卡
    val Bule_ERROR = "-2"//读卡失败
    val Bule_ERROR_CARD_Meterid = "-3"//当前卡和表不 匹配

    private val GPS_REQUEST_CODE = 6

    var mac: String = ""

    internal var ble_callback = BLEReader_Callback()

    var blackdata = ""
    var isServiceConnected = true
    var logdata = ""

    var datacallback = ""
    val mHandler = Handler()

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
    var MeterName = ""
    var UserAddr = ""
    var UserName = ""

    var resultString: List<String> = ArrayList()

    var dataJson = ""

    var cardNo = ""
    var usertype = ""


    var cardJson = ""


    var g_device_name = ""    //蓝牙名称
    var g_device_mac = ""     //蓝牙MAC地址

    //扫描超时时间
    private val SCAN_TIMEOUT_MS = 20000

    var myhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Every branch dereferences dialog with !!, so messages must not arrive before dialog
            // is assigned.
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
                3 -> {

                    dialog!!.dismisLoadingDialog()
                    // The link is kept only while the service is connected and a device name is
                    // stored in the application; in every other case the GATT connection is
                    // dropped.
                    if (BLEReader.getInstance().isServiceConnected) {
                        if (CnmApplication.application!!.devicename == "") {
                            BLEReader.getInstance().disconnectGatt()
                        }
                    } else {
                        BLEReader.getInstance().disconnectGatt()
                    }


                }
                4 -> {
                    dialog!!.showingDilog("正在读卡")
                    // readCard only starts a worker thread and returns, so the dismiss below runs
                    // without waiting for the card data.
                    readCard()

                    dialog!!.dismisLoadingDialog()

                }
            }

        }
    }

    //读卡
    var ICType = ""
    var RemainMoney = ""
    var GasPrice = ""

    var TAG = "TAG"

    var mGattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            Log.d("haha", "onConnectionStateChange: $newState")
            // A nonzero status is a failed GATT operation. Both the callback's gatt and the stored
            // one are closed and the field is cleared, so a later connect starts from null.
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
            // 2 and 0 are the platform's connected and disconnected states. Discovery is started
            // through the stored field, which must already be set when the connection completes.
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

        // Each notification is appended as hex to logdata, which is never cleared here. The send
        // and add flags are reset so the next exchange can proceed.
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

    private val mConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            BluetoothLog.v(String.format("DeviceDetailActivity onConnectStatusChanged %d in %s", status, Thread.currentThread().name))
            // Only status 16 counts as connected; any other value clears the flag.
            mConnected = status == 16
        }
    }

    private var isjump: Boolean? = false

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

    fun readCard() {
        Log.e(TAG, "ReadCarInfo: ")
        // The read runs on a new thread, so readCard returns at once and RemainMoney and GasPrice
        // are set later, off the main thread.
        Thread {
            val readCard1 = BLEReader.getInstance().readCard()
            Log.e(TAG, "validate1: $readCard1")
            //检验金额
            if (readCard1 != null && readCard1[21] != "1") {
                Log.e(TAG, "validate1: 余额=${readCard1[12]}$readCard1")
                // The four pieces of entry 6 are joined in order, read as one hex number and
                // divided by 100. For example, joined text "00002710" is 10000, giving "100.0".
                // parseInt throws on a non-hex digit or on a value above 7FFFFFFF, and nothing in
                // this thread catches it.
                RemainMoney = "${Integer.parseInt(readCard1[6][0] + readCard1[6][1] + readCard1[6][2] + readCard1[6][3], 16).toFloat() / 100}"
                Log.e(TAG, "validate1: 单价=${Integer.parseInt(readCard1[7][0] + readCard1[7][1], 16).toFloat() / 100}")
                // Only the first two pieces of entry 7 form the price. For example, "01F4" is 500,
                // giving "5.0".
                GasPrice = "${Integer.parseInt(readCard1[7][0] + readCard1[7][1], 16).toFloat() / 100}"
                DataHandler(readCard1)
                // The serial number is logged as a whole hex value, without the division by 100.
                Log.e(TAG, "validate1: 当前流水号=${Integer.parseInt(readCard1[9][0] + readCard1[9][1] + readCard1[9][2] + readCard1[9][3], 16)}")
                Log.e(TAG, "validate1: 用气量=${Integer.parseInt(readCard1[8][0] + readCard1[8][1] + readCard1[8][2] + readCard1[8][3], 16).toFloat() / 100}")
                Log.e(TAG, "validate1: 充值量=${Integer.parseInt(readCard1[15][0] + readCard1[15][1] + readCard1[15][2] + readCard1[15][3], 16).toFloat() / 100}")
                Log.e(TAG, "validate1: 表连续使用次数=${Integer.parseInt(readCard1[18][0] + readCard1[18][1], 16)}")

            }
        }.start()


    }

    private inner class NoLeakHandler : Handler {
        private var view: WeakReference<ConnectBluetoothActivity?>? = null

        constructor(view: WeakReference<ConnectBluetoothActivity?>?) : super() {
            this.view = view
        }
    }
}
