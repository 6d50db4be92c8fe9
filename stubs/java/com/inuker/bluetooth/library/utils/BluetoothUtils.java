// Stand-in for BluetoothKit's com.inuker.bluetooth.library.utils.BluetoothUtils (not served by any registry).
package com.inuker.bluetooth.library.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

public class BluetoothUtils {
    /** The device with this address, or null without an address or a Bluetooth adapter. */
    public static BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return TextUtils.isEmpty(mac) || adapter == null ? null : adapter.getRemoteDevice(mac);
    }
}
