/*
 * Bit-level DES for one 8-byte block, one step per method: makeKey turns an 8-byte key into
 * sixteen 6-byte round keys, initPermutation and conversePermutation rearrange the block in place,
 * and encry is the round function on a 4-byte half. Every step goes through permute, which reads
 * the bit positions a 1-based table names (getBit) and writes them out in table order (setBit).
 * The round keys sit in one static array shared by all instances, so encry can only use keys that
 * makeKey has already written. The CRC16 tables are filled once, when the class loads.
 */
package com.jallarix.util;

/**
 * Written from its caller util/RechargeUtils: the Modbus
 * CRC16 tables, a hex-pair parser, and single-block DES split into the steps RechargeUtils.desData
 * drives: initial permutation, key schedule, round function and final permutation. Bits are
 * numbered from the high bit of byte 0.
 */
public class DESUtils {

    /** Modbus CRC16 (polynomial 0xA001) tables: low and high byte of each entry. */
    public static final int[] CRCHi = new int[256];
    public static final int[] CRCLo = new int[256];

    static {
        // Each byte value is shifted right eight times, with 0xA001 XORed in whenever the bit
        // shifted out is 1. For i = 1, every step shifts out a 1 and the entry ends at 0xC0C1, so
        // CRCHi[1] = 0xC1 and CRCLo[1] = 0xC0.
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
            CRCHi[i] = crc & 0xFF;
            CRCLo[i] = crc >>> 8;
        }
    }

    /** "A1" -> 161 */
    public static int str2HexStr(String str) {
        // Parses in radix 16, so upper and lower case both work; an empty or non-hex string throws
        // NumberFormatException.
        return Integer.parseInt(str, 16);
    }

    // RechargeUtils builds a new DESUtils for every step, so all instances share one key schedule.
    private static final byte[][] SUB_KEY = new byte[16][6];
    /**
     * The array makeKey fills when it is handed this field; a schedule built through one instance
     * is the one every other instance reads, so only one key can be in use at a time.
     */
    public final byte[][] subKey = SUB_KEY;

    /**
     * The tables below number bits from 1; permute subtracts one before reading.
     */
    private static final int[] IP = {58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
            62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
            57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
            61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7};
    private static final int[] FP = {40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
            38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
            36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
            34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25};
    private static final int[] E = {32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13,
            12, 13, 14, 15, 16, 17, 16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25,
            24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1};
    private static final int[] P = {16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
            2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25};
    private static final int[] PC1 = {57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
            10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
            63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
            14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4};
    private static final int[] PC2 = {14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10,
            23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
            41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
            44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32};
    private static final int[] SHIFTS = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};
    private static final int[][] S = {
            {14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
                    4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13},
            {15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
                    0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9},
            {10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
                    13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12},
            {7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
                    10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14},
            {2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
                    4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3},
            {12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
                    9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13},
            {4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
                    1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12},
            {13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
                    7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}};

    private static int getBit(byte[] data, int pos) {
        // pos >> 3 picks the byte and 7 - (pos & 7) the shift, so pos 9 is the second-highest bit
        // of byte 1; the & 1 drops the sign bits that shifting a negative byte brings down.
        return (data[pos >> 3] >> (7 - (pos & 7))) & 1;
    }

    private static void setBit(byte[] data, int pos, int bit) {
        if (bit != 0) {
            data[pos >> 3] |= (byte) (0x80 >>> (pos & 7));
        } else {
            data[pos >> 3] &= (byte) ~(0x80 >>> (pos & 7));
        }
    }

    private static byte[] permute(byte[] in, int[] table) {
        // The output length rounds the table size up to whole bytes: 64 entries give 8 bytes, 56
        // give 7, 48 give 6 and 32 give 4. The input must hold at least as many bits as the
        // largest entry in the table.
        byte[] out = new byte[(table.length + 7) / 8];
        for (int i = 0; i < table.length; i++) {
            setBit(out, i, getBit(in, table[i] - 1));
        }
        return out;
    }

    /** Builds the 16 round keys (6 bytes each) from an 8-byte key into outKey. */
    public void makeKey(byte[] inKey, byte[][] outKey) {
        // PC1 skips every bit numbered a multiple of 8 and leaves C in bits 0-27 and D in bits
        // 28-55 of a 7-byte array.
        byte[] cd = permute(inKey, PC1);
        for (int round = 0; round < 16; round++) {
            // Each pass rotates both 28-bit halves left by one, each on its own. The shift counts
            // add up to 28, so after round 16 both halves are back where PC1 left them.
            for (int s = 0; s < SHIFTS[round]; s++) {
                // The leading bits are saved first because the loop below overwrites bits 0 and 28
                // before they wrap round to 27 and 55.
                int c0 = getBit(cd, 0);
                int d0 = getBit(cd, 28);
                for (int i = 0; i < 27; i++) {
                    setBit(cd, i, getBit(cd, i + 1));
                    setBit(cd, 28 + i, getBit(cd, 29 + i));
                }
                setBit(cd, 27, c0);
                setBit(cd, 55, d0);
            }
            byte[] k = permute(cd, PC2);
            // Copies into the caller's rows, so each outKey[round] must already exist with at
            // least 6 bytes, as the rows of SUB_KEY do.
            System.arraycopy(k, 0, outKey[round], 0, 6);
        }
    }

    /** Initial permutation of the 8-byte block, in place. */
    public void initPermutation(byte[] inData) {
        // permute returns a new array, so copying it back never reads bytes it has already
        // overwritten; inData needs at least 8 bytes.
        System.arraycopy(permute(inData, IP), 0, inData, 0, 8);
    }

    /** Final (inverse initial) permutation of the 8-byte block, in place. */
    public void conversePermutation(byte[] inData) {
        System.arraycopy(permute(inData, FP), 0, inData, 0, 8);
    }

    /** Round function: outData[0..3] = P(S(E(inData[0..3]) xor subKey)). */
    public void encry(byte[] inData, byte[] subKey, byte[] outData) {
        // E reads only bits 1-32, so only inData[0..3] count; they expand to 48 bits in 6 bytes,
        // to match the 6-byte round key.
        byte[] x = permute(inData, E);
        for (int i = 0; i < 6; i++) {
            x[i] ^= subKey[i];
        }
        byte[] sOut = new byte[4];
        for (int box = 0; box < 8; box++) {
            int b = 0;
            for (int i = 0; i < 6; i++) {
                b = (b << 1) | getBit(x, box * 6 + i);
            }
            // The row is the outer pair of the six bits (bit 5 moved down to position 1, plus bit
            // 0), and the column is the middle four. For box 0 with b = 37 (100101), row = 3 and
            // col = 2, so v = S[0][50] = 8, written out as the bits 1000.
            int row = ((b >> 4) & 2) | (b & 1);
            int col = (b >> 1) & 0x0F;
            int v = S[box][row * 16 + col];
            for (int i = 0; i < 4; i++) {
                setBit(sOut, box * 4 + i, (v >> (3 - i)) & 1);
            }
        }
        // The loop above sets all 32 bits of sOut; only outData[0..3] is written.
        System.arraycopy(permute(sOut, P), 0, outData, 0, 4);
    }
}
