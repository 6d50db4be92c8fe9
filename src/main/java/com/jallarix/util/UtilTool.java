/*
 * Byte-level helpers for numbers and hex text. Fixed-width converters read or write long, int,
 * short, float and double values at a start offset in big- or little-endian order, with float and
 * double going through their IEEE bit patterns and reusing the integer converters. Other helpers
 * turn hex strings into bytes and back, compute an additive checksum or an XOR over a buffer, pad
 * hex text to 16-character blocks and format the current time; all are static and share only the
 * HEX table.
 */
package com.jallarix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class UtilTool {
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',};
    // long 字节转换 (小端)
    public static long bytes2longLE(byte[] b, int startPos) {
        long temp = 0;
        for (int i = 0; i < 8; i++) {
            // 0xFFL widens before the shift so shifts up to 56 work and a negative byte adds no
            // sign bits; byte i lands in bits 8*i, so b[startPos] is the lowest byte.
            temp = temp + ((b[startPos + i] & 0xFFL) << 8 * (i));
        }
        return temp;
    }

    // long 字节转换（大端）
    public static long bytes2longBE(byte[] b, int startPos) {
        long temp = 0;
        for (int i = 0; i < 8; i++) {
            // The first byte gets shift 56 and is most significant, so 00 00 00 00 00 00 01 00
            // gives 256.
            temp = temp + ((b[startPos + i] & 0xFFL) << 8 * (7 - i));
        }
        return temp;
    }

    // int 字节转换 (小端)
    public static int bytes2intLE(byte[] b, int startPos) {
        int temp = 0;
        for (int i = 0; i < 4; i++) {
            // The & 0xFF stops a negative byte from sign-extending; the last byte shifted by 24
            // sets the int's sign bit, so FF FF FF FF gives -1.
            temp = temp + (((b[startPos + i]) & 0xFF) << 8 * (i));
        }
        return temp;
    }

    // int 字节转换（大端）
    public static int bytes2intBE(byte[] b, int startPos) {
        int temp = 0;
        for (int i = 0; i < 4; i++)
            temp = temp + ((b[startPos + i] & 0xFF) << 8 * (3 - i));
        return temp;
    }

    //  short 先字节转换（大端）
    public static short bytes2shortBE(byte[] b, int startPos) {
        short temp = 0;
        for (int i = 0; i < 2; i++)
            temp = (short) (temp + ((b[startPos + i] & 0xFF) << 8 * (1 - i)));
        return temp;
    }

    // 字节转换 long（大端）
    public static void long2bytesBE(long num, byte[] b, int startPos) {
        for (int i = 0; i < 8; i++) {
            // Shifting right by 8*i brings byte i to the low end and the byte cast keeps it;
            // writing to startPos+7-i stores the most significant byte first, so 8 slots from
            // startPos must exist.
            b[startPos + 7 - i] = (byte) (num >>> (8 * i));
        }
    }

    // 字节转换 long (小端)
    public static void long2bytesLE(long num, byte[] b, int startPos) {
        for (int i = 0; i < 8; i++) {
            b[startPos + i] = (byte) (num >>> (8 * i));
        }
    }

    // 字节转换 int（大端）
    public static void int2bytesBE(int num, byte[] b, int startPos) {
        for (int i = 0; i < 4; i++) {
            b[startPos + 3 - i] = (byte) (num >>> (8 * i));
        }
    }

    // 字节转换 int (小端)
    public static void int2bytesLE(int num, byte[] b, int startPos) {
        for (int i = 0; i < 4; i++) {
            b[startPos + i] = (byte) (num >>> (8 * i));
        }
    }

    // 字节转换 short（大端）
    public static void short2bytesBE(short num, byte[] b, int startPos) {
        for (int i = 0; i < 2; i++) {
            b[startPos + 1 - i] = (byte) (num >>> (8 * i));
        }
    }

    // 字节转换 double (大端)
    public static void double2bytes(double num, byte[] b, int startPos) {
        // Writes the raw IEEE 754 bits in the same big-endian layout as long2bytesBE, which
        // bytes2doubleBE reads back.
        long l = Double.doubleToLongBits(num);
        for (int i = 0; i < 8; i++) {
            b[startPos + 7 - i] = (byte) (l >>> (8 * i));
        }
    }

    // 添加 float 字节转换（大端）
    public static void float2bytesBE(float num, byte[] b, int startPos) {
        int floatToIntBits = Float.floatToIntBits(num);
        int2bytesBE(floatToIntBits, b, startPos);
    }

    // 添加 float 字节转换（小端）
    public static void float2bytesLE(float num, byte[] b, int startPos) {
        int floatToIntBits = Float.floatToIntBits(num);
        int2bytesLE(floatToIntBits, b, startPos);
    }

    // 添加 float 字节转换（大端）
    public static float bytes2FloatBE(byte[] b, int startPos) {
        int res = bytes2intBE(b, startPos);
        return Float.intBitsToFloat(res);
    }


    // 添加 float 字节转换(小端)
    public static float bytes2FloatLE(byte[] b, int startPos) {
        int res = bytes2intLE(b, startPos);
        return Float.intBitsToFloat(res);
    }

    // 字节转换 double (大端)
    public static byte[] double2bytes(double num) {
        long l = Double.doubleToLongBits(num);
        byte[] byteNum = new byte[8];
        long2bytesBE(l, byteNum, 0);
        return byteNum;
    }

    // double 字节昂转换 (小端)
    public static double bytes2doubleLE(byte[] b, int startPos) {
        long value = bytes2longLE(b, startPos);
        return Double.longBitsToDouble(value);
    }
    // double 字节昂转换 (大端)

    public static double bytes2doubleBE(byte[] b, int startPos) {
        long value = bytes2longBE(b, startPos);
        return Double.longBitsToDouble(value);
    }

    // 补0
    public static String add08(String time) {
        StringBuilder builder = new StringBuilder(time);
        // Appends 80 then zeros to reach the next multiple of 16 characters; an exact multiple
        // gets a whole 8000000000000000 block. For example ABCD (length 4) gets 80 and ten zeros,
        // 16 characters in all.
        int len = builder.length() % 16;
        if (len == 0) {
            builder.append("8000000000000000");
        } else {
            builder.append("80");
            int more = 14 - len;
            for (int i = 0; i < more; i++) {
                builder.append("0");
            }
        }
        return builder.toString();
    }

    // String ==> byte[]
    public static byte[] string2Bytes(String content) {
        // Each two characters make one byte, so a trailing odd character is ignored; a non-hex
        // pair makes parseInt throw NumberFormatException, and pairs above 7F wrap to negative
        // bytes, e.g. FF becomes -1.
        byte[] bytes = new byte[content.length() / 2];
        int count = bytes.length;
        int index = 0;
        while (count-- > 0) {
            String str = content.substring(index * 2, (index * 2 + 2));
            bytes[index] = (byte) Integer.parseInt(str, 16);
            index++;
        }
        return bytes;
    }

    public static String getSumCsHex(String package_data) {
        // Adds each two-character hex byte as an unsigned value and keeps the last two hex digits,
        // the sum mod 256 in lowercase: 0102FF gives 1+2+255=258, formatted 0102, result 02.
        int count = package_data.length() / 2;
        int sum_result = 0;
        int offset = 0;
        while (count-- > 0) {
            String str = package_data.substring(offset * 2, (offset * 2 + 2));
            sum_result += Integer.parseInt(str, 16);
            offset++;
        }
        String result_temp = String.format("%04x", sum_result);
        String result = result_temp.substring(result_temp.length() - 2, result_temp.length());
        return result;
    }

    /**
     * bytes转为16进制字符串
     * @param data ：数据源
     * @param offset ： 开始位置
     * @param len    ： 长度
     * @return  str
     */
    public static String bytes2HEX(byte[] data, int offset, int len) {
        if (data == null)
            throw new IllegalArgumentException("data is null");
        StringBuffer buf = new StringBuffer();

        for (int i = offset; i < offset + len; i++) {
            // Shifting a negative byte sign-extends, so the & 0x0F mask keeps the index in 0–15;
            // (byte)0xAB gives A then B.
            buf.append(HEX[(data[i] >> 4) & 0x0F]);

            buf.append(HEX[data[i] & 0x0F]);
        }

        return buf.toString();
    }

    /**
     * byte[]转换成16进制
     * @param data：数据源
     * @return ：hex
     */
    public static String bytes2HEX(byte[] data) {
        if (data == null)
            throw new IllegalArgumentException("data is null");
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            buf.append(HEX[(data[i] >> 4) & 0x0F]);

            buf.append(HEX[data[i] & 0x0F]);
        }

        return buf.toString();
    }

    /**
     * Builds uppercase digits from the lowest up by repeated %16 and /16, unpadded, then prefixes
     * 0x: 255 gives 0xFF and 0 gives 0x0.
     */
    public static String IntToHex(int n) {
        String temp = "";
        if (n == 0) {
            temp = "0";
        } else {
            while (n != 0) {
                int k = n % 16;
                if (k < 10) {
                    temp = (char) (k + 48) + temp;
                } else {
                    temp = (char) (k + 65 - 10) + temp;
                }
                n = n / 16;
            }
        }
        return "0x" + temp;
    }


    /**
     * Strips only '\n' from both ends, leaving carriage returns and inner newlines; a string of
     * only newlines leaves the second loop idle and returns an empty string.
     */
    public static String trimNewLine(String string) {
        int firstNewLineIndex = 0;
        while (firstNewLineIndex < string.length() && string.charAt(firstNewLineIndex) == '\n') {
            firstNewLineIndex++;
        }

        int lastNewLineIndex = string.length() - 1;
        while (lastNewLineIndex >= firstNewLineIndex && string.charAt(lastNewLineIndex) == '\n') {
            lastNewLineIndex--;
        }

        return string.substring(firstNewLineIndex, lastNewLineIndex + 1);
    }

    public static String getTime() {
        // A new formatter each call, in the default locale, gives local time as yyyy-MM-dd
        // HH:mm:ss without sharing a formatter between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * 算法逻辑：10  ->  16  的地位，把 10转化成 十六进制数   0x0A    ==== > (00001010)b
     *
     * @param value  10进制数，设定要转化的数为 10
     * @return
     */
    public static byte dec2Hex(byte value) {
        // Puts the tens digit in the high nibble and the ones digit in the low nibble, so 25 gives
        // 0x25 and 10 gives 0x10.
        byte value1 = (byte) (value % 10 + value / 10 * 0x10); //0x0A
        return value1;
    }

    // short 先字节转换行(小端)
    public static short bytes2shortLE(byte[] b, int startPos) {
        short temp = 0;
        for (int i = 0; i < 2; i++)
            temp = (short) (temp + ((b[startPos + i] & 0xFF) << 8 * (i)));
        return temp;
    }

    /**
     * 异或
     * @param data ：字节源
     * @param len  ：实际长度
     * @return  data [0]^data [1]^data [2] ... data [len-1]
     */
    public static byte calXor(byte[] data, int len) {
        // len must not exceed data.length; len 0 returns 0.
        byte xor = 0;
        for (int i = 0; i < len; i++) {
            xor = (byte) (xor ^ data[i]);
        }
        return xor;
    }

    /**
     * 判断字符串是否是16进制
     * @param message
     * @return
     */
    public static boolean JudgeHex(String message) {
        // Rejects empty or odd-length input, then after uppercasing accepts only codes 48–57 (0–9)
        // and 65–70 (A–F).
        if (message.length() == 0) return false;
        if (message.length() % 2 != 0) return false;
        String str = message.toUpperCase();
        char d[] = str.toCharArray();
        for(int i=0;i<d.length;i++){
            if (!((Integer.valueOf(d[i])>=48 && Integer.valueOf(d[i])<=57) || (Integer.valueOf(d[i]) >= 65 && Integer.valueOf(d[i]) <= 70))){
                return false;
            }
        }
        return true;
    }
}
