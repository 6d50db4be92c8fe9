// Stand-in for BluetoothKit's com.inuker.bluetooth.library.BluetoothClient (not served by any
// registry), built on Android's BluetoothDevice.connectGatt. connect() opens a GATT connection and
// discovers its services, with the options' retries and timeouts, then answers on the main thread
// with 0 and the profile, -1 on failure or -7 on timeout. Status listeners of the address hear 16
// (connected) and 32 (disconnected).
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests run in the caller's process, straight on BluetoothGatt, unlike BluetoothKit, whose
 * client hands them to its own bound service.
 */
public class BluetoothClient {
    private static final int STATUS_CONNECTED = 0x10;
    private static final int STATUS_DISCONNECTED = 0x20;
    private static final int REQUEST_SUCCESS = 0;
    private static final int REQUEST_FAILED = -1;
    private static final int REQUEST_TIMEDOUT = -7;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> listeners = new HashMap<>();

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Connection old = connections.get(mac);
        if (old != null && old.profile != null) {
            main.post(() -> response.onResponse(REQUEST_SUCCESS, old.profile));
            return;
        }
        if (old != null) {
            old.close(true);
            old.finish(REQUEST_FAILED, null);
        }
        BluetoothDevice device = BluetoothUtils.getRemoteDevice(mac);
        if (device == null) {
            main.post(() -> response.onResponse(REQUEST_FAILED, null));
            return;
        }
        Connection c = new Connection(mac, device, options, response);
        connections.put(mac, c);
        c.start();
    }

    public void disconnect(String mac) {
        Connection c = connections.remove(mac);
        if (c != null) {
            c.close(true);
            c.finish(REQUEST_FAILED, null);
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = listeners.get(mac);
        if (list == null) listeners.put(mac, list = new ArrayList<>());
        if (listener != null && !list.contains(listener)) list.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = listeners.get(mac);
        if (list != null) list.remove(listener);
    }

    private void notifyStatus(String mac, int status) {
        List<BleConnectStatusListener> list = listeners.get(mac);
        if (list == null) return;
        for (BleConnectStatusListener l : new ArrayList<>(list)) l.onConnectStatusChanged(mac, status);
    }

    /** One device's connection. GATT callbacks arrive on a binder thread and are handled on the main one. */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        final BluetoothDevice device;
        final BleConnectOptions options;
        BleConnectResponse response;
        BluetoothGatt gatt;
        boolean connected;
        BleGattProfile profile;
        int connectTries, discoverTries;
        final Runnable connectTimeout = () -> connectFailed(REQUEST_TIMEDOUT);
        final Runnable discoverTimeout = () -> discoverFailed(REQUEST_TIMEDOUT);

        Connection(String mac, BluetoothDevice device, BleConnectOptions options, BleConnectResponse response) {
            this.mac = mac;
            this.device = device;
            this.options = options;
            this.response = response;
        }

        void start() {
            connectTries++;
            main.postDelayed(connectTimeout, options.getConnectTimeout());
            gatt = device.connectGatt(context, false, this);
            if (gatt == null) connectFailed(REQUEST_FAILED);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (g != gatt) return;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    main.removeCallbacks(connectTimeout);
                    connected = true;
                    notifyStatus(mac, STATUS_CONNECTED);
                    discover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    boolean wasConnected = connected;
                    connected = false;
                    if (wasConnected) notifyStatus(mac, STATUS_DISCONNECTED);
                    if (response != null) {
                        connectFailed(REQUEST_FAILED);
                    } else {
                        close(false);
                        connections.remove(mac);
                    }
                }
            });
        }

        void discover() {
            discoverTries++;
            main.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
            if (!gatt.discoverServices()) {
                main.removeCallbacks(discoverTimeout);
                discoverFailed(REQUEST_FAILED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (g != gatt || response == null) return;
                main.removeCallbacks(discoverTimeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    profile = new BleGattProfile(g.getServices());
                    finish(REQUEST_SUCCESS, profile);
                } else {
                    discoverFailed(REQUEST_FAILED);
                }
            });
        }

        void connectFailed(int code) {
            close(true);
            if (connectTries <= options.getConnectRetry()) {
                start();
            } else {
                connections.remove(mac);
                finish(code, null);
            }
        }

        void discoverFailed(int code) {
            if (gatt != null && discoverTries <= options.getServiceDiscoverRetry()) {
                discover();
            } else {
                close(true);
                connections.remove(mac);
                finish(code, null);
            }
        }

        void finish(int code, BleGattProfile data) {
            BleConnectResponse r = response;
            response = null;
            if (r != null) r.onResponse(code, data);
        }

        void close(boolean notify) {
            main.removeCallbacks(connectTimeout);
            main.removeCallbacks(discoverTimeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            if (connected && notify) notifyStatus(mac, STATUS_DISCONNECTED);
            connected = false;
            profile = null;
        }
    }
}
