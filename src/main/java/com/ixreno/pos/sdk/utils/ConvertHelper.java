package com.ixreno.pos.sdk.utils;

// Written for this project from its callers: the SDK's ConvertHelper was not in the tree.

/**
 * Bit-order conversion for memory cards whose reader hands bytes over LSB first (AT88SC102 on the
 * W1981).
 */
public class ConvertHelper {

    /**
     * Reverses the bit order of every byte in place, so 0x01 becomes 0x80 and 0xF0 becomes 0x0F.
     * A null array is left alone.
     */
    public static void lsbmsb(byte[] data) {
        if (data == null)
            return;
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (Integer.reverse(data[i] & 0xFF) >>> 24);
        }
    }
}
