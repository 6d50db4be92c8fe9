/*
 * Finds a Bluetooth LE card reader whose address matches a saved one, or a fixed fallback,
 * connects over GATT and turns on notifications. It then runs a command exchange with the reader
 * on a worker thread, shows a balance and sends three card files to two web services. Control runs
 * from onCreate through init2 and init to startScan and scanLeDevice. From there it goes to
 * mLeScancallback, connectGatt, mGattCallback and readMoney. readMoney then calls sendCmd,
 * cpuCard, setmoney, SelectUserKey and GetStatus. sendCmd and onCharacteristicChanged work through
 * shared fields: sendCmd sets isSend and waits, and the notification callback stores the reply in
 * blackdata and clears isSend.
 */
package com.jallarix.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jallarix.BaseActivity;
import com.jallarix.Interface.RequestCallback;
import com.jallarix.R;
import com.jallarix.entity.GetAppRemoteChargePayEntity;
import com.jallarix.receiver.BlueToothConnectReceiver;
import com.jallarix.util.JNITest;
import com.jallarix.util.Utils;
import com.jallarix.webutil.OkHttpUtils;
import com.jallarix.webutil.UIHelper;
import com.jallarix.webutil.XmlParerString;
import com.jallarix.webutil.XmlParserOneObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kotlin.text.Charsets;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * A tap in the device list is handled by onItemClick, which connects to the entry of lists at the
 * tapped position.
 */
public class OpenBlueActivity2 extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Opens the preferences file "REBULD_MAC". Key "REBULD" holds the last connected address,
     * written in onConnectionStateChange and read back in onCreate.
     */
    private SharedPreferences sharedPreferences;
    BluetoothAdapter bluetoothAdapter;
    /**
     * The address the scan callback must match exactly before it connects.
     */
    private String mac;

    /**
     * True between startLeScan and stopLeScan, so that startScan and onDestroy can stop a scan
     * that is still running.
     */
    private boolean mScanning;
    /**
     * Runs the scan timeout and the delayed start of readMoney.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only in onItemClick. A connection started from the scan callback leaves it null, so the
     * STATE_CONNECTED branch below skips service discovery and the address save.
     */
    String blename;

    private TextView tv_money;


    /**
     * Indexed by onItemClick with the tapped list position.
     */
    private List<BluetoothDevice> lists;
    /**
     * The device the reconnect branches in mGattCallback reconnect to. onDestroy clears it first
     * so that no new connection is opened.
     */
    private BluetoothDevice mDevice;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set only in onServicesDiscovered. sendCmd sends nothing until it is true.
     */
    private boolean isServiceConnected;
    private String TAG = "haha";
    private TextView tv_baojia;

    /**
     * Built in init2. Every connectGatt call passes it, so it must exist before a scan can match.
     */
    private BluetoothGattCallback mGattCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewHead2(R.layout.connect_bluetooth, "连接蓝牙读卡器");

        //这里是获取以前记录的mac地址
        sharedPreferences = getSharedPreferences("REBULD_MAC", Context.MODE_PRIVATE);
        mac = sharedPreferences.getString("REBULD", "");

        // With nothing saved, the scan still has a target on first start.
        if (mac.isEmpty()) mac="D4:3D:C8:0E:F0:A0";
        tv_baojia = (TextView) findViewById(R.id.tv_baojia);
        // The header view is reused as a refresh button; init gives it the listener that restarts
        // the scan.
        tv_baojia.setVisibility(View.VISIBLE);
        tv_baojia.setText("刷新");
        tv_money =  findViewById(R.id.zhanwei);
        // init2 must run first: init may start the scan at once, and its callback hands
        // mGattCallback to connectGatt.
        init2();
        init();

    }

    private BlueToothConnectReceiver blueToothConnectReceiver;

    private void init2() {
        blueToothConnectReceiver = new BlueToothConnectReceiver();
        IntentFilter filterCon = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        // The same receiver instance is registered for both ACL actions, so onDestroy unregisters
        // it once.
        registerReceiver(blueToothConnectReceiver, filterCon);
        IntentFilter filterDis = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(blueToothConnectReceiver, filterDis);
        blueToothConnectReceiver.setOnBleConnectListener(new BlueToothConnectReceiver.OnBleConnectListener() {
            @Override
            public void onConnect(BluetoothDevice device) {
                mBluetoothGatt.discoverServices();
            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                tv_money.setText("未连接");
            }
        });
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Log.d("haha", "onConnectionStateChange: " + newState);
                // On an error status both this gatt and the stored one are closed, then a fresh
                // connection to mDevice is opened. A failing link keeps retrying until onDestroy
                // clears mDevice.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    String error_msg = "Cannot connect device with error status: " + status;
                    gatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    if (mDevice != null) {
                        mBluetoothGatt = mDevice.connectGatt(OpenBlueActivity2.this, false, mGattCallback);
                    }

                    return;
                } /*处理已连接和已断开的状态*/
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    if (blename != null && !blename.isEmpty()) {

                        mBluetoothGatt.discoverServices();
                        String connectBLE_msg = "已连接" + blename;
                        //将mac地址存储到share
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The saved address becomes mac the next time onCreate runs. commit writes
                    // synchronously.
                    editor.putString("REBULD", mDevice.getAddress());
                    editor.commit();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {


                // A disconnect gets the same teardown and reconnect as the error branch above.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }

                gatt.close();
                if (mDevice != null) {
                    mBluetoothGatt = mDevice.connectGatt(OpenBlueActivity2.this, false, mGattCallback);
                }
            }

        }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // A failed discovery leaves isServiceConnected false and starts no read.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    isServiceConnected = true;

                    if (mBluetoothGatt != null && isServiceConnected) {
                        //连接正常可以读写，打开通知
                        BluetoothGattService myService = mBluetoothGatt.getService(UUID_SERVICE);
                        // UUID.fromString ignores hex case, so UUID_NOTIFICATION equals
                        // UUID_WRITE: replies arrive on the same characteristic that commands are
                        // written to.
                        BluetoothGattCharacteristic notification = myService.getCharacteristic(UUID_NOTIFICATION);

                        if (mBluetoothGatt.setCharacteristicNotification(notification, true)) {

                            // setCharacteristicNotification only enables delivery on the phone.
                            // The reader starts notifying after ENABLE_NOTIFICATION_VALUE is
                            // written to the characteristic's descriptor.
                            for (BluetoothGattDescriptor dp : notification.getDescriptors()) {
                                if (dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                                    mBluetoothGatt.writeDescriptor(dp);
                                }
                            }
                        }

                    }
                    // Android runs one GATT operation at a time. The 3 s delay lets the descriptor
                    // write finish before readMoney starts issuing writes. readMoney waits for the
                    // reader's replies, so it runs on a thread of its own.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    readMoney();
                                }
                            }).start();
                        }
                    }, 3000);


                }

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "read value: " + characteristic.getValue());
                }

            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Log.d(TAG, "onDescriptorWrite: 设置成功");
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);

            }

            @Override
            public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Runs for every reply. blackdata is written before the volatile write to isSend,
                // so the sendCmd thread sees the new reply once it sees the flag cleared.
                byte[] sixteen = characteristic.getValue();
                blackdata = bytesToHexString(sixteen);


                logdata = logdata + "\nnotify:" + blackdata;
                if (blackdata.equals("2100062CAA55A09000")) {
                    String a = blackdata;
                    a = a.concat(" 1608卡");
                }

                if (blackdata.equals("210006A21310919000")) {
                    String a = blackdata;
                    a = a.concat(" 4442卡");
                }

                isSend = false;
            }
        };
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    private void init() {

        //初始化附近设备列表
        lists = new ArrayList<>();
        //初始化蓝牙适配器

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        //检测蓝牙是否打开
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            //提示打开蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            startScan();
        }

        tv_baojia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

    }






    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //连接点击的设备
        mDevice = lists.get(position);
        blename = mDevice.getName();
        // mGattCallback then drives discovery, notifications and the reads.
        mBluetoothGatt = mDevice.connectGatt(this, false, mGattCallback);

        try {
            Thread.currentThread();
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //将列表隐藏
        findViewById(R.id.list).setVisibility(View.INVISIBLE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A scan with no matching device stops after 30 000 ms.
     */
    private static final long SCAN_PERIOD = 30000;

    final UUID UUID_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    final UUID UUID_WRITE = UUID.fromString("0000C439-0000-1000-8000-00805F9B34FB");
    final UUID UUID_NOTIFICATION = UUID.fromString("0000c439-0000-1000-8000-00805f9b34fb");
    String BootKey = "YOUR_BOOT_KEY";

    //发送数据的标志
    private volatile boolean isSend = false;

    /**
     * Posts the stop with mLeScancallback as token. Removing that token first cancels an earlier
     * timeout, so each restart gets a full 30 s.
     */
    private void scanLeDevice() {
        //到时停止蓝牙搜索
        mHandler.removeCallbacksAndMessages(mLeScancallback);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                mScanning = false;
                bluetoothAdapter.stopLeScan(mLeScancallback);
            }
        }, mLeScancallback, SystemClock.uptimeMillis() + SCAN_PERIOD);
        mScanning = true;
        bluetoothAdapter.startLeScan(mLeScancallback);
    }

    /**
     * 蓝牙搜索事件监听.
     */
    public BluetoothAdapter.LeScanCallback mLeScancallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[]
                scanRecord) {
            //在日志中打印蓝牙设备的一系列信息
            Log.i("TAG", "onLeScan: " + device.getName() + "/t" + device.getAddress() + "/t" + device.getBondState());
            //此处进行mac的过滤
            if (mac != null && device.getAddress().equals(mac)) {
                mScanning = false;
                // The scan stops before connecting, so a later scan result cannot start a second
                // connection.
                bluetoothAdapter.stopLeScan(mLeScancallback);
                mDevice = device;
                //连接设备
                mBluetoothGatt = mDevice.connectGatt(OpenBlueActivity2.this, false, mGattCallback);
                try {
                    Thread.currentThread();
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the enable prompt closes the activity. Any other result calls startScan,
        // which prompts again if Bluetooth is still off.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                finish();
                return;
            }
        }
        startScan();
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * blackdata holds the latest reply as uppercase hex and logdata an append-only log of writes
     * and notifications. Both are written by GATT callbacks and read by the readMoney thread.
     */
    String blackdata;
    String logdata;

    /**
     * Prefixes the byte count as four hex digits: "805C000204" has 10 characters, 5 bytes, and
     * becomes "0005805C000204". Above 40 characters (20 bytes, one write at the default ATT MTU of
     * 23) it sends the first 40, then the rest unsplit, and returns the reply to the second write
     * only.
     */
    public String sendCmd(String cmd) {
        String lengthhex = String.format("%04x", cmd.length() / 2);

        String cmd2 = lengthhex.concat(cmd);
        if (cmd2.length() > 40) {
            String start = cmd2.substring(0, 40);
            sendCmd(start,false);
            String end = cmd2.substring(40, cmd2.length());
            return sendCmd(end,false);
        } else {
            return sendCmd(cmd2,false);
        }
    }

    /**
     * With b true the same four-digit length prefix is added; with false cmd is sent unchanged.
     * Returns "" while there is no connection or discovery has not succeeded.
     */
    public String sendCmd(String cmd, boolean b) {

        //是否在指令前加上长度
        if (b) {
            String lengthhex = String.format("%04x", cmd.length() / 2);
            cmd = lengthhex.concat(cmd);
        }
        if (mBluetoothGatt != null && isServiceConnected) {
            BluetoothGattService myService = mBluetoothGatt.getService(UUID_SERVICE);
            BluetoothGattCharacteristic writeCharacter = myService.getCharacteristic(UUID_WRITE);

            mBluetoothGatt.setCharacteristicNotification(writeCharacter, true);

            logdata = logdata + "\nwrite:" + cmd;
            writeCharacter.setValue(Utils.INSTANCE.hex2byte(cmd.toString().getBytes()));
            // No write acknowledgement is requested, so only the notification tells the wait loop
            // below that the reader answered.
            writeCharacter.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            // Set before the write, so a fast reply that clears it is not overwritten afterwards.
            isSend = true;
            mBluetoothGatt.writeCharacteristic(writeCharacter);
            try {
                // Waits in 500 ms steps, up to 4 s, for the notification that answers this write.
                for (int waited = 0; waited < 4000 && isSend; waited += 500) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Returns the notification onCharacteristicChanged stored in blackdata: this write's
            // reply, or the last one before it when none came within 4 s.
            return blackdata;
        }
        return "";
    }

    /**
     * Card file contents filled by readMoney through cpuCard and sent in GetStatus.
     */
    String mFile15 = "";
    String mFile1E = "";
    String mFileOA = "";

    /**
     * Runs on the worker thread started from onServicesDiscovered, since every sendCmd may wait up
     * to 4 s. With no connection re is "", substring throws, and the catch below shows the
     * exception.
     */
    public void readMoney() {
        try {
            //综合读卡指令
            String re = sendCmd("120006001200000000",false);
            System.out.println("========================1" + blackdata);
            if (re.substring(0, 2).equals("21")) {
                sendCmd("00A40000023F01");
            } else {
                sendCmd("00A40000023F01");
                System.out.println("========================" + blackdata);
                sendCmd("0020000006112233445566");
                System.out.println("========================" + blackdata);
                sendCmd("805C000204");
                System.out.println("========================" + blackdata);
                // A 16-character reply goes to setmoney as is; other replies first lose every 'F'
                // character.
                if (blackdata.length() == 16) {
                    setmoney(blackdata);
                } else if (blackdata != "") {
                    blackdata = blackdata.replace("F", "");
                    setmoney(blackdata);
                } else {
                    readMoney();
                }
                // Files 1E, 0A and 15 are read in this order. SelectUserKey("") then makes
                // GetStatus take its branch that includes all three files.
                mFile1E = cpuCard("1E");
                System.out.println("========================mFile1E" + mFile1E);
                mFileOA = cpuCard("0A");
                System.out.println("========================mFileOA" + mFileOA);
                mFile15 = cpuCard("15");
                System.out.println("========================mFile15" + mFile15);
                SelectUserKey("");
            }
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIHelper.INSTANCE.show(OpenBlueActivity2.this, e.toString());
                }
            });
        }
    }

    private String cpuCard(String card) {
        // Adds 0x80 to the file id: "1E" gives 0x9E, formatted lowercase as "9e", so the command
        // is "00B09e0000". "0A" gives "8a" and "15" gives "95". sendCmd then adds the length
        // prefix.
        int s = Integer.valueOf(card, 16) + 0x80;
        String s1 = String.format("%02x", s);
        card = "00B0" + s1 + "0000";
        return sendCmd(card);
    }

    private void setmoney(String bl) {
        // Drops four hex characters at each end and parses the rest as hex. "AAAA000003E8BBBB"
        // leaves "000003E8", which is 1000 and shows as "1000元". Fewer than 8 characters, or a
        // value above 7FFFFFFF, throws.
        bl = bl.substring(4, bl.length() - 4);
        final int i = Integer.valueOf(bl, 16);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_money.setText(i + "元");
            }
        });

    }

    /**
     * Prompts again if Bluetooth is off; otherwise stops any running scan so that scanLeDevice
     * starts a fresh one.
     */
    public void startScan() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            //提示打开蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
            return;
        }
        if (mScanning) {
            bluetoothAdapter.stopLeScan(mLeScancallback);
        }
        scanLeDevice();

    }

    /**
     * Web service file and method names passed to OkHttpUtils.request.
     */
    String USER_WSDL = "wsf_users.asmx";
    String SelectUserKey = "SelectUserKey";
    String WSP_Card = "WSP_Card.asmx";
    String CheckCard = "CheckCard";

    private void SelectUserKey(final String meterType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", mUserId);
        // A one-element array lets the anonymous callback store the key for onUiTread to read
        // later.
        final String[] userKeyString = new String[]{""};
        OkHttpUtils.INSTANCE.request(this, USER_WSDL, SelectUserKey, params, new RequestCallback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onTread(@NotNull String responseInfo) {

                XmlParerString s = new XmlParerString("userKey", SelectUserKey + "Result");

                //sax
                SAXParserFactory sax = SAXParserFactory.newInstance();
                try {
                    SAXParser parser = sax.newSAXParser();
                    parser.parse(new ByteArrayInputStream(responseInfo.getBytes(Charsets.UTF_8)), s);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取解析结果
                if (s.getMResultStr() != null) {
                    userKeyString[0] = s.getMResultStr();
                }
            }

            @Override
            public void onUiTread(@NotNull String result) {
                // Stays empty when parsing fails or finds no result, which shows the error toast
                // instead of calling GetStatus.
                if (userKeyString[0].isEmpty()) {
                    Utils.INSTANCE.showToast(OpenBlueActivity2.this, "返回错误");
                } else {
                    GetStatus(meterType, userKeyString[0]);
                }
            }
        });
    }


    private void GetStatus(String meterType, String userKey) {
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyyMMddHHmm");
        // Minute-resolution time stamp, twelve digits such as yyyyMMddHHmm gives, passed with the
        // JSON and userKey to compute dataMac.
        String timeNow = sdfYMD.format(new Date());

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", mUserId);

        JSONObject dataJson = new JSONObject();
        try {
            // Type "21" sends only meterNo. readMoney always passes "", so the file fields are
            // included.
            if (meterType.equals("21")) {
                dataJson.put("meterNo", "");
            } else {
                dataJson.put("meterNo", "");
                dataJson.put("File15", mFile15);
                dataJson.put("FileOA", mFileOA);
                dataJson.put("File1E", mFile1E);

            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        // dataJson is not changed between the two toString calls, so the JSON sent and the JSON
        // given to getMacByAppKey are the same string.
        params.put("dataJson", dataJson.toString());
        params.put("dataMac", JNITest.getMacByAppKey(dataJson.toString(), timeNow, userKey));

        final GetAppRemoteChargePayEntity[] getAppRemoteChargePayEntities = {new GetAppRemoteChargePayEntity()};
        OkHttpUtils.INSTANCE.request(this, WSP_Card, CheckCard, params, new RequestCallback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onTread(@NotNull String responseInfo) {
                XmlParserOneObject s = new XmlParserOneObject<>(GetAppRemoteChargePayEntity.class, CheckCard + "Result");

                //sax
                SAXParserFactory sax = SAXParserFactory.newInstance();
                try {
                    SAXParser parser = sax.newSAXParser();
                    parser.parse(new ByteArrayInputStream(responseInfo.getBytes(Charsets.UTF_8)), s);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取解析结果
                if (s.getOneObject() != null) {
                    getAppRemoteChargePayEntities[0] = (GetAppRemoteChargePayEntity) s.getOneObject();
                }
            }

            @Override
            public void onUiTread(@NotNull String result) {

            }
        });

    }


    /**
     * 字节数组转为大写的十六进制字符串.
     */
    public static String bytesToHexString(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255: (byte) 0xA0 becomes 160,
            // "a0", then "A0". Byte 0x05 gives "5", padded to "05". An empty array returns "".
            String hexString = Integer.toHexString(bytes[i] & 0xFF);
            if (hexString.length() == 1) {
                hexString = '0' + hexString;
            }
            result += hexString.toUpperCase();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, including the scan timeout and the delayed
        // readMoney start. mDevice is cleared before close so that callbacks fired by the close do
        // not reconnect.
        mHandler.removeCallbacksAndMessages(null);
        mDevice = null;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        if (mScanning) {
            mScanning = false;
            bluetoothAdapter.stopLeScan(mLeScancallback);
        }
        super.onDestroy();
        unregisterReceiver(blueToothConnectReceiver);

    }


}
