package com.jallarix.Activity

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.ixreno.pos.sdk.blereader.BLEReader
import com.ixreno.pos.sdk.utils.PosUtils
import com.jallarix.BaseActivity
import com.jallarix.R
import com.jallarix.entity.CheckCardEntity
import com.jallarix.receiver.BlueToothConnectReceiver
import com.jallarix.util.WindowUiProxy
import org.greenrobot.eventbus.EventBus

class ConnectBluetoothActivity : BaseActivity() {

    var isadd = false
    var mFile02: String = ""

    var meterNo: String = ""

    companion object {
        var USER_TYPE = "user_type"
        var BLUE_CODE = 201
        var insert: ConnectBluetoothActivity? = null
    }

    private lateinit var handler: NoLeakHandler
    internal var myhandler: Handler = Handler()
    var resultString: MutableList<String> = ArrayList()

    var dataJson: String = ""

    var cardJson: String = ""

    var SaleWay: String = ""

    var dialog: WindowUiProxy? = null

    private var dialoggps: AlertDialog.Builder? = null

    var blueToothConnectReceiver: BlueToothConnectReceiver? = null

    var UserName: String = ""

    var UserAddr: String = ""

    var GasPrice: String = ""

    var usertype: String = ""

    var TAG: String = ""

    var MeterName: String = ""

    var MeterID: String = ""

    var ICType: String = ""

    var isnext = 0

    var cardNo: String = ""

    var RemainMoney: String = ""

    var isfirst = false

    var result: CheckCardEntity? = null

    var mFile15: String = ""

    var mFile0A: String = ""

    var mFile0C: String = ""

    var mFile05: String = ""

    var mFile08: String = ""

    var mFile1E: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.connect_bluetooth, "连接蓝牙读卡器")
        dialog = WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)
        EventBus.getDefault().register(this)
        insert = this
        handler = NoLeakHandler(this)
        init()
        blueReceiver()
        setListener()
        dialoggps = AlertDialog.Builder(this)
    }
    internal var g_device_mac: String = ""

    internal var g_device_name: String = ""

    internal val SCAN_TIMEOUT_MS = 30000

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
        var len: Int = str.length / 2
        // The prefix is the byte count of the data before prefixing, as 4 hex digits: "A1B2C3"
        // gives 0003 and is sent as "0003A1B2C3".
        var errlog = String.format("%04x", len)
        if (add)
            str = errlog + str
        try {
            // This is checked after prefixing. The 4-char prefix keeps parity, so an odd-length
            // input is rejected here.
            if (str.length % 2 != 0) {
                Toast.makeText(this, "invalid data, not even number", Toast.LENGTH_LONG).show()
                return
            }
            eventCmd = PosUtils.stringToBcd(str)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // eventCmd stays null if stringToBcd throws, and then nothing is sent.
        if (eventCmd == null) {
            Toast.makeText(this, "invalid data", Toast.LENGTH_LONG).show()
            return
        }

        if (str.length > 40) {
            var sendtimes = 0
            // Chunks are 40 hex chars, or 20 bytes. For example, 100 chars give two full chunks
            // (0–40, 40–80), then the 20-char tail.
            sendtimes = str.length / 40
            errorCode = 0
            len = 0
            while (len < sendtimes) {
                // This is true only for the final full chunk. The tail shorter than 40 chars is
                // sent only here.
                if (len == str.length / 40 - 1) {
                    errorCode = BLEReader.getInstance().sendData(PosUtils.stringToBcd(str.substring(40 * len, 40 * len + 40)))
                    // The calling thread blocks 100 ms after each full chunk.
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
            // Data of 40 chars or fewer goes out in a single write.
            errorCode = BLEReader.getInstance().sendData(eventCmd)
        }
        // errorCode holds only the last write's result, so an earlier chunk's code is not logged.
        if (errorCode != 0)
            Log.d(TAG, "T--> $str failed, rc=$errorCode")
        else
            Log.d(TAG, "T--> $str")
    }
}
