/*
 * Scans for BLE card readers, connects to the one the user picks from a list, and then either
 * opens RechargeActivity with the meter details this screen received or, in factory mode, runs a
 * memory-card test and shows a pass/fail dialog. The BLEReader singleton reports scan results,
 * connection changes, incoming data and firmware-update progress through the inner
 * BLEReader_Callback. That callback changes views only through the *_async helpers, which post
 * Messages to NoLeakHandler, where the views are actually updated. A shared application object
 * holds the factory-mode flag, the connected device name and the accumulated received data, and
 * both the callbacks and the click handlers read it. Each scan is stopped by a delayed message
 * after SCAN_TIMEOUT_MS unless the user stops it or picks a device first.
 */
package com.jallarix.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.pos.sdk.blereader.BLEReader;
import com.ixreno.pos.sdk.blereader.IBLEReader_Callback;
import com.ixreno.pos.sdk.blereader.WDBluetoothDevice;
import com.ixreno.pos.sdk.cardreader.PosCardReaderManager;
import com.ixreno.pos.sdk.cardreader.PosMemoryCardReaderBLE;
import com.ixreno.pos.sdk.utils.ConvertHelper;
import com.ixreno.pos.sdk.utils.PosByteArray;
import com.ixreno.pos.sdk.utils.PosUtils;
import com.jallarix.CnmApplication;
import com.jallarix.R;
import com.jallarix.adapter.BLEAdapter;
import com.jallarix.util.AudioPlayer;
import com.jallarix.util.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BLEActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "BLEActivity";
    /**
     * Message "what" codes dispatched in NoLeakHandler.handleMessage: codes 1 to 6 update a view,
     * 7 vibrates, 10 to 20 change scan, button and list state, and 30 and 31 replace or append the
     * text of the receive view.
     */
    static final int MSG_SHOW_STATUS = 1;
    static final int MSG_SHOW_RECV = 2;
    static final int MSG_SHOW_SEND = 3;
    static final int MSG_SHOW_OTA_STATUS = 4;
    static final int MSG_SHOW_OTA_TIMES = 5;
    static final int MSG_SHOW_PROCESSING_BAR = 6;
    static final int MSG_SHOW_VIBRATOR = 7;

    static final int MSG_ACTION_STOP_SCAN = 10;
    static final int MSG_ACTION_ENABLE_ALL_BUTTON = 11;
    static final int MSG_ACTION_ENABLE_BUTTON = 12;
    static final int MSG_ACTION_ENABLE_LISTVIEW = 13;
    static final int MSG_ACTION_AUTO_TEST = 20;

    //for factory test
    static final int MSG_SET_TEXT = 30;
    static final int MSG_APPEND_TEXT = 31;

    /**
     * Set to the newest instance in onCreate.
     */
    public static BLEActivity insert;
    static int random_index;

    private LinearLayout ll_ota;
    private LinearLayout ll_ota_status;
    private ProgressBar pb_ota;
    private ProgressBar mProgressBar_BlEScan;

    /**
     * These views are static so the static enableAllButton and the handler can reach them; each
     * onCreate overwrites them with the views of the layout it just inflated.
     */
    private static ListView lv_devices;
    private static BLEAdapter bleAdapter;

    private static ListView lv_files;
    private static TextView tv_status;
    private static TextView tv_ota_status;
    private static TextView tv_ota_times;
    private static EditText tv_data_send;
    private static TextView tv_data_recv;
    private static Button btn_scan;
    private static Button btn_send;
    private static Button btn_ota;
    private static Button btn_test;
    private ScrollView mSV;

    /**
     * Every _async helper posts through this handler, so it must exist before any callback or
     * helper runs; onCreate creates it before registering the callback.
     */
    private NoLeakHandler handler;

    Context context;

    /**
     * startScan posts MSG_ACTION_STOP_SCAN with this 20-second delay; stopScan and onItemClick
     * remove that message when scanning ends sooner.
     */
    final int SCAN_TIMEOUT_MS = 20000;
    /**
     * Root of external storage, listed by OTAUppdate for .bin files and prefixed to the chosen
     * file name to form the full OTA path.
     */
    String m_dir = Environment.getExternalStorageDirectory().getPath();
    private String OTA_FilePath = null;

    /**
     * Counts taps on the status text; when it reaches the trigger of 6 it goes back to 0 and the
     * debug toast is shown, so taps 6, 12, 18 and so on each show it.
     */
    int tv_status_clicked_counter = 0;
    final int tv_status_clicked_trigger = 6;

    /**
     * Receives every event from BLEReader once it is registered in onCreate; each branch turns an
     * event into UI updates through the _async helpers and the shared application state.
     */
    class BLEReader_Callback implements IBLEReader_Callback {
        @Override
        public void onLeScan(List<WDBluetoothDevice> leScanDevices) {
            updateDeviceList(leScanDevices);
        }

        /**
         * Sub-code 0 carries the connected device name as a String in oData, and sub-code 1
         * reports a disconnect; any other sub-code is ignored.
         */
        @Override
        public void onConnectGatt(int subCbCode, Object oData) {
            switch (subCbCode) {
                case 0:
                    //连接成功
                    CnmApplication.Companion.getApplication().setDevicename((String) oData);
                    updateStatusBar_async("connected: " + (String) oData);
                    enableAllButton_async();
                    showProgressBar_BLEScan(false);
                    // isjump lets only the first successful connection after onResume open
                    // RechargeActivity; onResume clears it, and onDestroy sets it so a connect
                    // callback that arrives after teardown opens nothing.
                    if (isjump == false) {

                        Intent intent = new Intent(BLEActivity.this, RechargeActivity.class);
                        intent.putExtra("mType", mType);
                        intent.putExtra("MeterID", MeterID);
                        intent.putExtra("SaleWay", mSaleWay);
                        intent.putExtra("MeterName", MeterName);
                        intent.putExtra("ICType", ICType);
                        intent.putExtra("RemainMoney", RemainMoney);
                        intent.putExtra("UserAddr", UserAddr);
                        intent.putExtra("meterNo", meterNo);
                        intent.putExtra("UserName", UserName);
                        // A null or empty gas price from the incoming intent is replaced by "1"
                        // before it is forwarded.
                        if (GasPrice != null && !GasPrice.equals("")) {
                            intent.putExtra("GasPrice", GasPrice);
                        } else {
                            intent.putExtra("GasPrice", "1");
                        }
                        // Both extras are always sent as empty strings from this screen.
                        intent.putExtra("dataJson", "");
                        intent.putExtra("fileData", "");
                        BLEActivity.this.startActivity(intent);
                        isjump = true;
                    }


                    break;
                case 1:
                    //连接断开
                    updateStatusBar_async("disconnected");
                    enableAllButton_async();
                    showProgressBar_BLEScan(false);
                    // Clearing the stored name makes a later onCreate skip the "connected" status
                    // text, since that check needs a non-empty name.
                    CnmApplication.Companion.getApplication().setDevicename("");
                    break;
            }
        }


        /**
         * Only sub-code 30 is handled, with oData holding a Boolean; true saves the reader's MAC
         * address and enables the buttons, and false disables send, OTA and test.
         */
        @Override
        public void onServicesDiscovered(int subCbCode, Object oData) {
            if (subCbCode == 30) {
                //发现服务
                if ((Boolean) oData) {
                    String mac = BLEReader.getInstance().getDeviceMacAddress();
                    UserInfo.saveUserInfo(context, UserInfo.KEY_MAC_ADDRESS, mac);

                    // In factory mode only the test button is enabled, and MSG_ACTION_AUTO_TEST is
                    // posted one second later; the handler then clicks btn_test, which starts
                    // Factory_Test without user input.
                    if (CnmApplication.Companion.getApplication().getG_factory_mode()) {
                        enableButton_async(btn_test, true);
                        Message msg = handler.obtainMessage(MSG_ACTION_AUTO_TEST);
                        handler.sendMessageDelayed(msg, 1000);
                    } else {
                        enableButton_async(btn_send, true);
                        enableButton_async(btn_ota, true);
                        enableButton_async(btn_test, true);
                    }
                } else {
                    enableButton_async(btn_send, false);
                    enableButton_async(btn_ota, false);
                    enableButton_async(btn_test, false);
                }
            }
        }

        /**
         * Handles only sub-code 20, and only outside factory mode; each notification's bytes are
         * converted with PosUtils.bcdToString and appended to the application's DataString, so
         * successive notifications build up in arrival order.
         */
        @Override
        public void onCharacteristicChanged(int subCbCode, Object oData) {
            if (subCbCode == 20) {
                //接收数据
                if (CnmApplication.Companion.getApplication().getG_factory_mode() == false) {
                    byte[] data = (byte[]) oData;
                    String result = PosUtils.bcdToString(data);

                    CnmApplication.Companion.getApplication().setDataString(CnmApplication.Companion.getApplication().getDataString() + result);

                }
            }
        }

        /**
         * Sub-codes 1 to 3 report erasing, progress and elapsed time; 10 to 13 are failures and 20
         * and 21 are successes, and all six of these bring back the file list and re-enable the
         * buttons.
         */
        @Override
        public void onOTA(int subCbCode, Object oData) {
            switch (subCbCode) {
                case 1: {
                    updateOTAStatus_async("请稍等，擦除空间中...");
                    break;
                }
                case 2: {// OTA发送中
                    int otaData[] = (int[]) oData;
                    // oData is an int pair of done and total, and multiplying before dividing
                    // keeps integer precision: 37 of 200 gives 3700 / 200 = 18 percent. A total of
                    // 0 would throw ArithmeticException here.
                    int per = otaData[0] * 100 / otaData[1];

                    //去除重复百分比
                    if (g_ota_pernext < per) {
                        g_ota_pernext += per - g_ota_pernext;
                        updateOTAStatus_async(per + "%");
                        updateProcessBar_async(per);
                    }
                    break;
                }
                case 3: {  //耗时
                    // oData is a Long in milliseconds, truncated to whole seconds: 12345 becomes
                    // 12, and "12 s" is shown only the first time the seconds value grows past the
                    // last one shown.
                    int duration = (int) ((Long) oData / 1000);
                    if (g_ota_timenext < duration) {
                        g_ota_timenext = duration;
                        updateOTATimes_async(duration + " s");
                    }

                    break;
                }
                case 10: {
                    updateOTAStatus_async("OTA失败, 请重新OTA (" + oData + ")");
                    enableListView_async(lv_files, true);
                    enableAllButton_async();
                    break;
                }
                case 11: {
                    updateOTAStatus_async("24K OTA失败, 请重新OTA (" + oData + ")");
                    enableListView_async(lv_files, true);
                    enableAllButton_async();
                    break;
                }
                case 12: {
                    updateOTAStatus_async("OTA失败 请重新OTA!  设备已断开 (" + oData + ")");
                    enableListView_async(lv_files, true);
                    enableAllButton_async();
                    break;
                }
                case 13: {
                    updateOTAStatus_async("通讯超时, 请重新OTA (" + oData + ")");
                    enableListView_async(lv_files, true);
                    enableAllButton_async();
                    break;
                }
                // Both success cases also trigger the vibration pattern through MSG_SHOW_VIBRATOR.
                case 20: {
                    updateOTAStatus_async("OTA完成, 复位设备中");
                    enableListView_async(lv_files, true);
                    ShowVibrator_async((byte) 0x00);
                    enableAllButton_async();
                    break;
                }
                case 21: {
                    updateOTAStatus_async("24K OTA完成, 复位设备中");
                    enableListView_async(lv_files, true);
                    ShowVibrator_async((byte) 0x00);
                    enableAllButton_async();
                    break;
                }
            }
        }

        @Override
        public int onChangeBLEParameter() {
            Log.d(TAG, "Mobile Model=" + Build.MODEL);

            if (Build.MODEL.equals("SM-C9000")) {
                return BLEReader.getInstance().setBLEParameter(2);
            } else {
                return 0;
            }
        }

        @Override
        public void onReadRemoteRssi(int rssi) {
            Log.d(TAG, "rssi=" + rssi);
        }

    }

    /**
     * This single instance is handed to BLEReader.set_callback in onCreate.
     */
    BLEReader_Callback ble_callback = new BLEReader_Callback();

    /**
     * Meter and customer details from the launching intent, forwarded unchanged to
     * RechargeActivity on connect. getStringExtra returns null for a missing extra, so these can
     * be null after onCreate despite the "" defaults.
     */
    private String mType = "";
    private String mSaleWay = "";
    private String MeterName = "";
    private String MeterID = "";
    private String ICType = "";

    private String RemainMoney = "";
    private String GasPrice = "";

    private String meterNo = "";
    private String UserAddr = "";
    private String UserName = "";
    private Boolean isjump = false;
    /**
     * Sets up the views, fills the meter fields from the intent and syncs the screen with the
     * reader singleton's current connection and scan state. The callback is registered near the
     * end, after the handler and the views it touches exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ble);
        insert =BLEActivity.this;
        context = BLEActivity.this;
        mType = getIntent().getStringExtra("mType");
        mSaleWay = getIntent().getStringExtra("SaleWay");
        MeterName = getIntent().getStringExtra("MeterName");
        MeterID = getIntent().getStringExtra("MeterID");
        ICType = getIntent().getStringExtra("ICType");
        RemainMoney = getIntent().getStringExtra("RemainMoney");
        GasPrice = getIntent().getStringExtra("GasPrice");

        UserAddr = getIntent().getStringExtra("UserAddr");
        meterNo = getIntent().getStringExtra("meterNo");
        UserName = getIntent().getStringExtra("UserName");
        handler = new NoLeakHandler(BLEActivity.this);

        // A centred spinner is added on top of the content frame and hidden straight away.
        mProgressBar_BlEScan = createProgressBar(context);
        mProgressBar_BlEScan.setVisibility(View.INVISIBLE);
        btn_scan = (Button) findViewById(R.id.btn_start);
        btn_scan.setOnClickListener(this);
        // The scan button is hidden; scans are started from the menu_scan view set up further
        // down.
        btn_scan.setVisibility(View.GONE);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        btn_test = (Button) findViewById(R.id.btn_test);
        btn_test.setOnClickListener(this);

        ll_ota = (LinearLayout) findViewById(R.id.layout_ota);
        ll_ota.setVisibility(View.GONE);

        ll_ota_status = (LinearLayout) findViewById(R.id.layout_ota_status);
        ll_ota_status.setVisibility(View.GONE);

        pb_ota = (ProgressBar) findViewById(R.id.pb_ota);
        btn_ota = (Button) findViewById(R.id.btn_ota);
        btn_ota.setOnClickListener(this);

        tv_status = (TextView) findViewById(R.id.connect_status);
        tv_status.setOnClickListener(this);
        tv_status.setLongClickable(true);
        tv_status.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onSwitchMode();
                return true;
            }
        });

        // Shows "connected" only when the reader's service is connected and the application still
        // holds a device name. The label falls back from the Bluetooth device name to the reader's
        // current device name and then to the MAC address, and any exception also falls back to
        // the address.
        if ((BLEReader.getInstance().isServiceConnected() == true)&&(CnmApplication.Companion.getApplication().getDevicename() != "")) {
            String name = null;
            try {
                name = BLEReader.getInstance().getCurDevice().device.getName();
                if (name == null) {
                    name = BLEReader.getInstance().getCurDeviceName();
                }
                if (name == null) {
                    name = BLEReader.getInstance().getCurDevice().device.getAddress();
                }

            } catch (Exception e) {
                e.printStackTrace();
                name = BLEReader.getInstance().getCurDevice().device.getAddress();
            }
            tv_status.setText("connected: " + name);

        }

        tv_ota_status = (TextView) findViewById(R.id.ota_status);
        tv_ota_times = (TextView) findViewById(R.id.ota_times);

        tv_data_send = (EditText) findViewById(R.id.send_data);
        tv_data_recv = (TextView) findViewById(R.id.recv_data);

        mSV = (ScrollView) findViewById(R.id.sv_status);
        // After every layout pass the status ScrollView is scrolled to the bottom. The scroll is
        // posted so it runs after the layout that triggered it has finished.
        mSV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                mSV.post(new Runnable() {
                    public void run() {
                        mSV.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }
        });

        // Factory mode turns off automatic reconnect and lets a long press on the receive view
        // clear the test log through MSG_SET_TEXT.
        if (CnmApplication.Companion.getApplication().getG_factory_mode()) {
            BLEReader.getInstance().setAutoReconnect(false);
            btn_test.setText("自动测试102卡(一秒后)");

            tv_data_recv.setLongClickable(true);
            tv_data_recv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handler.sendMessage(handler.obtainMessage(MSG_SET_TEXT, ""));
                    return true;
                }
            });
        }

        lv_devices = (ListView) findViewById(R.id.lv_devices);
        lv_devices.setOnItemClickListener(this);
        bleAdapter = new BLEAdapter(this);
        lv_devices.setAdapter(bleAdapter);
        // Shows the devices the reader already knows about, for example from a scan started by an
        // earlier instance of this screen.
        updateDeviceList(BLEReader.getInstance().getDeviceLists());

        lv_files = (ListView) findViewById(R.id.lv_files);
        // OTAUppdate later replaces this listener with its own file-selection listener.
        lv_files.setOnItemClickListener(this);


        updateMenu();
        enableAllButton();

        // On API 23 and above, each missing permission is requested separately, both with request
        // code 1; onRequestPermissionsResult only passes the result on to super.
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }

            if (this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        }

        // The system dialog for enabling Bluetooth uses request code 1, and onActivityResult
        // closes this screen if the user cancels it.
        if (!BLEReader.getInstance().isBLEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        }


        BLEReader.getInstance().set_callback(ble_callback);


        if (CnmApplication.Companion.getApplication().getG_factory_mode()) {
            btn_send.setVisibility(View.GONE);
            btn_ota.setVisibility(View.GONE);
            tv_data_send.setVisibility(View.GONE);
            setTitle("FQC (W1982) V" + getString(R.string.version_name));
        }


        // The custom scan and stop views follow the reader's actual scan state, since the
        // singleton may still be scanning when the screen is recreated.
        if (!BLEReader.getInstance().inScanning()) {
            findViewById(R.id.menu_stop).setVisibility(View.GONE);
            findViewById(R.id.menu_scan).setVisibility(View.VISIBLE);
            findViewById(R.id.ble_scan_probar_layout).setVisibility(View.GONE);
            enableAllButton();
        } else {
            findViewById(R.id.menu_stop).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_scan).setVisibility(View.GONE);
            findViewById(R.id.ble_scan_probar_layout).setVisibility(View.VISIBLE);
        }

        // Switches the visible controls to the scanning state before startScan runs; menu_stop
        // undoes this and calls stopScan.
        findViewById(R.id.menu_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.ble_scan_probar_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.menu_scan).setVisibility(View.GONE);
                findViewById(R.id.menu_stop).setVisibility(View.VISIBLE);
                startScan();
            }
        });

        findViewById(R.id.menu_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.menu_stop).setVisibility(View.GONE);
                findViewById(R.id.menu_scan).setVisibility(View.VISIBLE);
                findViewById(R.id.ble_scan_probar_layout).setVisibility(View.INVISIBLE);
                stopScan();
            }
        });

        findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Runs again every time updateMenu invalidates the menu, so the scan, stop and progress
     * controls always match BLEReader.inScanning().
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!BLEReader.getInstance().inScanning()) {
            menu.findItem(R.id.menu_stop).setVisible(false);
            menu.findItem(R.id.menu_scan).setVisible(true);
            menu.findItem(R.id.menu_refresh).setActionView(null);
            findViewById(R.id.ble_scan_probar_layout).setVisibility(View.GONE);
            enableAllButton();
        } else {
            menu.findItem(R.id.menu_stop).setVisible(true);
            menu.findItem(R.id.menu_scan).setVisible(false);
            menu.findItem(R.id.menu_refresh).setActionView(R.layout.actionbar_indeterminate_progress);
            findViewById(R.id.ble_scan_probar_layout).setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Both items go to the same startScan and stopScan used by the custom views, and every item is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_scan:
                startScan();
                break;
            case R.id.menu_stop:
                stopScan();

                break;
        }
        return true;
    }

    /**
     * Dispatches taps from the buttons and the status text; btn_test runs the threaded card test
     * in factory mode and the logging-only Test otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ota:
                OTAUppdate();
                break;
            case R.id.btn_start:
                findViewById(R.id.ble_scan_probar_layout).setVisibility(View.VISIBLE);
                startScan();
                break;
            case R.id.btn_send:
                SendData();
                break;
            case R.id.connect_status:
                tv_status_clicked_counter++;
                if (tv_status_clicked_counter >= tv_status_clicked_trigger) {
                    tv_status_clicked_counter = 0;
                    OnColorEgg();
                }
                break;
            case R.id.btn_test:
                if (CnmApplication.Companion.getApplication().getG_factory_mode()) {
                    Factory_Test();
                }
                else  {
                    Test();
                }

                break;
        }
    }

    /**
     * Picking a device ends any running scan and cancels its pending timeout, then connects by
     * list position; the result arrives later through onConnectGatt.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int index, final long id) {
        if (BLEReader.getInstance().inScanning()) {
            handler.removeMessages(MSG_ACTION_STOP_SCAN);
            BLEReader.getInstance().stopLeScan();
            updateMenu();
        }
        showProgressBar_BLEScan(true);
        BLEAdapter.BLEAdapterViewHolder holder = (BLEAdapter.BLEAdapterViewHolder) view.getTag();

        updateStatusBar_async("connecting " + holder.name.getText() + " " + holder.uuid.getText() + "...");

        // In factory mode the current link is dropped first, with a 500 ms pause on this thread,
        // and the test log is restarted with the chosen device. g_device_name takes the holder's
        // uuid text and g_device_mac takes its name text, as the code assigns them.
        if (CnmApplication.Companion.getApplication().getG_factory_mode()) {

            BLEReader.getInstance().disconnectGatt();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setText("");
            appendText("连接设备中...");
            g_device_name = holder.uuid.getText().toString();
            g_device_mac = holder.name.getText().toString();
            appendText(g_device_mac + "  " + g_device_name);
        }

        BLEReader.getInstance().connectGatt(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows the next successful connection to open RechargeActivity again.
        isjump = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Setting isjump and removing every pending message stops late callbacks and delayed
        // scan-stop or auto-test messages from acting on this destroyed screen; stopScan also
        // halts the reader's scan.
        super.onDestroy();
        isjump = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopScan();
    }

    /**
     * The back key is intercepted only in factory mode, where it asks for confirmation before
     * quitting the process.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!CnmApplication.Companion.getApplication().getG_factory_mode()) {
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The negative button, labelled with the "ok" string, disconnects the reader and ends the
     * whole process; the positive, "cancel" button only closes the dialog.
     */
    private void close() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.popup_quit_title)
                .setMessage(R.string.popup_quit_message)
                .setCancelable(false)
                .setNegativeButton(R.string.popup_quit_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        BLEReader.getInstance().disconnectGatt();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                })
                .setPositiveButton(R.string.popup_quit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .show();
    }

    /**
     * Builds a non-cancelable result dialog with the device MAC and name, then restyles its
     * message view to large green or red text.
     */
    private void Show_Testing_Result(boolean passed) {
        String msg;
        if (passed) {
            msg = "成功\n\n" + g_device_mac + "\n" + g_device_name;
        } else {
            msg = "！！！失败！！！\n\n" + g_device_mac + "\n" + g_device_name;
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("测试结果")
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(R.string.popup_quit_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .create();
        dialog.show();

        // The message view is reached through the private fields mAlert and mMessageView; if
        // either field is missing, the exception is caught and the dialog stays in its default
        // style.
        try {
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object mAlertController = field.get(dialog);
            field = mAlertController.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            TextView mMessageView = (TextView) field.get(mAlertController);

            mMessageView.setTextSize(28);//设置textView的属性

            if (passed) {
                mMessageView.setTextColor(Color.GREEN);
            } else {
                mMessageView.setTextColor(Color.RED);
            }

            // The failure sound plays only after the restyling above has succeeded.
            if (passed == false) {
                AudioPlayer.getInstance().startPlay(context, "F");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    //Android 6.0 runtime permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads the persisted factory-mode flag and, on confirmation, stores its inverse both in
     * preferences and in the application object. Views shown or hidden by onCreate keep their
     * state until the screen is created again.
     */
    private void onSwitchMode() {
        boolean fmode = UserInfo.getUserInfo(context, UserInfo.KEY_FACTORY_MODE, false);

        new AlertDialog.Builder(this)
                .setTitle("Switch Mode")
                .setMessage("switch to " + (fmode ? "Testing" : "Factory") + " mode?")
                .setCancelable(false)
                .setNegativeButton(R.string.popup_quit_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        UserInfo.saveUserInfo(context, UserInfo.KEY_FACTORY_MODE, !fmode);
                        CnmApplication.Companion.getApplication().setG_factory_mode(!fmode);
                    }
                })
                .setPositiveButton(R.string.popup_quit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .show();
    }

    /**
     * Asks the user to enable Bluetooth and returns if it is off; otherwise it restarts scanning
     * from an empty device list with the buttons disabled. In factory mode the current connection
     * is dropped and the log cleared first, with a 500 ms pause on this thread.
     */
    public void startScan() {
        if (!BLEReader.getInstance().isBLEnabled()) {
            Intent enableIntent =
                    new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
            return;
        }

        if (BLEReader.getInstance().inScanning()) {
            BLEReader.getInstance().stopLeScan();//stop the previous scan process
        }
        updateMenu();
        updateDeviceList(null);
        disableAllButton();

        if (CnmApplication.Companion.getApplication().getG_factory_mode()) {

            //stop BLE connection before scan
            BLEReader.getInstance().disconnectGatt();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setText("");
        }

        // Queues the timeout before the scan starts, so every scan started here ends after 20 s
        // unless stopScan or onItemClick removes the message first.
        Message msg = handler.obtainMessage(MSG_ACTION_STOP_SCAN);
        handler.sendMessageDelayed(msg, SCAN_TIMEOUT_MS);
        updateStatusBar_async("start scan...");
        BLEReader.getInstance().startLeScan();
    }

    /**
     * Safe to call when no scan is running, as onDestroy does; the pending timeout is always
     * removed and the menu refreshed.
     */
    public void stopScan() {
        if (BLEReader.getInstance().inScanning()) {
            BLEReader.getInstance().stopLeScan();
        }
        handler.removeMessages(MSG_ACTION_STOP_SCAN);
        updateMenu();
    }

    /**
     * Expects hex text with an even number of characters: "0A1B" passes on to
     * PosUtils.stringToBcd, while "ABC" is rejected with a toast. A conversion exception or a null
     * result shows "invalid data" and sends nothing.
     */
    private void SendData() {
        String pkg = "";
        byte[] command = null;
        try {
            pkg = tv_data_send.getText().toString();
            if (pkg.length() % 2 != 0) {
                Toast.makeText(context, "invalid data, not even number", Toast.LENGTH_LONG).show();
                return;
            }

            command = PosUtils.stringToBcd(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (command == null) {
            Toast.makeText(context, "invalid data", Toast.LENGTH_LONG).show();
            return;
        }

        // A nonzero rc is shown in the receive window and logged, and a zero rc clears the window;
        // in factory mode updateRecvWindow_async does nothing, so only the log is written.
        int rc = BLEReader.getInstance().sendData(command);
        if (rc != 0) {
            updateRecvWindow_async("send failed, rc=" + rc);
            Log.d(TAG, "T--> " + pkg + " failed, rc=" + rc);
        } else {
            updateRecvWindow_async("");
            Log.d(TAG, "T--> " + pkg);
        }
    }

     //彩蛋：显示调试信息
    private void OnColorEgg() {
        // Shows the reader's debug string in a short toast.
        String debug = BLEReader.getInstance().getDebugInfo();
        Toast.makeText(context, "debug info:\n\n" + debug, Toast.LENGTH_SHORT).show();
    }


    /**
     * Queries firmware version, battery level, MAC address, card type and ATR from the reader and
     * only writes them to the log. Card types 1 to 5 map to names and any other value is logged as
     * unknown; the ATR is logged only when it is non-null.
     */
    private void Test() {

        String version = BLEReader.getInstance().getFirmwareVersionString();
        int battery = BLEReader.getInstance().getBatteryLevel();
        String mac = BLEReader.getInstance().getMacAddress();
        Log.d("aaa", "version=" + version + " ,battery=" + battery + " ,mac=" + mac);

        int type = BLEReader.getInstance().ICC_GetCardType();
        byte[] atr = BLEReader.getInstance().ICC_GetCardATR();

        String cardtype = "";
        switch (type) {
            case 1:
                cardtype = "CARD_TYPE_SLE4442";
                break;
            case 2:
                cardtype = "CARD_TYPE_AT24C02";
                break;
            case 3:
                cardtype = "CARD_TYPE_AT88SC1608";
                break;
            case 4:
                cardtype = "CARD_TYPE_AT88SC102";
                break;
            case 5:
                cardtype = "CARD_TYPE_CPU";
                break;
            default:
                cardtype = "CARD_TYPE_UNKNOWN";
                break;
        }

        Log.d("aaa", "card=" + cardtype);
        if (atr != null) {
            Log.d("aaa", "atr=" + PosUtils.bcdToString(atr));
        }



    }


    /**
     * Area indices passed to PosMemoryCardReaderBLE.read as the area argument; memory_readEx also
     * maps them to short labels for the log.
     */
    final int AT88SC102_FZ = 0;
    final int AT88SC102_IZ = 1;
    final int AT88SC102_SC = 2;
    final int AT88SC102_SCAC = 3;
    final int AT88SC102_CPZ = 4;
    final int AT88SC102_AZ1 = 5;
    final int AT88SC102_EZ1 = 6;
    final int AT88SC102_AZ2 = 7;
    final int AT88SC102_EZ2 = 8;
    final int AT88SC102_EC2 = 9;
    final int AT88SC102_MTZ = 10;
    final int AT88SC102_FUSE = 11;


    /**
     * Set when a device is picked in factory mode and shown in the test result dialog.
     */
    String g_device_name = "";
    String g_device_mac = "";

    /**
     * setText replaces the receive view's text and appendText adds one line ending in a newline;
     * both write to the log and post to the handler, so they can be called from the test thread.
     */
    private void setText(String info) {
        Log.d(TAG, info);
        handler.sendMessage(handler.obtainMessage(MSG_SET_TEXT, info));
    }
    private void appendText(String info) {
        Log.d(TAG, info);
        handler.sendMessage(handler.obtainMessage(MSG_APPEND_TEXT, info + "\n"));
    }


    /**
     * Both wrappers read with card type 2; only memory_read_msb passes true, which makes
     * memory_readEx run ConvertHelper.lsbmsb on the returned buffer.
     */
    private byte[] memory_read_msb(PosMemoryCardReaderBLE memoryCardReader, int area, int offset, int readLen) throws Exception {
        return memory_readEx(memoryCardReader, 2, area, offset, readLen, true);
    }
    private byte[] memory_read(PosMemoryCardReaderBLE memoryCardReader, int area, int offset, int readLen) throws Exception {
        return memory_readEx(memoryCardReader, 2, area, offset, readLen, false);
    }
    /**
     * Reads readLen bytes of one area, logs the result, and returns the buffer or null when the
     * reader's rc is nonzero. A label is added only for card type 2 and area 0 to 11; for example
     * AZ1 at offset 0 with length 64 logs "read::[AZ1][0~63] " followed by the hex bytes.
     */
    private byte[] memory_readEx(PosMemoryCardReaderBLE memoryCardReader, int cardtype, int area, int offset, int readLen, boolean lsb_msb) throws Exception {

        PosByteArray data = new PosByteArray();
        String area_name = null;
        if (cardtype == 2) {
            switch (area) {
                case AT88SC102_FZ:
                    area_name = "FZ";
                    break;
                case AT88SC102_IZ:
                    area_name = "IZ";
                    break;
                case AT88SC102_SC:
                    area_name = "SC";
                    break;
                case AT88SC102_SCAC:
                    area_name = "SCAC";
                    break;
                case AT88SC102_CPZ:
                    area_name = "CPZ";
                    break;
                case AT88SC102_AZ1:
                    area_name = "AZ1";
                    break;
                case AT88SC102_EZ1:
                    area_name = "EZ1";
                    break;
                case AT88SC102_AZ2:
                    area_name = "AZ2";
                    break;
                case AT88SC102_EZ2:
                    area_name = "EZ2";
                    break;
                case AT88SC102_EC2:
                    area_name = "EC2";
                    break;
                case AT88SC102_MTZ:
                    area_name = "MTZ";
                    break;
                case AT88SC102_FUSE:
                    area_name = "FUSE";
                    break;
            }
        }

        int rc = memoryCardReader.read(area, offset, readLen, data);
        if (rc != 0) {
            String head = "read::";
            String text = head + ((area_name == null) ? "" : "[" + area_name + "]")
                    + "[" + offset + "~" + (offset + readLen - 1) + "] failed, rc=" + rc;

            appendText(text);

            return null;
        }

        // The conversion works on data.buffer itself, so both the logged hex and the returned
        // array show the converted bytes.
        if (lsb_msb == true) {
            ConvertHelper.lsbmsb(data.buffer);
        }


        String head = "read::";
        String text = head + ((area_name == null) ? "" : "[" + area_name + "]")
                + "[" + offset + "~" + (offset + readLen - 1) + "] " + PosUtils.bytesToHexString(data.buffer);

        appendText(text);

        return data.buffer;
    }

    /**
     * Reads every area in a fixed order and returns 0 on success, or a distinct code from -1 to
     * -12 for the area whose read returned null. -3 is not used, because the SC step goes on
     * whatever its read returns. The pac step gives -13 on failure, and any exception gives -14.
     */
    private int Dump_102(PosMemoryCardReaderBLE memoryCardReader) {
        int rc = 0;

        try {
            byte[] buf;

            buf = memory_read_msb(memoryCardReader, AT88SC102_FZ, 0, 2);
            if (buf == null) {
                return -1;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_IZ, 0, 8);
            if (buf == null) {
                return -2;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_SC, 0, 2);

            buf = memory_read_msb(memoryCardReader, AT88SC102_SCAC, 0, 2);
            if (buf == null) {
                return -4;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_CPZ, 0, 8);
            if (buf == null) {
                return -5;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_AZ1, 0, 64);
            if (buf == null) {
                return -6;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_EZ1, 0, 6);
            if (buf == null) {
                return -7;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_AZ2, 0, 64);
            if (buf == null) {
                return -8;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_EZ2, 0, 4);
            if (buf == null) {
                return -9;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_EC2, 0, 16);
            if (buf == null) {
                return -10;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_MTZ, 0, 2);
            if (buf == null) {
                return -11;
            }

            buf = memory_read_msb(memoryCardReader, AT88SC102_FUSE, 0, 2);
            if (buf == null) {
                return -12;
            }

            PosByteArray data = new PosByteArray();
            // Logs the hex buffer when rc is 0 and "fail" otherwise; a nonzero rc ends the dump
            // with -13.
            rc = memoryCardReader.pac(0x02, 0x03, 0x00, 0x00, data);
            appendText("pac(left pin retry times):: " + (rc == 0 ? "ok, left= " + PosUtils.bytesToHexString(data.buffer) : "fail"));
            if (rc != 0) {
                return -13;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -14;
        }

        return 0;
    }

    /**
     * Kept as a field so the runnable posted to the UI thread can read the result of the
     * background test.
     */
    int factory_testing_result;
    /**
     * Runs the card test on a new thread so the blocking reader calls stay off the UI thread;
     * btn_test is disabled for the whole run, and the result dialog counts as passed only when the
     * test returned exactly 0.
     */
    private void Factory_Test() {
        new Thread() {
            @Override
            public void run() {
                enableButton_async(btn_test, false);

                factory_testing_result = Test_AT88SC102();

                enableButton_async(btn_test, true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Show_Testing_Result(factory_testing_result == 0);
                    }
                });
            }
        }.start();
    }

    /**
     * Checks card presence, opens the card, checks the first two FZ bytes and dumps all areas,
     * returning 0 on success. Failure codes are the reader's rc from status or open, -1 when no
     * memory reader exists, -4 and -5 for the FZ step, the Dump_102 codes, or -15 after an
     * exception. The finally block closes the card after every outcome, including the early
     * returns.
     */
    int Test_AT88SC102() {
        int rc;

        setText("****** AT88SC102 test (lsb mode)******\n");

        PosCardReaderManager cardReaderManager = PosCardReaderManager.getDefault(BLEActivity.this);
        PosMemoryCardReaderBLE memoryCardReader = cardReaderManager.getMemoryCardReader();
        if (memoryCardReader == null) {
            appendText("Memory cardreader is not support!");
            return -1;
        }

        try {
            //check card status
            rc = memoryCardReader.status();
            appendText("status:: " + (rc == 0 ? "present" : "absent"));
            if (rc != 0) {
                return rc;
            }

            //open card
            PosByteArray atr = new PosByteArray();
            rc = memoryCardReader.open(2, atr);
            appendText("open:: " + (rc == 0 ? "ok, RESP= " + PosUtils.bytesToHexString(atr.buffer) : "fail" + String.format(" rc=0x%08X", rc)));
            // A failed open is retried exactly once after an explicit close; a second failure
            // returns that open's rc.
            if (rc != 0) {//retry after open card failed
                memoryCardReader.close();
                rc = memoryCardReader.open(2, atr);
                appendText("open:: " + (rc == 0 ? "ok, RESP= " + PosUtils.bytesToHexString(atr.buffer) : "fail" + String.format(" rc=0x%08X", rc)));
                if (rc != 0) {
                    return rc;
                }
            }

            //read FZ to identify the card
            byte[] buf = memory_read(memoryCardReader, 0, 0, 2);
            if (buf == null) {
                return -4;
            }
            // The two FZ bytes must be 0xF0 and 0xF0 as read, without the lsbmsb conversion; any
            // other value stops the test with -5.
            if (Arrays.equals(buf, new byte[]{(byte)0xF0, (byte)0xF0}) == false) {
                appendText("not AT88SC102 card.");
                rc = -5;
                return rc;
            }

            //dump all areas
            rc = Dump_102(memoryCardReader);
            if (rc != 0)  {
                appendText("Dump_102 failed.");
                return rc;
            }

            appendText("verify pin:: not executed");

        } catch (Exception e) {
            e.printStackTrace();
            rc = -15;
        } finally {
            int rc_close = memoryCardReader.close();
            appendText("close:: " + (rc_close == 0 ? "ok" : "fail"));
        }

        return rc;
    }

    /**
     * Lists only the top level of Path and keeps plain files whose name contains Extension
     * anywhere, so "fw.bin.bak" matches ".bin" as well. A missing or unreadable directory gives a
     * null listing, which is returned as an empty list.
     */
    List<String> GetFiles(String Path,String Extension)
    {
        File[] files = new File(Path).listFiles();
        if (files == null) {
            return new ArrayList<String>();
        }

        Log.i(TAG, "files L:"+files.length);
        List<String> FileNameList = new ArrayList<String>();

        FileNameList.clear();
        for (int i = 0; i < files.length; i++)
        {
            File f = files[i];
            if (f.isFile())
            {
                if (f.getName().indexOf(Extension) != -1) {
                    FileNameList.add(f.getName());
                }
            }

        }
        return FileNameList;
    }

    //get the binary byte[] from a file for the BLE OTA process
    byte [] ReadOTAFileBinary(String OTAFileName){
        FileInputStream MyFileInputStream = null;
        File f = new File(OTAFileName);
        try {
            MyFileInputStream = new FileInputStream(f);
            byte [] OTAByteArray = new byte[MyFileInputStream.available()];
            MyFileInputStream.read(OTAByteArray);
            MyFileInputStream.close();
            return OTAByteArray;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (MyFileInputStream != null) {
                try {
                    MyFileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Largest percentage and second count already shown by onOTA; both are reset to 0 just before
     * each OTA_Start so filtering starts fresh for every update.
     */
    int g_ota_pernext = 0;
    int g_ota_timenext = 0;
    /**
     * Each call toggles the OTA panel. Opening it lists the .bin files under m_dir and replaces
     * the file list's click listener, so that a tap on a file starts the firmware update with that
     * file's bytes.
     */
    void OTAUppdate() {
        if (ll_ota.getVisibility() == View.VISIBLE) {
            ll_ota.setVisibility(View.GONE);
        } else {
            ll_ota.setVisibility(View.VISIBLE);
            enableListView_async(lv_files, true);
            ll_ota_status.setVisibility(View.GONE);
            List<String> FileNameList = GetFiles(m_dir, ".bin"); //ota file always XXX.bin
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, FileNameList);
            lv_files.setAdapter(adapter);
            lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        final int arg2, long arg3) {

                    //check the ble status
                    if (!BLEReader.getInstance().isServiceConnected() == true) {
                        updateOTAStatus_async("please connect device first");
                        return;
                    }

                    //set path of the ota file
                    enableListView_async(lv_files, false);
                    // setFilePath and OTA_FilePath hold the same full path; one is read into
                    // memory and the other sizes the toast.
                    String setFilePath = m_dir + "/" + FileNameList.get(arg2).toString();
                    OTA_FilePath = m_dir + "/" + FileNameList.get(arg2).toString();


                    //calculate the size of the selected OTA bin
                    File OTA_File = new File(OTA_FilePath);

                    //read the OTA file and fill the data into byte[]
                    byte[] OTA_Data = ReadOTAFileBinary(setFilePath);
                    if (OTA_Data == null) {
                        updateOTAStatus_async("read OTA file failed");
                        enableListView_async(lv_files, true);
                        return;
                    }



                    // The length is shown in units of 1000 bytes with three padded decimals:
                    // 123456 bytes gives "123.456 KB" and 5007 bytes gives "5.007 KB".
                    Toast.makeText(context,
                            "Select: " + FileNameList.get(arg2).toString() + "\n" +
                                    "Len: " + Long.toString(OTA_File.length() / 1000) + "." +
                                    String.format("%03d", OTA_File.length() % 1000) + " KB" + "\n\n" +
                                    "start OTA...",
                            Toast.LENGTH_SHORT).show();
                    disableAllButton();
                    g_ota_pernext = 0;
                    g_ota_timenext = 0;
                    ll_ota_status.setVisibility(View.VISIBLE);
                    tv_ota_status.setText("start OTA...");
                    tv_ota_times.setText("");
                    pb_ota.setProgress(0);
                    // The parameter is set to 1 before OTA_Start hands over the whole file;
                    // progress and the result then come back through onOTA.
                    BLEReader.getInstance().setBLEParameter(1);
                    BLEReader.getInstance().OTA_Start(OTA_Data);
                }
            });
        }
    }

    private void disableAllButton() {
        btn_scan.setEnabled(false);
        btn_send.setEnabled(false);
        btn_ota.setEnabled(false);
        btn_test.setEnabled(false);
    }

    /**
     * Static so NoLeakHandler can call it. Scan is always enabled; the other buttons follow the
     * connection, and in factory mode only test is enabled, matching onServicesDiscovered.
     */
    private static void enableAllButton() {
        btn_scan.setEnabled(true);
        if ((BLEReader.getInstance().isServiceConnected() == true)) {
            if (CnmApplication.Companion.getApplication().getG_factory_mode()) {
                btn_test.setEnabled(true);
            } else {
                btn_send.setEnabled(true);
                btn_ota.setEnabled(true);
                btn_test.setEnabled(true);
            }
        } else {
            btn_send.setEnabled(false);
            btn_ota.setEnabled(false);
            btn_test.setEnabled(false);
        }
    }

    /**
     * The _async helpers below wrap their arguments in a Message so the view change runs in
     * NoLeakHandler; true becomes arg1 = 1 and false becomes 0.
     */
    private void enableAllButton_async() {
        handler.sendEmptyMessage(MSG_ACTION_ENABLE_ALL_BUTTON);
    }

    private void enableButton_async(Button btn, boolean enable) {
        Message msg = handler.obtainMessage(MSG_ACTION_ENABLE_BUTTON);
        msg.obj = btn;
        msg.arg1 = (!enable) ? 0 : 1;

        handler.sendMessage(msg);
    }

    /**
     * On the handler side this toggles visibility, VISIBLE or GONE, rather than the enabled state.
     */
    private void enableListView_async(ListView lv, boolean enable) {
        Message msg = handler.obtainMessage(MSG_ACTION_ENABLE_LISTVIEW);
        msg.obj = lv;
        msg.arg1 = (!enable) ? 0 : 1;

        handler.sendMessage(msg);
    }

    private void updateOTAStatus_async(String text) {
        Message msg = handler.obtainMessage(MSG_SHOW_OTA_STATUS);
        msg.obj = text;

        handler.sendMessage(msg);
    }

    private void updateOTATimes_async(String text) {
        Message msg = handler.obtainMessage(MSG_SHOW_OTA_TIMES);
        msg.obj = text;

        handler.sendMessage(msg);
    }

    private void updateStatusBar_async(String text) {
        Message msg = handler.obtainMessage(MSG_SHOW_STATUS);
        msg.obj = text;

        handler.sendMessage(msg);
    }

    private void updateProcessBar_async(int data) {
        Message msg = handler.obtainMessage(MSG_SHOW_PROCESSING_BAR);
        msg.arg1 = data;

        handler.sendMessage(msg);
    }

    /**
     * Skipped in factory mode so send results cannot overwrite the test log kept in the same view.
     */
    private void updateRecvWindow_async(String text) {
        if (CnmApplication.Companion.getApplication().getG_factory_mode()) {
            return;
        }
        Message msg = handler.obtainMessage(MSG_SHOW_RECV);
        msg.obj = text;

        handler.sendMessage(msg);
    }

    private void ShowVibrator_async(Byte data) {
        Message msg = handler.obtainMessage(MSG_SHOW_VIBRATOR);
        msg.obj = data;

        handler.sendMessage(msg);
    }

    /**
     * Invalidating the menu makes Android call onCreateOptionsMenu again; it is posted to the UI
     * thread so any thread may call this.
     */
    private void updateMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * A null list clears the adapter, as startScan does before scanning. Any other list is only
     * used as a signal: the devices added come from BLEReader.getDeviceLists() at the time the
     * runnable runs.
     */
    private void updateDeviceList(final List<WDBluetoothDevice> deviceList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceList == null) {
                    bleAdapter.clear();
                } else {
                    bleAdapter.addDevice(BLEReader.getInstance().getDeviceLists());
                }
                bleAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds a wrap-content spinner centred in the activity's content frame and returns it; the
     * caller controls its visibility.
     */
    private ProgressBar createProgressBar(Context context) {
        FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ProgressBar mProgressBar = new ProgressBar(context);
        mProgressBar.setLayoutParams(params);
        mProgressBar.setVisibility(View.VISIBLE);
        layout.addView(mProgressBar);
        return mProgressBar;
    }


    /**
     * Hiding uses INVISIBLE, so the scan progress layout keeps its space and the views around it
     * do not move.
     */
    private void showProgressBar_BLEScan(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    findViewById(R.id.ble_scan_probar_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ble_scan_probar_layout).setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Bluetooth enable request; cancelling it closes the screen without
        // calling super.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps only a weak reference to the activity; once that reference is cleared, each incoming
     * message returns without touching any view.
     */
    private class NoLeakHandler extends Handler {
        private WeakReference<BLEActivity> weakReference;

        public NoLeakHandler(BLEActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BLEActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_STATUS:
                    tv_status.setText((String) msg.obj);
                    break;
                case MSG_SHOW_RECV:
                    tv_data_recv.setText((String) msg.obj);
                    break;
                case MSG_SHOW_SEND:
                    tv_data_send.setText((String) msg.obj);
                    break;
                case MSG_SHOW_OTA_STATUS:
                    tv_ota_status.setText((String) msg.obj);
                    break;
                case MSG_SHOW_OTA_TIMES:
                    tv_ota_times.setText((String) msg.obj);
                    break;
                case MSG_SHOW_PROCESSING_BAR:
                    pb_ota.setProgress(msg.arg1);
                    break;
                case MSG_SHOW_VIBRATOR:
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(new long[]{1000, 1000, 2000, 100}, -1);
                    }
                    break;

                // Scan timeout: stops the reader's scan and switches the custom controls back to
                // the idle state, as menu_stop does.
                case MSG_ACTION_STOP_SCAN:
                    BLEReader.getInstance().stopLeScan();
                    activity.findViewById(R.id.menu_stop).setVisibility(View.GONE);
                    activity.findViewById(R.id.menu_scan).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.ble_scan_probar_layout).setVisibility(View.INVISIBLE);
                    updateMenu();
                    break;

                case MSG_ACTION_ENABLE_ALL_BUTTON:
                    enableAllButton();
                    break;

                case MSG_ACTION_ENABLE_BUTTON:
                    ((Button) msg.obj).setEnabled(msg.arg1 == 0 ? false : true);
                    break;

                case MSG_ACTION_ENABLE_LISTVIEW:
                    ListView lv = (ListView) msg.obj;
                    if (msg.arg1 == 0) {
                        lv.setVisibility(View.GONE);
                    } else {
                        lv.setVisibility(View.VISIBLE);
                    }
                    break;

                case MSG_SET_TEXT:
                    tv_data_recv.setText((String) msg.obj);
                    break;
                case MSG_APPEND_TEXT:
                    tv_data_recv.append((String) msg.obj);
                    break;



                case MSG_ACTION_AUTO_TEST:
                    // Clicking the button runs onClick, which starts Factory_Test while factory
                    // mode is on.
                    btn_test.performClick();
                    break;


            }
        }
    }

}
