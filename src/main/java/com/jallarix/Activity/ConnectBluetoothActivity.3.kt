package com.jallarix.Activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixreno.pos.sdk.blereader.BLEReader
import com.jallarix.Activity.TableActivity.OnlineRecordActivity
import com.jallarix.BaseActivity
import com.jallarix.ClientManager
import com.jallarix.CnmApplication
import com.jallarix.R
import com.jallarix.adapter.BLEAdapter
import com.jallarix.adapter.BaseAdapter
import com.jallarix.dialog.DialogDoubleBtn
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.UIHelper
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener

class ConnectBluetoothActivity : BaseActivity() {

    companion object {
        var BLUE_CODE: Int = 0
        var USER_TYPE: String = ""
        var insert: ConnectBluetoothActivity? = null
    }

    var meterNo: String = ""
    var SaleWay: String = ""//售电方式
    var MeterID: String = ""//表计号
    var MeterName: String = ""//表计名称
    var UserAddr: String = ""//住址
    var UserName: String = ""//客户名称


    private val SCAN_TIMEOUT_MS = 0
    var dialog: WindowUiProxy? = null
    private var dialogDoubleBtn: DialogDoubleBtn? = null//gps开关弹窗
    private var handler: NoLeakHandler? = null
    private var isfirst: Boolean = false
    var sharedPreferences: SharedPreferences? = null
    private lateinit var mac: String
    private var ble_callback: BLEReader_Callback = BLEReader_Callback()
    var isServiceConnected: Boolean = false
    var ICType: String = ""
    var RemainMoney: String = ""
    var GasPrice: String = ""
    private lateinit var TAG: String
    private var mDevice: BluetoothDevice? = null
    private val mConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String?, status: Int) {
        }
    }
    internal val MSG_ACTION_STOP_SCAN = 0x5001
    private val MSG_SET_TEXT = 0x5002
    private val MSG_APPEND_TEXT = 0x5003

    private lateinit var bleAdapter: BLEAdapter

    private fun setListener() {
        findViewById<Button>(R.id.tv_read).setOnClickListener {//读卡

            dialog!!.showingDilog("读卡中...")
        }
        findViewById<Button>(R.id.tv_confirm).setOnClickListener {//下一步
            // Moving on needs both a connected reader service and a non-empty device name.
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
            // A GasPrice extra is always put, as an empty string when there is no price.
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
            // Scanning is blocked until location services are on. The user is sent to the GPS
            // settings instead.
            if (!isLocServiceEnable(this)) {
                openGPSSEtting()
                return@setOnClickListener
            }
            // The enable request does not stop this handler, so the connected check below runs
            // whatever the user answers.
            if (!BLEReader.getInstance().isBLEnabled) {
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)


                startActivityForResult(intent, 1)
            }
            // When the reader is already connected to a named device, no scan is started. Instead,
            // message what=4 is sent through myhandler after 1000 ms.
            if (BLEReader.getInstance().isServiceConnected && CnmApplication.getApplication()!!.devicename != "") {
                dialog!!.showingDilog("正在读卡")
                val message = handler!!.obtainMessage(4)
                myhandler!!.sendMessageDelayed(message, 1000)
            } else {
                findViewById<RelativeLayout>(R.id.rl_bg).visibility=View.VISIBLE
                startScan()
            }
        }


        // From API 23 these permissions must be granted at runtime. Coarse location is needed for
        // BLE scan results. Both requests use request code 1.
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



        if (!BLEReader.getInstance().isBLEnabled) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

            startActivityForResult(intent, 1)
        }




        findViewById<LinearLayout>(R.id.ll_all).setOnClickListener {
        }

        // Tapping the overlay both hides it and stops the scan.
        findViewById<RelativeLayout>(R.id.rl_bg).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_bg).visibility=View.GONE
            stopScan()
        }



        if (CnmApplication.getApplication()!!.getG_factory_mode()) {
            findViewById<Button>(R.id.btn_send).visibility = View.GONE
            findViewById<Button>(R.id.btn_ota).visibility = View.GONE
            findViewById<EditText>(R.id.tv_data_send).visibility = View.GONE
            title =
                    "FQC (W1982) V" + getString(R.string.version_name)
        }

        // Buttons are enabled only when no scan is in progress. startScan() disables them again.
        if (!BLEReader.getInstance().inScanning()) {
            enableAllButton()
        }


        findViewById<View>(R.id.menu_scan).setOnClickListener { startScan() }
        findViewById<View>(R.id.menu_stop).setOnClickListener { stopScan() }

        class ItemClickListener : BaseAdapter.OnItemClickListener, AdapterView.OnItemClickListener {

            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                dialog!!.showingDilog("连接设备中...")
                if (BLEReader.getInstance().inScanning()) {
                    // The pending stop-scan message is removed so it cannot fire after the scan
                    // has already been stopped here.
                    handler!!.removeMessages(MSG_ACTION_STOP_SCAN)
                    BLEReader.getInstance().stopLeScan()
                    updateMenu()
                }

                BLEReader.getInstance().setAutoReconnect(false)
                showProgressBar_BLEScan(true)
                // This cast only works if BLEAdapter stores a BLEAdapterViewHolder as each row's
                // tag. Any other tag throws ClassCastException.
                val holder = view!!.tag as BLEAdapter.BLEAdapterViewHolder
                updateStatusBar_async("connecting " + holder.name.text + " " + holder.uuid.text + "...")

                if (CnmApplication.getApplication()!!.getG_factory_mode()) {
                    BLEReader.getInstance().disconnectGatt()

                    // In factory mode this sleeps 500 ms on the calling thread after
                    // disconnecting.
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
                // Any existing GATT link is dropped before connecting. The row position is passed
                // straight to connectGatt, so the list rows must stay in the order BLEReader holds
                // its devices.
                BLEReader.getInstance().disconnectGatt()
                BLEReader.getInstance().connectGatt(position)
                // The message is obtained from handler but sent through myhandler, so myhandler
                // receives what=3 after 10000 ms.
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
        updateDeviceList(BLEReader.getInstance().getDeviceLists())
        BLEReader.getInstance().set_callback(ble_callback)

    }

    private fun appendText(text: String) {
        Log.d(TAG, text)
        // Text goes through the handler so the view changes run on the handler's thread. A newline
        // is added to each appended line.
        handler!!.sendMessage(handler!!.obtainMessage(MSG_APPEND_TEXT, text + "\n"))
    }

    fun startScan() {


        // Returns without scanning while Bluetooth is off, so the scan has to be started again
        // after enabling.
        if (!BLEReader.getInstance().isBLEnabled) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

            startActivityForResult(intent, 1)


            return
        }
        // Any running scan is stopped before the list is cleared and a new scan starts.
        if (BLEReader.getInstance().inScanning()) {
            BLEReader.getInstance().stopLeScan()
        }
        updateMenu()
        updateDeviceList(null)


        disableAllButton()
        if (CnmApplication.getApplication()!!.getG_factory_mode()) {
            BLEReader.getInstance().disconnectGatt()
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            setText("")
        }
        // The stop message is queued before startLeScan. stopScan() removes it when the scan ends
        // early.
        handler!!.sendMessageDelayed(handler!!.obtainMessage(MSG_ACTION_STOP_SCAN), SCAN_TIMEOUT_MS.toLong())
        updateStatusBar_async("start scan...")
        BLEReader.getInstance().startLeScan()

    }

    fun stopScan() {
        if (BLEReader.getInstance().inScanning()) {
            BLEReader.getInstance().stopLeScan()
        }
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

    override fun onResume() {
        super.onResume()
        // The button shows the reader's current device name only when the service is connected and
        // devicename is non-empty. Otherwise it asks the user to connect.
        if (BLEReader.getInstance().isServiceConnected) {
            if (CnmApplication.getApplication()!!.devicename != "") {
                findViewById<Button>(R.id.bt_onpen).text = BLEReader.getInstance().getCurDeviceName()

            } else {
                findViewById<Button>(R.id.bt_onpen).text = "连接蓝牙"
            }

        } else {

            findViewById<Button>(R.id.bt_onpen).text = "连接蓝牙"

        }

        // The status listener is registered only once mDevice has been set.
        if (mDevice != null) {
            ClientManager.getClient().registerConnectStatusListener(mDevice!!.getAddress(), mConnectStatusListener)
        }



        if (Build.VERSION.SDK_INT > 22) {

            // From API 23 on, the first onResume skips getdata(). Every later resume calls it.
            // Below API 23 every resume calls it.
            if (isfirst) {
                getdata()
            }
            isfirst = true
        } else {
            getdata()
        }

        if (checkGpsIsOpen()) {

        } else {
            if (dialogDoubleBtn != null) {
                dialogDoubleBtn!!.destroy()
            }
        }


    }


    private fun init() {
        sharedPreferences = getSharedPreferences("REBULD_MAC", Context.MODE_PRIVATE)
        // mac falls back to an empty string when no saved value exists.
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
            // Reached when any extra read above is missing, because the !! throws. Fields set
            // before that extra keep their values, and the text views are not filled. MeterID is
            // then read from OnlineRecordActivity.CODE, and if that extra is also absent the
            // exception leaves init().
            MeterID = intent.getStringExtra(OnlineRecordActivity.CODE)!!
        }

    }
}
