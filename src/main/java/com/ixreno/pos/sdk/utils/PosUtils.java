package com.ixreno.pos.sdk.utils;

// Written for this project from its callers: the SDK's PosUtils was not in the tree.

/**
 * Byte and hex-text conversions. "BCD" here is the packed form the reader speaks: two hex digits
 * per byte, so "00A4" is {0x00, 0xA4}.
 */
public class PosUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex of the whole array, "" for null.
     */
    public static String bcdToString(byte[] bcd) {
        return bcdToString(bcd, 0, bcd == null ? 0 : bcd.length);
    }

    /**
     * Upper-case hex of len bytes from offset. The range is cut to the array, so a log line never
     * throws: a null array or a range outside it gives "" or the part that lies inside.
     */
    public static String bcdToString(byte[] bcd, int offset, int len) {
        if (bcd == null)
            return "";
        int start = Math.max(0, Math.min(offset, bcd.length));
        int end = Math.max(start, Math.min(bcd.length, offset + Math.max(len, 0)));
        StringBuilder sb = new StringBuilder((end - start) * 2);
        for (int i = start; i < end; i++) {
            sb.append(HEX[(bcd[i] >> 4) & 0x0F]).append(HEX[bcd[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text (either case) to bytes, two digits per byte. An odd length or a non-hex digit
     * throws IllegalArgumentException.
     */
    public static byte[] stringToBcd(String str) {
        if (str.length() % 2 != 0)
            throw new IllegalArgumentException("odd length: " + str.length());
        byte[] out = new byte[str.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(str.charAt(2 * i), 16);
            int lo = Character.digit(str.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("not hex: " + str.substring(2 * i, 2 * i + 2));
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static String bytesToHexString(byte[] src) {
        return bcdToString(src);
    }

    public static String bytesToHexString(byte[] src, int offset, int len) {
        return bcdToString(src, offset, len);
    }

    /**
     * The four bytes of value, most significant first: 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToBytesBe(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
