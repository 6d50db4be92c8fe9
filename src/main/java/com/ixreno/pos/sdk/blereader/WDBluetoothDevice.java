package com.ixreno.pos.sdk.blereader;

// Written for this project from its callers: the SDK's WDBluetoothDevice was not in the tree.

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by BLEReader's scan, with the rssi and scan record of its latest advertisement.
 */
public class WDBluetoothDevice {
    public final BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    public WDBluetoothDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
