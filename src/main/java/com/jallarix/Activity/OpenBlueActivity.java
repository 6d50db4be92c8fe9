/*
 * Scans for Bluetooth LE devices, shows each newly found device as a list row, and hands the
 * tapped device's address back to the caller as the "result" extra, using the "BLUE_CODE" extra
 * (default 200) as the result code. If the adapter is missing or off it asks the user to enable
 * Bluetooth with request code 1; a cancel closes the screen, and any other result starts a scan.
 * Each scan stops itself after 30 seconds through a handler message tokened with the scan
 * callback, and the "刷新" text restarts it. A GATT callback handles the connection: after service
 * discovery it turns on notifications, then three seconds later sends a fixed command sequence
 * through sendCmd. Each notification is hex-encoded into blackdata and prepended to the mmq text
 * view.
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
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarix.BaseActivity;
import com.jallarix.R;
import com.jallarix.adapter.BlueAdapter;
import com.jallarix.webutil.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @类功能说明 蓝牙
 */
public class OpenBlueActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView mmq;

    /**
     * mScanning is true from startLeScan until a stop; isServiceConnected becomes true on
     * successful service discovery and gates every write in sendCmd.
     */
    private boolean mScanning,isServiceConnected;
    private ListView listView;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Devices in the order they were found; a row position in the list view is an index into this
     * list because the adapter is built from it.
     */
    private List<BluetoothDevice> lists;
    private Button saomiao;
    private Button log;
    private TextView lianjiezhuangtai;
    private Handler mHandler = new Handler();
    private TextView xnq;
    /**
     * blackdata holds the hex text of the latest notification and is what sendCmd returns; blename
     * must be non-empty for a connection to be accepted.
     */
    String blename,blackdata;
    private SharedPreferences sharedPreferences;
    private BluetoothDevice mDevice;
    private boolean isSend = false;
    String logdata;
    private ImageView btn_finish;
    private TextView tv_baojia;

    /**
     * Result code passed to setResult with the chosen address, read from the starting intent so
     * the caller picks its own code.
     */
    private int BLUE_CODE;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewHead2(R.layout.second_layout,"连接蓝牙");
        BLUE_CODE = getIntent().getIntExtra("BLUE_CODE",200);
        mmq = findViewById(R.id.mmq);
        listView = findViewById(R.id.list);
        lianjiezhuangtai = findViewById(R.id.lianjiezhuangtai);
        tv_baojia = findViewById(R.id.tv_baojia);
        tv_baojia.setVisibility(View.VISIBLE);
        tv_baojia.setText("刷新");
        // Preferences file where a successfully connected device's address is stored under the key
        // "REBULD".
        sharedPreferences = getSharedPreferences("REBULD_MAC", Context.MODE_PRIVATE);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    byte[] bytes = {(byte) 0x12, (byte) 0x00, (byte) 0x06,(byte)0x00,(byte)0x12,(byte) 0x00,(byte) 0x00, (byte) 0x00,
            (byte) 0x00,};
    private void init() {
        lists = new ArrayList<>();
        listView.setOnItemClickListener(this);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Request code 1 is the one onActivityResult checks to decide between finishing and
        // scanning.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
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

        // Only the address is returned; the caller gets no device object and no connection is made
        // here.
        mDevice = lists.get(position);
        Intent intent = new Intent();
        intent.putExtra("result",mDevice.getAddress());
        // The result code is BLUE_CODE rather than RESULT_OK, so the caller must compare against
        // the code it passed in.
        setResult(BLUE_CODE,intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /***
     * 搜索蓝牙
     */
    public BluetoothAdapter.LeScanCallback mLeScancallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i("TAG", "onLeScan: " + device.getName() + "/t" + device.getAddress() + "/t" + device.getBondState());
            // BluetoothDevice equality compares addresses, so repeated advertisements from one
            // device add a single row.
            if (!lists.contains(device)) {
                //加入到适配器列表中
                lists.add(device);
                // A fresh adapter is set on every new device, so the list redraws with the whole
                // updated list.
                BlueAdapter adapter = new BlueAdapter(OpenBlueActivity.this, lists);
                listView.setAdapter(adapter);
                mDevice = device;
            }

        }
    };

    private void scanLeDevice() {
        // Removes the pending stop from an earlier scan by its token, so a refresh restarts the
        // full 30-second window instead of being cut short.
        mHandler.removeCallbacksAndMessages(mLeScancallback);
        // The scan callback doubles as the message token, which is what lets the removal above
        // find this runnable.
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                //扫描30秒后自动停止扫描
                mScanning = false;
                bluetoothAdapter.stopLeScan(mLeScancallback);
            }
        }, mLeScancallback, SystemClock.uptimeMillis() + 30000);
        mScanning = true;
        bluetoothAdapter.startLeScan(mLeScancallback);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other outcome, including other request codes, falls through to a scan; the cancel
        // path returns before the super call.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
            return;
        } else {
            startScan();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private String TAG = "haha";
    final UUID UUID_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    /**
     * The write and notification constants differ only in letter case, and UUID.fromString reads
     * hex case-insensitively, so both name one characteristic.
     */
    final UUID UUID_WRITE = UUID.fromString("0000C439-0000-1000-8000-00805F9B34FB");
    final UUID UUID_NOTIFICATION = UUID.fromString("0000c439-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt mBluetoothGatt;

    /***
     * 连接事件监听
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d("haha", "onConnectionStateChange: " + newState);

            // On any failing status both the callback's gatt and the stored one are closed and the
            // field cleared, so sendCmd then returns "" until a new connection.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                String errerCoinnect = "Cannot connect device with error status: " + status;
                gatt.close();

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }

                return;
            }
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // An empty device name marks the device as unusable and skips service
                    // discovery entirely.
                    if (blename.isEmpty()) {
                        lianjiezhuangtai.setText("该设备无法使用");
                    } else {
                        mBluetoothGatt.discoverServices();
                        String connect = "已连接" + blename;
                        lianjiezhuangtai.setText(connect);
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        // commit writes synchronously, so the address is on disk before the status
                        // handling continues.
                        editor1.putString("REBULD", mDevice.getAddress());
                        editor1.commit();
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    lianjiezhuangtai.setText("未连接");

                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    gatt.close();

                    break;
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                isServiceConnected = true;
                if (mBluetoothGatt != null && isServiceConnected) {
                    BluetoothGattService localBluetoothGattService = mBluetoothGatt.getService(UUID_SERVICE);
                    BluetoothGattCharacteristic recivecc = localBluetoothGattService.getCharacteristic(UUID_NOTIFICATION);
                    // Enabling locally only routes notifications to this callback; each descriptor
                    // write below asks the device itself to start sending them.
                    if (mBluetoothGatt.setCharacteristicNotification(recivecc, true)) {
                        List<BluetoothGattDescriptor> descriptorList = recivecc.getDescriptors();
                        for (BluetoothGattDescriptor dp : descriptorList) {
                            if (dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                                mBluetoothGatt.writeDescriptor(dp);
                            }
                        }
                    }
                }
                // 延时后发送读金额命令
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readMoney();
                    }
                }, 3000);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "read value: " + characteristic.getValue());
            }
        }

        /***
         * 设置通知 回调
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor
                descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.d(TAG, "onDescriptorWrite: 设置成功");

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor
                descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] data = characteristic.getValue();
            blackdata = bytesToHexString(data);
            logdata += "\nnotify:" + blackdata;

            // The two exact replies get a card-type label; matching either one replaces the
            // earlier log text, and the line below then puts the raw hex above the label.
            if (blackdata.equals("2100062CAA55A09000")) {
                String cardType = blackdata+" 1608卡";
                mmq.setText(cardType);
            }
            if (blackdata.equals("210006A21310919000")) {
                String cardType = blackdata+" 4442卡";
                mmq.setText(cardType);
            }

            mmq.setText(blackdata + "\n" + mmq.getText());
            isSend = false;
        }
    };

    public void startScan() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
            return;
        }
        // Stops a running scan first so the same callback is not registered twice when
        // scanLeDevice starts again.
        if (mScanning)
            bluetoothAdapter.stopLeScan(mLeScancallback);//停止搜索
        scanLeDevice();
        findViewById(R.id.list).setVisibility(View.VISIBLE);
    }

    public String sendCmd(String hexCommand) {
        return sendCmd(hexCommand, true);
    }

    public String sendCmd(String hexCommand, boolean isAddlen) {
        if (isAddlen) {
            // Prefixes the payload's byte count as four hex digits; for "805C000204", 10
            // characters make 5 bytes, giving "0005805C000204".
            hexCommand = String.format("%04x", hexCommand.length() / 2) + hexCommand;
            showLog("cmd:" + hexCommand);
        }
        // The prefixed command is logged even when not connected; the write is then skipped and ""
        // returned.
        if (mBluetoothGatt == null || !isServiceConnected) return "";

        BluetoothGattService localBluetoothGattService = mBluetoothGatt.getService(UUID_SERVICE);
        BluetoothGattCharacteristic characteristic = localBluetoothGattService.getCharacteristic(UUID_WRITE);
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        logdata += "\nwrite:" + hexCommand;
        // hex2byte works on the ASCII bytes of the hex text, two characters per output byte.
        characteristic.setValue(hex2byte(hexCommand.toString().getBytes()));
        // With no-response writes, success is judged only by a later notification, not by
        // onCharacteristicWrite.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mBluetoothGatt.writeCharacteristic(characteristic);


        try {
            // Blocks the calling thread for 500 ms so a notification can arrive before blackdata
            // is read.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Returns whatever the latest notification left in blackdata, which may be older than this
        // write if no reply came in time.
        return blackdata;
    }

    protected void showLog(String msg) {
        // Newest line first: each message goes above the existing text.
        mmq.setText(msg + "\n" + mmq.getText());
    }

    /**
     * Commands go out in this order; only the first is sent without a length prefix, return values
     * are ignored, and the first exception stops the rest and is shown through UIHelper.
     */
    public void readMoney() {
        try {
          sendCmd("120006001200000000",false);
            sendCmd("00A40000023F01");
            sendCmd("0020000006112233445566");
            //读金额命令
          sendCmd("805C000204");

        } catch (Exception e) {
            UIHelper.INSTANCE.show(OpenBlueActivity.this,e.toString());
        }

    }
    /***
     * 字节数组转换成字符串
     */
    public static String bytesToHexString(byte[] src) {
        // Two uppercase hex digits per byte, so {0x0A, 0xFF} gives "0AFF"; an empty array gives
        // "".
        String stringBuilder = "";
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading 0 so every byte takes exactly two characters.
            if (hv.length() < 2) {
                stringBuilder = stringBuilder + 0;
            }
            stringBuilder = stringBuilder + hv.toUpperCase();
        }
        return stringBuilder;
    }

    /**
     * 字符串转成对应的bytse字节数组
     */

    public static byte[] hex2byte(byte[] src) {
        // Odd lengths are rejected up front because every byte needs two characters.
        if (src.length % 2 != 0)
            throw new IllegalArgumentException("长度不是偶数");
        byte[] b2 = new byte[src.length / 2];
        String str;
        for (int n = 0; n < src.length; ) {
            str = new String(src, n, 2);
            // Parses one pair as base 16; "FF" gives 255, which the cast turns into -1, and a
            // non-hex pair throws NumberFormatException.
            b2[n / 2] = (byte) Integer.parseInt(str, 16);
            n = n + 2;
        }
        return b2;
    }


    @Override
    protected void onDestroy() {
        // Clearing every message also drops the 30-second stop and any pending readMoney, so a
        // running scan has to be stopped here directly.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning) {
            mScanning = false;
            bluetoothAdapter.stopLeScan(mLeScancallback);
        }
        super.onDestroy();
    }
}
