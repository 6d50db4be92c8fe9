// The server's side of the app's native DES and MAC (libCNMMacAndDes.so / libTestMac.so, not in the source; their
// stand-in is stubs/native/): the definitions of stubs/native/cnm_crypto.h, giving byte-identical results.
//   Text: UTF-8. Key: 16 hex digits = one single-DES key, any other key gives "". Boot key: BOOT_KEY.
//   Encrypt: bytes + 0x80 + 0x00.. to a multiple of 8 (ISO/IEC 9797-1 padding 2), DES-ECB, uppercase hex.
//   Decrypt: hex (non-zero multiple of 16 digits), DES-ECB, drop the trailing 0x00s and the 0x80; else "".
//   MAC(data, time, key): CRC-16/MODBUS of (255 - b) over data's UTF-8 bytes, 4 uppercase hex digits low byte
//   first, + time; DES CBC-MAC of that text's UTF-8 bytes (ICV 0, padding 2); first 8 uppercase hex digits.
//   A null argument gives "".
package com.jallarix.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CnmCrypto {

    public static final String BOOT_KEY = "5A3C96E1B7240F8D";

    private CnmCrypto() {
    }

    /** As JNITest.getEnDes: boot key. */
    public static String enDes(String text) {
        return enDesByKey(text, BOOT_KEY);
    }

    /** As JNITest.getDcDes: boot key. */
    public static String dcDes(String hex) {
        return dcDesByKey(hex, BOOT_KEY);
    }

    /** As JNITest.getEnDesByKey. */
    public static String enDesByKey(String text, String key) {
        if (text == null || key(key) == null) {
            return "";
        }
        return hex(des(Cipher.ENCRYPT_MODE, pad(text.getBytes(StandardCharsets.UTF_8)), key(key)));
    }

    /** As JNITest.getDcDesByKey. */
    public static String dcDesByKey(String hex, String key) {
        byte[] b = unhex(hex);
        if (b == null || b.length == 0 || b.length % 8 != 0 || key(key) == null) {
            return "";
        }
        b = des(Cipher.DECRYPT_MODE, b, key(key));
        int e = b.length - 1;
        while (e > b.length - 8 && b[e] == 0) {
            e--;
        }
        return b[e] == (byte) 0x80 ? new String(b, 0, e, StandardCharsets.UTF_8) : "";
    }

    /** As JNITest.getMacByBootKey. */
    public static String macByBootKey(String data, String time) {
        return macByAppKey(data, time, BOOT_KEY);
    }

    /** As JNITest.getMacByAppKey (and both getMacByUserKey). */
    public static String macByAppKey(String data, String time, String key) {
        if (data == null || time == null || key(key) == null) {
            return "";
        }
        int crc = 0xFFFF;
        for (byte b : data.getBytes(StandardCharsets.UTF_8)) {
            crc ^= 255 - (b & 0xFF);
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        String m = String.format("%02X%02X", crc & 0xFF, crc >>> 8) + time;
        byte[] p = pad(m.getBytes(StandardCharsets.UTF_8));
        byte[] mac = new byte[8];
        for (int i = 0; i < p.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                mac[j] ^= p[i + j];
            }
            mac = des(Cipher.ENCRYPT_MODE, mac, key(key));
        }
        return hex(mac).substring(0, 8);
    }

    private static byte[] key(String key) {
        return key != null && key.length() == 16 ? unhex(key) : null;
    }

    private static byte[] pad(byte[] b) {
        byte[] p = Arrays.copyOf(b, b.length / 8 * 8 + 8);
        p[b.length] = (byte) 0x80;
        return p;
    }

    private static byte[] des(int mode, byte[] b, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key, "DES"));
            return c.doFinal(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }

    private static byte[] unhex(String s) {
        if (s == null || s.length() % 2 != 0) {
            return null;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int v = c < 128 ? "0123456789ABCDEF".indexOf(Character.toUpperCase(c)) : -1;
            if (v < 0) {
                return null;
            }
            b[i / 2] |= v << (i % 2 == 0 ? 4 : 0);
        }
        return b;
    }
}
