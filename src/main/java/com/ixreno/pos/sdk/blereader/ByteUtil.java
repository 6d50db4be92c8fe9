package com.ixreno.pos.sdk.blereader;

// Written for this project from its callers: the SDK's ByteUtil was not in the tree.

/**
 * Big-endian 16-bit fields and the XOR checksum of the reader's frames.
 */
class ByteUtil {

    /** The two bytes at offset, most significant first. */
    static short getShort(byte[] b, int offset) {
        return (short) (((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF));
    }

    /**
     * Writes the low 16 bits of value at offset, most significant first. buf_len is what the
     * caller passed as its buffer length (setBLEParameter passes the field width, 2); the write
     * goes by offset alone.
     */
    static void makeShort(int value, byte[] b, int offset, int buf_len) {
        b[offset] = (byte) (value >> 8);
        b[offset + 1] = (byte) value;
    }

    /** XOR of every byte. */
    static byte doXOR(byte[] data) {
        byte x = 0;
        for (byte d : data)
            x ^= d;
        return x;
    }
}
