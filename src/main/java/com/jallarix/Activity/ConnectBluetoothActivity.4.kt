package com.jallarix.Activity

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.IntentFilter
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixreno.pos.sdk.blereader.BLEReader
import com.jallarix.BaseActivity
import com.jallarix.ClientManager
import com.jallarix.CnmApplication
import com.jallarix.R
import com.jallarix.receiver.BlueToothConnectReceiver
import com.jallarix.util.AppConfig
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.UIHelper
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.utils.BluetoothLog
import org.greenrobot.eventbus.EventBus

class ConnectBluetoothActivity : BaseActivity() {
    var mDevice: BluetoothDevice? = null
    var mBluetoothGatt: BluetoothGatt? = null
    var sharedPreferences: SharedPreferences? = null
    private var isServiceConnected = false
    private lateinit var blackdata: String
    private lateinit var meterNo: String
    private lateinit var UserName: String
    private lateinit var UserAddr: String
    private lateinit var RemainMoney: String
    private lateinit var GasPrice: String
    private lateinit var MeterName: String
    private var handler: NoLeakHandler? = null
    private var isnext = 0
    var dialog: WindowUiProxy? = null
    //蓝牙广播
    private var blueToothConnectReceiver: BlueToothConnectReceiver? = null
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
    private fun blueReceiver(){
        blueToothConnectReceiver = BlueToothConnectReceiver()
        val intentFilter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
        registerReceiver(blueToothConnectReceiver, intentFilter)
        val intentFilter2 = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(blueToothConnectReceiver, intentFilter2)
        blueToothConnectReceiver!!.setOnBleConnectListener(object : BlueToothConnectReceiver.OnBleConnectListener {
            override fun onConnect(bluetoothDevice: BluetoothDevice) {
                // Devices that report no name or the literal "NULL" are rejected.
                if (bluetoothDevice.name != null && bluetoothDevice.name != "NULL") {
                    findViewById<RelativeLayout>(R.id.rl_bg).visibility = View.GONE
                    //存储当前连接的设备
                    val edit = sharedPreferences!!.edit()
                    // commit() writes the address synchronously under "REBULD" before card reading
                    // starts.
                    edit.putString("REBULD", bluetoothDevice.address)
                    edit.commit()
                    dialog!!.showingDilog("正在读卡")
                    val msg = handler!!.obtainMessage(4)
                    // Message 4 is delivered 1000 ms after the connect event.
                    myhandler!!.sendMessageDelayed(msg, 1000)
                } else {
                    UIHelper.show(this@ConnectBluetoothActivity, "该蓝牙设备不可用")
                }
            }

            override fun onDisConnect(bluetoothDevice: BluetoothDevice) {
                if (RechargeActivity.insert != null) {
                    if (RechargeActivity.insert!!.dialog != null) {
                        RechargeActivity.insert!!.dialog!!.dismisLoadingDialog()
                    }
                    Log.d("====================", "进来了: " + RechargeActivity.insert!!.mRollBackStr)
                    // A pending rollback string is only charged back when neither result screen is
                    // open.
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
        // Any previous binding is released before a new connection is attempted.
        unbindblue()
        findViewById<Button>(R.id.bt_onpen).text = String.format("%s%s", "正在连接", mDevice!!.address)
        findViewById<TextView>(R.id.tv_money).text = "未连接"
        val options = BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build()
        ClientManager.getClient().connect(mDevice!!.address, options, object :  BleConnectResponse {
            override fun onResponse(code: Int, data: BleGattProfile?) {
                BluetoothLog.v(String.format("profile:\n%s", data))
                findViewById<Button>(R.id.bt_onpen).text = String.format("%s", mDevice!!.name)
                // A separate GATT connection is opened here whatever code the library reports.
                mBluetoothGatt = mDevice!!.connectGatt(this@ConnectBluetoothActivity, false, mGattCallback)
            }
        })
    }

    lateinit var mGattCallback: BluetoothGattCallback

    override fun onDestroy() {
        unbindblue()
        unregisterReceiver(blueToothConnectReceiver)
        EventBus.getDefault().unregister(this)
        BLEReader.getInstance().disconnectGatt()
        // The stored device name is cleared so no device counts as connected once this screen is
        // gone.
        CnmApplication.getApplication()!!.setDevicename("")
        insert = null
        super.onDestroy()
    }

    /**
     * 发送普通計量卡指令
     */
    @Throws(InterruptedException::class)
    fun sendCmd(str: String, isAdd: Boolean): String {
        var str = str
        // The length prefix counts bytes, not hex chars. For example, "A1B2C3" (3 bytes) is sent
        // as "0003A1B2C3".
        if (isAdd) {
            str = String.format("%04x", str.length / 2) + str
        }
        // With no GATT or no connected service, nothing is written and "" is returned.
        if (mBluetoothGatt != null && isServiceConnected) {
            val service = mBluetoothGatt!!.getService(AppConfig.UUID_SERVICE)
            val nchar = service.getCharacteristic(AppConfig.UUID_WRITE)
            mBluetoothGatt!!.setCharacteristicNotification(nchar, true)
            val data = str.toByteArray()
            nchar.value = Utils.hex2byte(data)
            // 1 is WRITE_TYPE_NO_RESPONSE, so the write is not acknowledged by the peripheral.
            nchar.writeType = 1
            mBluetoothGatt!!.writeCharacteristic(nchar)
            // The reply is not awaited; the method returns whatever blackdata holds after this
            // fixed 3000 ms wait.
            Thread.sleep(3000)
            return blackdata
        }
        return ""
    }

    @Throws(InterruptedException::class)
    fun sendCmd(str: String): String {

        println("=====================str"+str)
        readcardcallback(blackdata)
        // This runs after readcardcallback has seen the current blackdata; -1 in isnext stops the
        // send.
        if (isnext == -1) return ""
        val str0 = String.format("%04x", str.length / 2) + str
        // The payload plus its 4-char length prefix is cut into 40-hex-char (20-byte) packets. For
        // example, 60 hex chars become "001e"+60 = 64 chars, sent as chars 0–39 and then 40–63.
        if (str0.length > 8 * 5) {
            val runshu = str0.length / (8 * 5)
            for (i in 0 until runshu + 1) {
                if (i == str0.length / (8 * 5)) {
                    //  发送最后一个指令包
                    val s2 = str0.substring(i * 4 * 10, str0.length)
                    // Only the last packet's reply is returned to the caller.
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
        readcardcallback(blackdata)
        // This is stricter than sendCmd: any non-zero isnext skips the send.
        if (isnext != 0) return ""
        // The frame is "12", a byte-length prefix and the payload. For example, 20 bytes give
        // "12"+"0014"+40 chars = 46 chars.
        val str0 = "12" + String.format("%04x", str.length / 2) + str
        if (str0.length > 8 * 5) {
            //  分包发送
            send4442Cmd2(str0.substring(0, 8 * 5))
            // At most two packets are sent: the first 40 chars, then all remaining chars together.
            return send4442Cmd2(str0.substring(8 * 5, str0.length))
        } else {
            return send4442Cmd2(str0)
        }
    }

    /**
     * 发送4442指令包
     */
    @Throws(InterruptedException::class)
    fun send4442Cmd2(str: String): String {
        if (mBluetoothGatt != null && isServiceConnected) {
            val service = mBluetoothGatt!!.getService(AppConfig.UUID_SERVICE)
            val nchar = service.getCharacteristic(AppConfig.UUID_WRITE)
            mBluetoothGatt!!.setCharacteristicNotification(nchar, true)
            val data = str.toByteArray()
            nchar.value = Utils.hex2byte(data)
            nchar.writeType = 1
            mBluetoothGatt!!.writeCharacteristic(nchar)
            // 4442 packets wait 2000 ms instead of the 3000 ms used by sendCmd.
            Thread.sleep(2000)
            return blackdata
        }
        return ""
    }

    companion object {
        var BLUE_CODE = 0
        var USER_TYPE: String = ""
        /**
         * This holds the current instance for other screens and is cleared in onDestroy.
         */
        var insert: ConnectBluetoothActivity? = null
    }
}
