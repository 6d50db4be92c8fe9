/*
 * Computes an eight-character MAC from an input string and a timestamp, and holds the hex, CRC and
 * single-block DES helpers used to get there. runmain inverts each character byte into hex with
 * EnKey, takes a CRC of that hex through GetCRC16Str, and appends the timestamp. It then decrypts
 * the caller's key with BootKey through DcDes, DecDes and DecryStr, and passes the data and key to
 * TestMac().Mac. DES blocks travel as 16 hex characters: EncryStr and DecryStr parse a block and a
 * key, build round keys with makeKey, and run desData.
 */
package com.jallarix.util

import com.jallarix.BaseActivity

class RechargeUtils : BaseActivity() {
    /**
     * DesOperation compares against these flags: IEncry selects EncryStr, IDecry selects DecryStr,
     * and any other value returns an empty string.
     */
    val IEncry: Int = 1
    val IDecry: Int = 0
    private val iv = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
    /**
     * runmain uses this as the DES key for decrypting keyString, so DecryStr reads its first 16
     * characters as hex byte pairs.
     */
    var BootKey = "BOOT_KEY_PLACEHOLDER"
    var appKey2 = "APP_KEY_PLACEHOLDER"


    /**
     * If keyString does not decrypt to text containing an "80" marker after position 0, DcDes
     * returns null and the !! on appKey throws.
     */
    fun runmain(Str: String, timestamp: String, keyString: String): String {
        println("==================timestamp======" + timestamp)
        // 编码输入串
        val temp: String = EnKey(Str)
        println("==================Temp======$temp")

        // CRC16校验
        val crc = GetCRC16Str(temp)
        println("==================crc======$crc")
        // 拼接CRC和时间戳
        val macData = crc + timestamp
        println("==================Temp======$macData")
        // 拿到bootKey
        val bootKey:String = BootKey;
        // 拿到appkey
        println("==================appKey=start======$keyString")
        // 解密
        val appKey = DcDes(keyString, bootKey)
        val mac2 = TestMac().Mac(macData, appKey!!)
        // Throws if the MAC string from TestMac is shorter than eight characters.
        val macKey = mac2.substring(0, 8)
        println("==================macString======$macKey")
        return macKey
    }

    internal enum class TDesMode {
        dmEncry,
        dmDecry
    }

    /**
     * Output is uppercase with two digits per character, e.g. "12" becomes "CECD" (0xFF-0x31,
     * 0xFF-0x32).
     */
    fun EnKey(yz: String): String {
        val value = stringToAscii(yz)
        val stringBuilder = StringBuilder()
        for (digit in value) {
            stringBuilder.append(String.format("%02x", 255 - digit))
        }
        return stringBuilder.toString().toUpperCase()
    }

   /**
    * Returns null for a null or empty array; otherwise lowercase hex with single digits
    * zero-padded, e.g. 0x05 gives "05" and byte -1 gives "ff".
    */
   fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder("")
        if (src == null || src.size <= 0) {
            return null
        }
        for (b in src) {
            val v = (b.toInt() and 0xFF)
            val hv = Integer.toHexString(v)
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    /**
     * Char.toByte keeps only the low 8 bits, so characters above 0xFF lose their high bits; the
     * array length always equals the string length.
     */
    fun stringToAscii(value: String): ByteArray {
        val chars = value.toCharArray()
        val valueBytes = ByteArray(value.length)
        for (i in chars.indices) {
            valueBytes[i] = chars[i].toByte()
        }
        return valueBytes
    }

    /**
     * Both CRC routines return a value within 16 bits, so "%04X" yields four uppercase digits,
     * e.g. 0x1F3 becomes "01F3".
     */
    fun GetCRC16Str(data: String): String {
        val temp: Long = if (data.length > 240) {
            GetCRC(data)
        } else {
            GetCRC16(data)
        }
        return String.format("%04X", temp)
    }

   /**
    * Strips the padding from decrypted hex by cutting at the last "80", e.g. "1122800000000000"
    * gives "1122". An empty result, no marker, or a marker at index 0 returns null.
    */
   fun DcDes(str_sourceData: String, str_deskey: String): String? {
        val st = DecDes(str_sourceData, str_deskey)
        if (st == null || st.length == 0) {
            return null
        }
        // 截去最后一个80及其后的填充
        val index = st.lastIndexOf("80")
        return if (index > 0) {
            st.substring(0, index)
        } else {
            null
        }
    }

    /**
     * Odd-length input returns null. Each full 16-character block is decrypted and the results are
     * concatenated, so trailing characters short of a block are ignored, e.g. 40 characters give
     * two blocks. Empty input returns "", which DcDes turns into null.
     */
    fun DecDes(strData: String, strKey: String): String? {
        val length = strData.length
        if (length % 2 != 0) {
            return null
        }
        var st = ""
        for (i in 0 until length / 16) {
            st += TestMac().DecryStr(strData.substring(16 * i, 16 * i + 16), strKey)
        }

        return st
    }
    /**
     * Table-driven CRC: both register bytes start at 255 (0xFF). Each data byte is XORed with the
     * low byte to pick entries from DESUtils.CRCHi and CRCLo, and the high byte moves into the low
     * one. A trailing odd character is ignored because length is halved.
     */
    fun GetCRC16(data: String): Long {
        val imanray = ArrayList<Int>()
        //16进制数据长度减半
        var length = data.length / 2

        var crcXor: Int
        var iCRCLastCRC = 255
        var iCRCHiCRC = 255

        //16进制数据字节数
        val Temps = ArrayList<Int>()
        var k = 0
        var i = 0
        while (i < length) {
            Temps.add(Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16))
            i++
        }

        //数据总字节数
        val ILen = Temps.size
        imanray .addAll(Temps);
        k = 0
        while (length > 0) {
            crcXor = iCRCLastCRC xor imanray[k]
            iCRCLastCRC = iCRCHiCRC xor DESUtils.CRCHi[crcXor]
            iCRCHiCRC = DESUtils.CRCLo[crcXor]
            k ++
            --length
        }
        // The low register byte is shifted into the upper half of the result.
        return ((iCRCLastCRC shl 8) xor iCRCHiCRC).toLong()
    }

    /**
     * 将16进制字符串转换为16进制数组
     *
     * @param hexString
     * @return IntArray
     */
    private fun strToToHexByte(hexString: String): IntArray {
        // Spaces are removed before the characters are parsed as pairs, e.g. "01 A0" gives [1,
        // 160].
        var hexString = hexString
        hexString = hexString.replace(" ", "")
        if (hexString.length % 2 != 0)
            hexString += " "
        val returnBytes = IntArray(hexString.length / 2)
        for (i in returnBytes.indices)
            returnBytes[i] = Integer.parseInt(hexString.substring(i * 2, 2 * i + 2), 16) and 0xff
        return returnBytes
    }



    /**
     * Bit-wise CRC with initial value 0xFFFF and reflected polynomial 0xA001, taking its input as
     * hex byte pairs. The variable CRC doubles as the bit counter inside the loop, while j holds
     * the register.
     */
    fun GetModBusCRC(DATA: String): Long {
        val s = strToToHexByte(DATA)
        var CRC: Long
        var i: Long
        var j: Long

        CRC = 0x0000FFFF
        i = 0

        while (i <= s.size - 1) {
            // Infix xor binds looser than +, and CRC/256*256 + CRC%256 equals CRC, so this line is
            // just CRC xor the next byte.
            CRC = CRC / 256 * 256 + CRC % 256 xor s[i.toInt()].toLong()
            j = CRC
            CRC = 0
            while (CRC <= 7) {
                if (j % 2 == 1L) {
                    j = j / 2 xor 0xa001L
                } else {
                    j /= 2
                }

                CRC++
            }
            CRC = j
            i++
        }
        // Keeps the result within 16 bits before returning it as a Long.
        CRC %= 65536
        return CRC
    }

    /**
     * Returns "" when the lengths differ or either input fails JudgeHex; otherwise XORs byte by
     * byte into uppercase hex, e.g. "0F" and "F0" give "FF".
     */
    fun HexXor(strData1: String, strData2: String): String {
        var strHexXor = ""
        var iHexXor = 0
        var str1: String
        var str2: String
        var i = 0
        // 判断两个16进制数据长度是否相等
        if (strData1.length != strData2.length)
            return ""
        // 判断两个数据是否为16进制
        if (JudgeHex(strData1) == false || JudgeHex(strData2) == false)
            return ""
        val iByteNum = strData1.length / 2

        i = 0
        while (i < iByteNum) {
            // 取出第一个数据的字节
            str1 = strData1.substring(i * 2, i * 2 + 2)
            // 取出第二个数据的字节
            str2 = strData2.substring(i * 2, i * 2 + 2)
            // 将字节转换成数字
            iHexXor = HexToInt(str1) xor HexToInt(str2)
            strHexXor = strHexXor + IntToHex(iHexXor, 2)
            ++i
        }
        return strHexXor

    }

    /**
     * Returns "" unless the key has exactly 16 characters and the data passes JudgeHex. EncryStr
     * and DecryStr read only the first 16 data characters.
     */
    fun DesOperation(strData: String, strKey: String, iDesType: Int): String {
        var strReturn = ""
        val strKeyLength = strKey.length
        // 密钥长度必须为16
        if (strKeyLength != 16)
            return ""
        // 数据必须为16进值字符串
        if (JudgeHex(strData) == false)
            return ""
        // 加密或解密
        if (iDesType == IEncry)
            strReturn = EncryStr(strData, strKey)
        else if (iDesType == IDecry)
            strReturn = DecryStr(strData, strKey)
        return strReturn
    }

    /**
     * 将数字转换成字母
     *
     * @param num 数字字符串
     * @return 返回对应的字母，无效则返回null
     */
    private fun numberToLetter(num: String): String? {
        // Converts a 1-based number to spreadsheet-style column letters. Tracing 27: it becomes
        // 26, the first pass gives "A" and leaves 1, the second pass decrements to 0 and prepends
        // "A", giving "AA"; 26 gives "Z". Zero or a negative number returns null, and non-numeric
        // text throws.
        var columnIndex2 = Integer.parseInt(num)
        if (columnIndex2 <= 0) {
            return null
        }
        var letter: String? = ""
        var num0: Int
        columnIndex2--
        do {
            if (letter!!.length > 0) {
                columnIndex2--
            }
            num0 = columnIndex2 % 26
            val subStr = (num0 + 65).toChar().toString()
            letter = subStr + letter
            columnIndex2 = (columnIndex2 - num0) / 26
        } while (columnIndex2 > 0)
        return letter
    }

    /**
     * Case-insensitive; an empty or odd-length string is rejected before any character is checked.
     */
    fun JudgeHex(strData: String): Boolean {
        // 长度为0或长度不是偶数时
        if (strData.length == 0 || strData.length % 2 != 0)
            return false
        val strData2 = strData.toUpperCase()
        for (i in 0 until strData2.length) {
            val byte1 = strData2[i]
            if (!(byte1 >= '0' && byte1 <= '9' || byte1 >= 'A' && byte1 <= 'F'))
                return false
        }
        return true
    }

    /**
     * Bit-serial CRC with y as the high register byte and x as the low one, both starting at 0xFF.
     * Each bit shifts the 16-bit pair right, carrying y's low bit into x's bit 7, and XORs 0xA001
     * when the dropped bit was 1.
     */
    fun GetCRC(data: String): Long {
        var x: Long = 255
        var y: Long = 255
        var tempx: Long
        var tempy: Long

        //16进制数据字节数
        val temps = LongArray(data.length / 2)
        for (i in temps.indices) {
            temps[i] = DESUtils.str2HexStr(data.substring(i * 2, i * 2 + 2)).toLong()
        }

        for (i in temps.indices) {
            val now = temps[i]
            x = x xor now
            // 每一个字节拆为8位做移位异或
            for (j in 0..7) {
                tempx = x shr 1
                tempy = y shr 1
                if (y and 1L == 1L) {
                    tempx = tempx or (1L shl 7)
                }
                if (x and 1L == 1L) {
                    y = tempy xor 0xA0L
                    x = tempx xor 0x01L
                } else {
                    y = tempy
                    x = tempx
                }
            }
        }

        // CRC16
        return (x shl 8) + y
    }

    /**
     * Parses the first 16 characters of key and str as eight hex bytes each, runs one DES
     * encryption round set, and returns 16 uppercase hex characters.
     */
    fun EncryStr(str: String, key: String): String {
        // 声明原文、结果、密钥
        val data = ByteArray(8)
        val result = ByteArray(8)
        val keyByte = ByteArray(8)


        // 计算密钥字节数组
        for (i in 0..7) {
            var strName =  key.substring(i * 2, i * 2 + 2)
            keyByte[i] = DESUtils.str2HexStr(strName).toByte()
        }
        // Round keys must be prepared before desData reads subKey for each of the 16 rounds.
        DESUtils().makeKey(keyByte, DESUtils().subKey)

        // 保存密文的字符串
        val Temp = StringBuilder()
        for (i in 0..7) {
            var strName =  str.substring(i * 2, i * 2 + 2)
            data[i] = DESUtils.str2HexStr(strName).toByte()
        }

        desData(TDesMode.dmEncry, data, result)// 进行加密

        for (i in 0..7) {
            Temp.append(IntToHex(result[i].toInt() and 0xFF, 2))
        }
        return Temp.toString().toUpperCase()
    }

    /**
     * The inverse of EncryStr for one 8-byte block; the key parses through toInt(16) masked to a
     * byte, and IntToHex produces an uppercase 16-character result.
     */
    fun DecryStr(str: String, key: String): String {
        // 声明原文、结果、密钥
        val data = ByteArray(8)
        val result = ByteArray(8)
        val keyByte = ByteArray(8)

        val sb = StringBuffer(8)
        // 计算密钥字节数组
        for (i in 0..7) {
            val name = key.substring(i * 2, i * 2 + 2)
            keyByte[i] = (name.toInt(16) and 0xFF).toByte()
        }
        val subKey = DESUtils().subKey

        DESUtils().makeKey(keyByte, subKey)
        //将16进制的字符串转换成16进制的数字，保存在data
        for (i in 0..7) {
            val name = str.substring(i * 2, i * 2 + 2)
            val a = name.toInt(16)
            data[i] = a.toByte()
        }

        desData(TDesMode.dmDecry, data, result)//用key对密文进行解密，保存在result

        for (i in 0..7) {
            sb.append(IntToHex(result[i].toInt() and 0xFF, 2))
        }
        return sb.toString()
    }

    /**
     * inData is copied first, so it is left unchanged and outData (at least 8 bytes) carries the
     * working block. Encryption uses round keys 0 to 15 and decryption uses 15 down to 0 with the
     * same round function, which is what makes the Feistel rounds reversible.
     */
    internal fun desData(desMode: TDesMode, inData: ByteArray, outData: ByteArray) {
        val outDataL = ByteArray(4)
        val temp = ByteArray(4)

        for (i in 0..7) {
            outData[i] = inData[i]// 将1到8位拷贝到outData中去
        }

        DESUtils().initPermutation(outData)

        // 当明文用加密密钥加密时
        if (desMode == TDesMode.dmEncry) {
            // DES循环16次
            for (m in 0..15) {
                // 提取左半部分
                for (i in 0..3) {
                    outDataL[i] = outData[i]//outDataL暂存左半部分
                }
                // 提取右半部分
                for (i in 0..3) {
                    outData[i] = outData[i + 4]//将outData的后半部分保存起来
                }

                // 右半部分经轮函数运算，结果存放在temp中
                DESUtils().encry(outData, DESUtils().subKey[m], temp)

                // 与左半部分进行XOR运算，结果放在右半部分，即outData的后四位
                for (i in 0..3) {
                    // Bytes are XORed as Int and narrowed back, which keeps the low 8 bits.
                    outData[i + 4] = (outDataL[i].toInt() xor temp[i].toInt()).toByte()
                    // RightBlock=LeftBlock+F(RightBlock,k0) LeftBlock=RightBlock
                }
            }
            // 作完16次运算后交换左右4位

            for (i in 0..3) {
                temp[i] = outData[i + 4]
            }
            for (i in 0..3) {
                outData[i + 4] = outData[i]
            }
            for (i in 0..3) {
                outData[i] = temp[i]
            }
            // 当密文用加密密钥解密时
        } else if (desMode == TDesMode.dmDecry) {
            // DES循环16次
            for (m in 15 downTo 0) {
                // 提取左半部分
                for (i in 0..3) {
                    outDataL[i] = outData[i]
                    // outDataL暂存左半部分
                }
                // 提取右半部分
                for (i in 0..3) {
                    outData[i] = outData[i + 4]
                    // 将outData的后半部分保存起来
                }

                // 右半部分经轮函数运算，结果存放在temp中
                DESUtils().encry(outData, DESUtils().subKey[m], temp)

                // 与左半部分进行XOR运算，结果放在右半部分，即outData的后四位
                // =======注意此处使强制类型转换，否则编译器会将该结果当做int计算=======
                for (i in 0..3) {
                    outData[i + 4] = (outDataL[i].toInt() xor temp[i].toInt()).toByte()
                    // RightBlock=LeftBlock+F(RightBlock,k0) LeftBlock=RightBlock
                }
            }
            // 作完16次运算后交换左右4位

            for (i in 0..3) {
                temp[i] = outData[i + 4]
            }
            for (i in 0..3) {
                outData[i + 4] = outData[i]
            }
            for (i in 0..3) {
                outData[i] = temp[i]
            }
        }
        // 将运算后的内容进行逆初始置换
        DESUtils().conversePermutation(outData)
    }

    /**
     * 十六进制字符串转换为等长的字节数组
     *
     * @param hex
     * 十六进制字符串（偶数长度）
     * @return 等长的字节数组
     */
    fun hex2byte(hex: String): ByteArray {
        // Odd length throws IllegalArgumentException and non-hex pairs throw
        // NumberFormatException, e.g. "0AFF" gives [10, -1].
        if (hex.length % 2 != 0)
            throw IllegalArgumentException()
        val src = hex.toCharArray()
        val ret = ByteArray(hex.length / 2)
        var i = 0
        var j = 0
        val len = hex.length
        while (i < len) {
            val hs = StringBuilder()
            hs.append(src[i]).append(src[i + 1])
            ret[j++] = hs.toString().toInt(16).and(0xff).toByte()
            i += 2
        }
        return ret
    }

    /**
     * 对字符串补字符至指定长度（补在原字符串之后）
     *
     * @param src
     * 源字符串
     * @param len
     * 补齐总长度
     * @param ch
     * 进行补充的字符
     * @return 补齐后的字符串
     */
    fun padLeft(src: String, len: Int, ch: Char): String {
        // Fills on the right of the source, e.g. ("12", 5, '0') gives "12000"; a source already at
        // or over len is returned unchanged.
        var src = src
        val diff = len - src.length
        if (diff <= 0)
            return src
        val charr = CharArray(len)
        val chsrc = src.toCharArray()
        System.arraycopy(chsrc, 0, charr, 0, chsrc.size)
        for (i in src.length until len)
            charr[i] = ch
        src = String(charr)
        return src
    }

    /**
     * 16进制字符串转10进制整数
     *
     * @param Str
     * 16进制字符串
     * @return 10进制整数
     */
    fun HexToInt(Str: String): Int {
        // Throws NumberFormatException for non-hex text.
        return Integer.parseInt(Str, 16)
    }

    /**
     * 十进制整数转指定长度的十六进制字符串
     *
     * @param source
     * 十进制整数
     * @param len
     * 十六进制字符串长度
     * @return 指定长度的十六进制字符串
     */
    fun IntToHex(source: Int, len: Int): String {
        // Left-pads with zeros to len but never truncates, e.g. (10, 2) gives "0A" and (0x1FF, 2)
        // gives "1FF"; a negative source yields eight hex digits.
        var retHex = ""
        var sh = Integer.toHexString(source).toUpperCase()
        if (sh.length > len)
            return sh
        val padCount = len - sh.length
        for (i in 0 until padCount)
            sh = "0$sh"
        retHex = sh
        return retHex
    }

}
