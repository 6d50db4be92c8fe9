package com.jallarix.util

/**
 * Written from its caller util/RechargeUtils, on the DES helpers of util/DESUtils2. (util/JNJTest2
 * loads the native "TestMac" library but offers only getMacByUserKey(data, key, date).)
 */
class TestMac {

    /** MAC of the hex string data: retail MAC (ISO 9797-1 padding "80", zero IV), key of 16 or 32 hex chars. */
    fun Mac(data: String, key: String): String {
        return DESUtils2.PROB_MACMine(data, key, "0000000000000000")
    }

    /** DES-decrypts one block: 16 hex chars with a 16-hex-char key, answered as 16 hex chars. */
    fun DecryStr(str: String, key: String): String {
        return UtilTool.bytes2HEX(DESUtils2.SDecrypt_DES(UtilTool.string2Bytes(str), UtilTool.string2Bytes(key)))
    }
}
