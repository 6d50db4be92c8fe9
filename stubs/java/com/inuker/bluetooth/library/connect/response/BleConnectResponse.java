// Stand-in for BluetoothKit's com.inuker.bluetooth.library.connect.response.BleConnectResponse (not served by
// any registry). code is 0 on success, -1 on failure, -7 on timeout; data is the discovered profile.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
