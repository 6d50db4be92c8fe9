package com.ixreno.pos.sdk.cardreader;

// Written for this project from its callers: the SDK's PosMemoryCardReaderBLE was not in the tree.

import android.util.Log;

import com.ixreno.pos.sdk.PosLog;
import com.ixreno.pos.sdk.blereader.BLEReader;
import com.ixreno.pos.sdk.utils.PosByteArray;

import java.util.Arrays;

/**
 * Memory-card reader over BLE, on BLEReader's MC_* calls. Its card type 2 is the AT88SC102, the one
 * card its callers open; any other type is refused with -1. Results: 0 = done, otherwise
 * BLEReader's error code.
 */
public class PosMemoryCardReaderBLE {
    private final static String TAG = "SDK";
    private static final String __PREFIX__ = ">> PosMemoryCardReader::";
    private static final int CARD_TYPE_AT88SC102 = 2;
    private boolean mDeviceOpened = false;

    PosMemoryCardReaderBLE() {
        Log.d(TAG, __PREFIX__ + "new, sdk=" + BLEReader.BLE_SDK_VERSION);
    }

    /**
     * 0 when a card answers the reset, else the reset's error (e.g. card not found).
     */
    public int status() {
        Log.d(TAG, __PREFIX__ + "status");
        int type = BLEReader.getInstance().ICC_GetCardType(false);
        return type > 0 ? 0 : type;
    }

    /**
     * Resets the card and hands back its answer (for an AT88SC102, its fabrication zone F0F0).
     */
    public int open(int cardType, PosByteArray atr) {
        Log.d(TAG, __PREFIX__ + "open, cardType=" + cardType);
        if (cardType != CARD_TYPE_AT88SC102) {
            PosLog.e(TAG, "open:: unsupported card type " + cardType);
            return -1;
        }
        byte[] resp = new byte[128];
        int[] respLen = new int[1];
        int ret = BLEReader.getInstance().ICC_Reset(resp, respLen);
        if (ret <= 0) {
            return ret < 0 ? ret : -1;
        }
        if (atr != null) {
            atr.buffer = Arrays.copyOf(resp, respLen[0]);
            atr.len = respLen[0];
        }
        mDeviceOpened = true;
        return 0;
    }

    /**
     * Reads len bytes of a zone (BLEReader's AT88SC102 zone numbers, FZ = 0 ... FUSE = 11) from
     * offset into data.
     */
    public int read(int area, int offset, int len, PosByteArray data) {
        Log.d(TAG, __PREFIX__ + "read");
        if (mDeviceOpened == false) {
            PosLog.e(TAG, "read:: device is not opened!");
            return -1;
        }
        byte[] buf = new byte[Math.max(len, 0)];
        int ret = BLEReader.getInstance().MC_Read_AT88SC102(area, offset, len, buf);
        if (ret < 0) {
            return ret;
        }
        data.buffer = Arrays.copyOf(buf, ret);
        data.len = ret;
        return 0;
    }

    /**
     * The PIN attempts left (AT88SC102: 0..4, read from zone SCAC) as one byte in pac. pinType and
     * option take the AT88SC1608's PIN selectors; the AT88SC102 counter needs only the zone.
     */
    public int pac(int cardType, int zone, int pinType, int option, PosByteArray pac) {
        Log.d(TAG, __PREFIX__ + "pac");
        if (cardType != CARD_TYPE_AT88SC102) {
            PosLog.e(TAG, "pac:: unsupported card type " + cardType);
            return -1;
        }
        int ret = BLEReader.getInstance().MC_PAC_AT88SC102(zone);
        if (ret < 0) {
            return ret;
        }
        pac.buffer = new byte[]{(byte) ret};
        pac.len = 1;
        return 0;
    }

    public int close() {
        Log.d(TAG, __PREFIX__ + "close");
        if (mDeviceOpened == false) {
            PosLog.e(TAG, "close:: device is not opened!");
            return -1;
        }
        mDeviceOpened = false;
        return 0;
    }
}
