/*
 * Turns the raw bytes of a BLE advertisement into flags, service UUIDs, service data, manufacturer
 * data, tx power and local name. parseFromBytes walks the record one structure at a time,
 * switching on the type byte and filling a fresh instance. uuid widens 16-, 32- and 128-bit
 * little-endian fields into full UUIDs. The getters read one parsed instance's fields, and
 * toString prints its byte maps as upper-case hex.
 */
package com.ixreno.pos.sdk.blereader;

// Written for this project from its callers: the SDK's BLEScanRecordUtil was not in the tree.

import android.util.SparseArray;

import com.ixreno.pos.sdk.utils.PosUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Parses a BLE advertisement (scan record): a run of [length][type][data] structures.
 */
class BLEScanRecordUtil {
    /**
     * Shared instance used only to reach parseFromBytes; its own fields stay at their defaults,
     * since each parse fills a new object.
     */
    private static final BLEScanRecordUtil INSTANCE = new BLEScanRecordUtil();

    private int mAdvertiseFlags = -1;
    private final List<UUID> mServiceUuids = new ArrayList<>();
    private final SparseArray<byte[]> mManufacturerSpecificData = new SparseArray<>();
    private final Map<UUID, byte[]> mServiceData = new LinkedHashMap<>();
    /**
     * Integer.MIN_VALUE marks a record that has no tx power structure.
     */
    private int mTxPowerLevel = Integer.MIN_VALUE;
    private String mDeviceName;

    static BLEScanRecordUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A new record holding what scanRecord carries; a structure cut short ends the parse there.
     */
    BLEScanRecordUtil parseFromBytes(byte[] scanRecord) {
        BLEScanRecordUtil r = new BLEScanRecordUtil();
        int pos = 0;
        try {
            while (scanRecord != null && pos < scanRecord.length) {
                // The length byte counts the type byte plus the data; a zero length is padding and
                // ends the record.
                int len = scanRecord[pos] & 0xFF;
                if (len == 0)
                    break;
                // A length byte at the very end of the array makes this read throw, and the catch
                // below turns that into the end of the parse.
                int type = scanRecord[pos + 1] & 0xFF;
                int start = pos + 2;
                int n = len - 1;
                switch (type) {
                    case 0x01: // flags
                        r.mAdvertiseFlags = scanRecord[start] & 0xFF;
                        break;
                    case 0x02: case 0x03: // 16-bit service UUIDs
                    case 0x04: case 0x05: // 32-bit
                    case 0x06: case 0x07: // 128-bit
                        int w = (type <= 0x03) ? 2 : (type <= 0x05) ? 4 : 16;
                        // Steps w bytes at a time, and trailing bytes fewer than w are skipped:
                        // type 0x03 with len 5 gives n = 4, so two 16-bit UUIDs.
                        for (int i = 0; i + w <= n; i += w)
                            r.mServiceUuids.add(uuid(scanRecord, start + i, w));
                        break;
                    case 0x08: case 0x09: // short or complete local name
                        r.mDeviceName = new String(scanRecord, start, n);
                        break;
                    case 0x0A: // tx power level
                        r.mTxPowerLevel = scanRecord[start];
                        break;
                    case 0x16: case 0x20: case 0x21: // service data with a 16-, 32- or 128-bit UUID
                        int u = (type == 0x16) ? 2 : (type == 0x20) ? 4 : 16;
                        // The first u data bytes are the UUID and the rest its data: type 0x16
                        // with len 6 gives a 16-bit UUID and 3 data bytes.
                        r.mServiceData.put(uuid(scanRecord, start, u),
                                Arrays.copyOfRange(scanRecord, start + u, start + n));
                        break;
                    case 0xFF: // manufacturer data: company id (little endian), then data
                        // Bytes 0x34 0x12 give id 0x1234.
                        int id = ((scanRecord[start + 1] & 0xFF) << 8) | (scanRecord[start] & 0xFF);
                        // With len 1 the range runs from start + 2 to start + 1, so copyOfRange
                        // throws IllegalArgumentException, which the catch below handles.
                        r.mManufacturerSpecificData.put(id, Arrays.copyOfRange(scanRecord, start + 2, start + n));
                        break;
                    default:
                        break;
                }
                // Skips the length byte and its len bytes to reach the next structure.
                pos += len + 1;
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            // malformed record: keep what was parsed
        }
        return r;
    }

    /** A little-endian UUID of 2, 4 or 16 bytes; the short forms sit in the Bluetooth base UUID. */
    private static UUID uuid(byte[] b, int off, int w) {
        if (w == 16) {
            long msb = 0, lsb = 0;
            // The first eight bytes form the low half and the last eight the high half, each
            // little-endian.
            for (int i = 0; i < 8; i++) {
                lsb |= (b[off + i] & 0xFFL) << (8 * i);
                msb |= (b[off + 8 + i] & 0xFFL) << (8 * i);
            }
            return new UUID(msb, lsb);
        }
        long v = 0;
        for (int i = 0; i < w; i++)
            v |= (b[off + i] & 0xFFL) << (8 * i);
        // The short value goes into bits 32..63 of the base UUID: bytes 0x0D 0x18 give
        // 0000180d-0000-1000-8000-00805f9b34fb.
        return new UUID((v << 32) | 0x00001000L, 0x800000805F9B34FBL);
    }

    int getAdvertiseFlags() {
        return mAdvertiseFlags;
    }

    List<UUID> getServiceUuids() {
        return mServiceUuids;
    }

    SparseArray<byte[]> getManufacturerSpecificData() {
        return mManufacturerSpecificData;
    }

    Map<UUID, byte[]> getServiceData() {
        return mServiceData;
    }

    int getTxPowerLevel() {
        return mTxPowerLevel;
    }

    String getDeviceName() {
        return mDeviceName;
    }

    String toString(SparseArray<byte[]> array) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < array.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(array.keyAt(i)).append('=')
                    .append(PosUtils.bcdToString(array.valueAt(i)));
        }
        return sb.append('}').toString();
    }

    String toString(Map<UUID, byte[]> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<UUID, byte[]> e : map.entrySet()) {
            // A length of 1 means only the brace has been written, so the first entry gets no
            // comma.
            sb.append(sb.length() == 1 ? "" : ", ").append(e.getKey()).append('=')
                    .append(PosUtils.bcdToString(e.getValue()));
        }
        return sb.append('}').toString();
    }

    @Override
    public String toString() {
        return "BLEScanRecordUtil [mAdvertiseFlags=" + mAdvertiseFlags + ", mServiceUuids=" + mServiceUuids
                + ", mManufacturerSpecificData=" + toString(mManufacturerSpecificData)
                + ", mServiceData=" + toString(mServiceData) + ", mTxPowerLevel=" + mTxPowerLevel
                + ", mDeviceName=" + mDeviceName + "]";
    }
}
