// Stand-in for BluetoothKit's com.inuker.bluetooth.library.utils.BluetoothLog (not served by any registry).
package com.inuker.bluetooth.library.utils;

import android.util.Log;

public class BluetoothLog {
    private static final String TAG = "miio-bluetooth";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
