// Stand-in for BluetoothKit's com.inuker.bluetooth.library.model.BleGattProfile (not served by any registry):
// the services a device offered, with their characteristics.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub keeps a copy of Android's BluetoothGattService list, while BluetoothKit's profile
 * holds its own BleGattService type.
 */
public class BleGattProfile {
    private final List<BluetoothGattService> services;

    public BleGattProfile(List<BluetoothGattService> services) {
        this.services = new ArrayList<>(services);
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (BluetoothGattService service : services) {
            sb.append("Service: ").append(service.getUuid()).append('\n');
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                sb.append("  Characteristic: ").append(c.getUuid()).append('\n');
            }
        }
        return sb.toString();
    }
}
