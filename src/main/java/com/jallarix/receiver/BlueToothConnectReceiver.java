/*
 * Turns Bluetooth ACL connect and disconnect broadcasts into callbacks on an optional
 * OnBleConnectListener, passing along the device taken from the intent's EXTRA_DEVICE extra; the
 * owner registers the receiver and installs the listener through the setter.
 */
package com.jallarix.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BlueToothConnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Only the two ACL actions do anything; any other action matches no case and the broadcast
        // is ignored. The device may be null if the extra is absent, and it is forwarded as is.
        switch (action){
            case BluetoothDevice.ACTION_ACL_CONNECTED://连接上
                if(onBleConnectListener!=null){
                    onBleConnectListener.onConnect(bluetoothDevice);
                }
                Log.d("====================", "蓝牙已连接: ");
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED://断开连接
                if(onBleConnectListener!=null){
                    onBleConnectListener.onDisConnect(bluetoothDevice);
                }
                Log.d("====================", "蓝牙已断开: ");
                break;
        }
    }
    public interface OnBleConnectListener{
        void onConnect(BluetoothDevice bluetoothDevice);
        void onDisConnect(BluetoothDevice bluetoothDevice);
    }
    /**
     * Null until setOnBleConnectListener is called; while null, broadcasts are only logged.
     */
    private OnBleConnectListener onBleConnectListener;
    public void setOnBleConnectListener(OnBleConnectListener onBleConnectListener) {
        this.onBleConnectListener = onBleConnectListener;
    }
}
