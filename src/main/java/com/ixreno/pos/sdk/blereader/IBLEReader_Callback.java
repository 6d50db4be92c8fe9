package com.ixreno.pos.sdk.blereader;

// Written for this project from its callers: the SDK's IBLEReader_Callback was not in the tree.

import java.util.List;

/**
 * What BLEReader reports to the app (see BLEReader.set_callback). The int is a status or sub-code,
 * the Object its data, as BLEReader sends them:
 * onConnectGatt 0 = connected (device name), 1 = disconnected, 2 = connection error (message);
 * onServicesDiscovered 30 (Boolean: services connected); onCharacteristicChanged 20 (byte[] slice);
 * onOTA the OTA status (1 erased, 2 progress int[]{sent, all}, 3 elapsed Long ms, 10..21 finished).
 */
public interface IBLEReader_Callback {

    void onLeScan(List<WDBluetoothDevice> lists);

    void onConnectGatt(int status, Object data);

    void onServicesDiscovered(int status, Object data);

    void onCharacteristicChanged(int status, Object data);

    void onOTA(int status, Object data);

    /**
     * Asked once after connecting, before the first command; 0 means done, anything else asks
     * again before the next command.
     */
    int onChangeBLEParameter();

    void onReadRemoteRssi(int rssi);
}
