// Stand-in for BluetoothKit's com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener (not served
// by any registry). status is 16 (0x10) when connected, 32 (0x20) when disconnected.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
