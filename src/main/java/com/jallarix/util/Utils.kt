/*
 * Collects unrelated app helpers: a connectivity check, DES/CBC encryption to and from uppercase
 * hex, dp/px conversion, trimming of date-time strings, number formatting, extraction of values
 * from lists of string-keyed maps, hex/byte conversion and a double-click guard. Nearly all
 * helpers are pure functions of their arguments. The only mutable state they use is lastClickTime,
 * which isDoubleClick reads and writes and initLastClickTime resets. The chart-oriented helpers
 * work as a chain: turnListToDoubleArray or turnListToDoubleMap extract and round values with
 * formatDouble, getcountNum and turnDoubleArraySci rescale them, and formatTime produces time-only
 * labels.
 */
package com.jallarix.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.jallarix.R
import com.jallarix.entity.KeyValueEntity
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.and

/**
 * As a Kotlin object there is one instance per process, so every caller of isDoubleClick shares
 * one timer.
 */
object Utils {
    /**
     * 防止二次处罚
     */
    private var lastClickTime: Long = 0
    /**
     * Window in milliseconds: two calls at most 500 ms apart count as a double click.
     */
    private val SPACE_TIME = 500
    private var toast: Toast? = null
    /**
     * 是否有网络
     * 需权限：<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
     */
    @SuppressLint("MissingPermission")
    fun networkIsAvailable(context: Context): Boolean {
        val manager: ConnectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager ?: return false
        // Every network is scanned, not only the active one, so any single connected network makes
        // the result true; a null array or none connected gives false.
        val info = manager.allNetworkInfo
        if (info != null) {
            for (infoItem in info) {
                if (infoItem.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * des加密
     * @param encryptString 需要加密的字符串
     * @param encryptKey 密钥
     * @return
     * @throws Exception
     */
    @Throws(Exception::class)
    fun encryptDES(encryptString: String, encryptKey: String): String {
        // The key string's bytes serve as both the DES key and the IV; CBC needs an 8-byte IV, so
        // the key must encode to exactly 8 bytes or init throws.
        val zeroIv = IvParameterSpec(encryptKey.toByteArray())
        val key = SecretKeySpec(encryptKey.toByteArray(), "DES")
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv)
        val encryptedData = cipher.doFinal(encryptString.toByteArray())
        // Each cipher byte becomes two hex digits, uppercased at the end; PKCS5 padding makes the
        // ciphertext a multiple of 8 bytes, so a 3-byte input gives 8 bytes and 16 hex characters.
        val sb = StringBuilder(encryptedData.size * 2)
        for (b: Byte in encryptedData) {
            sb.append(String.format("%02x", b and 255.toByte()))
        }
        return sb.toString().toUpperCase()
    }

    /**
     * des解密
     * @param decryptString 需要解密的字符串
     * @param decryptKey 密钥
     * @return
     * @throws Exception
     */
    @Throws(Exception::class)
    fun decryptDES(decryptString: String, decryptKey: String): String {
        // Reverses encryptDES's hex encoding: each character pair becomes one byte,
        // case-insensitive, e.g. "9F" gives 159, stored as byte -97; an odd trailing character is
        // dropped by the integer division.
        val byteMi = ByteArray(decryptString.length / 2)
        for (i: Int in 0..(decryptString.length / 2 - 1)) {
            byteMi[i] = Integer.valueOf(decryptString.substring(2 * i, 2 * i + 2), 16)!!.toByte()
        }
        val zeroIv = IvParameterSpec(decryptKey.toByteArray())
        val key = SecretKeySpec(decryptKey.toByteArray(), "DES")
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv)
        // doFinal throws if the data is not a multiple of 8 bytes or the padding does not check
        // out, so the key must match the one used to encrypt.
        val decryptedData = cipher.doFinal(byteMi)
        // String(bytes) decodes as UTF-8, matching the toByteArray encoding used when encrypting.
        return String(decryptedData)
    }

    /**
     * Android 6.0及以上设置状态栏颜色
     * */
    fun logstyle(activity: Activity) {
        // The light-status-bar flag needs API 23, so the whole block is gated on M; older devices
        // keep the theme's bar untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.statusBarColor = activity.resources.getColor(R.color.colorPrimary)
            // LIGHT_STATUS_BAR draws dark icons on the colored bar; LAYOUT_FULLSCREEN lets content
            // extend under the status bar, so layouts must leave room themselves.
            activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    /**
     * dip转换px
     */
    fun Dp2Px(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds positive results to nearest: 10 dp at density 2.625
        // gives 26.25 + 0.5, so 26.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * px转换dip
     */
    fun Px2Dp(context: Context, px: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Same rounding in the other direction: 27 px at density 2.0 gives 13.5 + 0.5, so 14.
        return (px / scale + 0.5f).toInt()
    }

    /**
     * Null or empty-text input gives defaults, or "" when defaults is null; anything else goes
     * through formatDateTime and is cut to 16 characters.
     */
    fun turn2Date(obj: Any?, defaults: String?): String {
        var result: String
        if (obj == null || obj.toString() == "") {
            return defaults?:""
        } else {
            result = formatDateTime(obj.toString())
            // A value shaped yyyy-MM-ddTHH:mm:ss+08:00 becomes yyyy-MM-dd HH:mm:ss (19 characters)
            // and is cut to yyyy-MM-dd HH:mm; exactly 16 characters pass unchanged.
            if (result.length >= 17) {
                result = result.substring(0, 16)
            }
            return result
        }
    }

    /**
     * Keeps the first 10 characters, the yyyy-MM-dd part of such strings; shorter input is
     * returned whole and null gives "".
     */
    fun turnDate2String10(str: String?): String {
        var result: String
        if (str == null || str.toString() == "") {
            result = ""
        } else {
            result = str
            if (result.length >= 10) {
                result = result.substring(0, 10)
            }
        }
        return result
    }

    fun formatDateTime(dateStr: String?): String {
        var dateStr = dateStr
        if (dateStr == null || "" == dateStr) {
            return ""
        }
        // Acts only when both a T and a + are present; a value ending in Z or carrying a negative
        // offset is returned as given, T included.
        if (dateStr.contains("T") && dateStr.contains("+")) {
            val spacetag = dateStr.replace("T", " ")
            // Everything from the first + on is dropped, so fractional seconds before the offset
            // are kept.
            val pos = spacetag.indexOf("+")
            dateStr = spacetag.substring(0, pos)
        }
        return dateStr
    }

    /**
     * 把字符串转换成日期
     * @param dateStr
     * @param formate
     * @return
     */
    fun turnStringToDate(dateStr: String, formate: String): Date {
        // Starts from the current time, so empty input or a ParseException yields "now" rather
        // than an error.
        var dt = Date()
        if (!TextUtils.isEmpty(dateStr)) {
            // The pattern is applied with the device's default locale and time zone.
            val sdf = SimpleDateFormat(formate)
            try {
                dt = sdf.parse(dateStr)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return dt
    }

    /**
     * 数字字符串保留两位小数，空串返回 "0.00"
     */
    fun turnStringNumToF2(str: String): String {
        if (str.isEmpty()) {
            return "0.00"
        }
        // Non-numeric text throws NumberFormatException; only the empty string is special-cased.
        val doubleV = java.lang.Double.valueOf(str)
        // "#.00" omits a zero integer part, so 0.5 formats as ".50" and -0.5 as "-.50"; the
        // branches below restore the leading 0. Rounding is DecimalFormat's default HALF_EVEN.
        var reusltStr = DecimalFormat("#.00").format(doubleV)
        if (reusltStr.startsWith(".")) {
            reusltStr = "0" + reusltStr
        } else if (reusltStr.startsWith("-.")) {
            reusltStr = "-0" + reusltStr.substring(1)
        }
        return reusltStr
    }

    /**
     * 根据标志位设置文本颜色
     */
    fun getTextColor(context: Context, colorType: Any): Int {
        // Green is returned only when colorType's text is not an integer; integers outside 1 to
        // 15, including 0 and negatives, reach the else branch and give black.
        var c = ContextCompat.getColor(context, R.color.green)
        var i = 0
        try {
            // Any object is accepted through its toString, so "3" and 3 both map to silver, while
            // 3.0 does not parse and gives green.
            i = colorType.toString().toInt()
        } catch (e: NumberFormatException) {
            return c
        }

        when (i) {
            1 -> {
                c = ContextCompat.getColor(context, R.color.white)
                return c
            }
            2 -> {
                c = ContextCompat.getColor(context, R.color.black)
                return c
            }
            3 -> {
                c = ContextCompat.getColor(context, R.color.silver)
                return c
            }
            4 -> {
                c = ContextCompat.getColor(context, R.color.grey)
                return c
            }
            5 -> {
                c = ContextCompat.getColor(context, R.color.red)
                return c
            }
            6 -> {
                c = ContextCompat.getColor(context, R.color.orange2)
                return c
            }
            7 -> {
                c = ContextCompat.getColor(context, R.color.lightCoral)
                return c
            }
            8 -> {
                c = ContextCompat.getColor(context, R.color.yellow)
                return c
            }
            9 -> {
                c = ContextCompat.getColor(context, R.color.gold)
                return c
            }
            10 -> {
                c = ContextCompat.getColor(context, R.color.green)
                return c
            }
            11 -> {
                c = ContextCompat.getColor(context, R.color.lightGreen)
                return c
            }
            12 -> {
                c = ContextCompat.getColor(context, R.color.blue)
                return c
            }
            13 -> {
                c = ContextCompat.getColor(context, R.color.lightBlue)
                return c
            }
            14 -> {
                c = ContextCompat.getColor(context, R.color.DarkVoilet)
                return c
            }
            15 -> {
                c = ContextCompat.getColor(context, R.color.ButtonFace)
                return c
            }
            else -> return ContextCompat.getColor(context, R.color.black)
        }
    }

    /**
     * 将list中的元素提出来，生成数组
     * @param list
     * @param keyName
     * @return
     */
    fun turnListToArray(list: List<Map<String, Any?>>?, keyName: String): Array<String> {
        // A null list gives an empty array; otherwise every map must hold a String under keyName,
        // and values keep list order.
        val strList = ArrayList<String>()
        if (list == null)
            return Array<String>(0, { "" })
        var map: Map<*, *>?
        val len = list.size
        for (i in 0..len - 1) {
            map = list.get(i)
            if (map != null) {
                strList.add(map[keyName] as String)
            }
        }
        return strList.toTypedArray()
    }

    /**
     * 将list转换为double[]
     * @param list
     * @param keyName
     * @return
     */
    fun turnListToDoubleArray(list: List<Map<String, Any?>>?, keyName: String): DoubleArray {
        // Unlike turnListToArray, a null list throws NullPointerException; the result has one slot
        // per map and a map without keyName leaves its slot at 0.0.
        return if (list == null)
            throw NullPointerException()
        else {
            val result = DoubleArray(list.size)
            var map: Map<String, Any?>?
            val len = list.size
            for (i in 0..len - 1) {
                map = list[i]
                for (key in map.keys) {
                    if (keyName == key) {
                        val value = map[key] as String
                        if (value!!.isNotEmpty())
                            // Non-empty text is parsed and rounded by formatDouble, e.g. "12.3456"
                            // becomes 12.35; the value must be a String or the cast throws.
                            result[i] = formatDouble(java.lang.Double.parseDouble(value))
                        else
                            result[i] = 0.0
                    }
                }
            }
            result
        }
    }

    /**
     * 把字符串的时间变成 只带有时分秒
     * @param dateStr
     * @return
     */
    fun formatTime(dateStr: String?): String {
        var dateStr = dateStr
        if (dateStr == null || "" == dateStr) {
            return ""
        } else if (dateStr.contains("T") && dateStr.contains("+")) {
            // Takes the text strictly between the first T and the first +, so ...T08:30:15+08:00
            // becomes 08:30:15.
            dateStr = dateStr.substring(dateStr.indexOf("T") + 1, dateStr.indexOf("+"))
            return dateStr
        } else {
            return dateStr
        }

    }

    /**
     * 将list转换为string[]
     * @param list
     * @param keyName
     * @return
     */
    fun turnListToStringArray(list: List<Map<String, Any?>>?, keyName: String): Array<String> {
        if (list == null)
            throw NullPointerException()
        else {
            val result = Array<String>(list.size) { "" }
            val len = list.size
            for (i in 0..len - 1) {
                // Each map must hold a String under keyName; empty values stay "" and the rest are
                // cut to the time part by formatTime.
                val value = list[i][keyName] as String
                if (TextUtils.isEmpty(value)) {
                    result[i] = ""
                } else {
                    // 获得string的纯时分秒时间
                    result[i] = formatTime(value)
                }
            }
            return result
        }
    }

    /**
     * double数组科学计数基本处理
     * @param arr
     * @param countNum
     * @return
     */
    fun turnDoubleArraySci(arr: DoubleArray?, countNum: Int): DoubleArray {

        if (arr == null) {
            throw NullPointerException()
        } else {
            val result = DoubleArray(arr.size)
            for (i in arr.indices) {
                // Divides by 10^countNum, pairing with getcountNum: with countNum 4, 2500000.0
                // becomes 250.0.
                result[i] = arr[i] / Math.pow(10.0, countNum.toDouble())
            }
            return result
        }
    }

    /**
     * 获得SCI单位数字，列：1.35e7
     * @param max
     * @return
     */
    fun getcountNum(max: Float): Int {
        // Finds the smallest i in 1..10 whose power of ten brings max below 1000: for 2500000, i=3
        // leaves 2500 and i=4 leaves 250, so 4. Values up to 1000, and values too large for i=10,
        // give 0.
        if (max > 1000) {
            for (i in 1..10) {
                if (max / Math.pow(10.0, i.toDouble()) < 1000)
                    return i
            }
        }
        return 0
    }

    /**
     * 获取数组中的最大值
     * @param arr
     * @return
     */
    fun getMaxFromArray(arr: DoubleArray?): Double {
        // Null or empty input gives 0.0; otherwise the largest element, even when all are
        // negative.
        var max = 0.0
        if (arr != null && arr.size > 0) {
            max = arr[0]
            for (i in arr.indices) {
                if (max < arr[i])
                    max = arr[i]
            }
            return max
        } else {
            return max
        }
    }

    fun getMax(arr: DoubleArray): Double {

        // Reads arr[0] first, so the array must be non-empty; with one element the range 1..0 is
        // empty and that element is returned.
        var max = arr[0]
        for (i in 1..arr.size - 1)
            if (arr[i] > max)
                max = arr[i]
        return max
    }

    fun getMin(arr: DoubleArray): Double {
        // Tracks the index of the smallest element, keeping the earliest on ties; the array must
        // be non-empty as in getMax.
        var min = 0
        for (i in 1..arr.size - 1)
            if (arr[i] < arr[min])
                min = i
        return arr[min]
    }

    /**
     * double 保留两位，防止出现 类似 9e-8 这类的数字
     * @param value
     * @return
     */
    fun formatDouble(value: Double): Double {
        // Rounds through text: exactly two decimals are printed and parsed back, so 9e-8 becomes
        // "0.00" and then 0.0.
        val df = DecimalFormat("######0.00")
        return java.lang.Double.parseDouble(df.format(value))
    }

    /**
     * 截取字符串
     * @param src
     * @param begin
     * @param end
     * @return
     */
    fun substring(src: String?, begin: Int, end: Int): String {
        var end = end
        // Only end is clamped to the length, e.g. "abcdef" with begin 2 and end 10 gives "cdef";
        // begin must stay within 0..end.
        return if (src == null || "" == src) {
            ""
        } else {
            val len = src!!.length
            if (end > len) {
                end = len
            }
            src!!.substring(begin, end)
        }
    }

    /**
     * Builds chart points: the key is the time-only label from formatTime with each - turned into
     * /, the value is the number under keyValue rounded by formatDouble.
     */
    fun turnListToDoubleMap(list: List<Map<String, Any?>>?, keyName: String, keyValue: String): ArrayList<KeyValueEntity> {
        val result = ArrayList<KeyValueEntity>()
        if (list != null) {
            var map: Map<String, Any?>
            val len = list.size
            for (i in 0..len - 1) {
                map = list[i]
                val entity = KeyValueEntity()
                try {
                    val keyTime = map[keyName] as String // 得到时间
                    val keyTimeReal = formatTime(keyTime).replace("-".toRegex(), "/") // 只能获取时分秒
                    val keyValueReal = formatDouble(map[keyValue].toString().toDouble()) // 获取y轴值
                    entity.key = keyTimeReal
                    entity.value = keyValueReal
                    result.add(entity)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }


    fun dp2px(ctx: Context, dpValue: Float): Int {
        val scale = ctx.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 简单Toast
     * @param text
     */
    fun showToast(context: Context, text: String) {
        CustomToast.showToast(context, text)
    }

    /**
     * 判断字符串在数组中的索引
     * @param arr
     * @param str
     * @return
     */
    fun getIndex(arr: List<*>?, str: String): Int {
        // Scans the whole list and keeps the last index equal to str; with no match the result
        // stays 0, the same as a match at index 0.
        var result = 0
        for (i in arr!!.indices) {
            if (arr[i] == str)
                result = i
        }
        return result
    }

    /**
     * 手机号验证
     *
     * @param  mobileNums
     * @return 验证通过返回true
     */
    fun isMobileNO(mobileNums: String): Boolean {
        // Matches eleven digits in all: a three-character prefix from the listed groups (after 15
        // any digit but 4) then exactly eight digits; matches() requires the whole string to fit.
        val telRegex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$"
        return if (TextUtils.isEmpty(mobileNums)) false else mobileNums.matches(telRegex.toRegex())
    }

    /**
     * 将字符串转成ascll码
     * @param value
     */
    fun stringToAscii(value: String): String {
        var sbu:StringBuffer = StringBuffer()
        var chars:CharArray = value.toCharArray() // 将字符串转为字符数组
        // Joins each char's UTF-16 code with commas and no trailing comma: "AB" gives "65,66",
        // empty input gives "".
        for(i in 0 until chars.size){
            if(i != chars.size-1){
                sbu.append(chars[i].toInt()).append(",")
            }else{
                sbu.append(chars[i].toInt())
            }
        }
        return sbu.toString()
    }



    /**
     * byte[] 转 byte[]
     * @param b
     * @return
     */
    fun hex2byte(b: ByteArray): ByteArray {
        if (b.size % 2 != 0)// 0除以任何数都等于0，所以%任何数完了一定是0
            throw IllegalArgumentException("长度不是偶数")
        // Each pair of ASCII hex characters becomes one byte: the bytes of "0aFF" give {10, -1}.
        val b2 = ByteArray(b.size / 2)
        var n = 0
        while (n < b.size) {
            val item = String(b, n, 2)
            b2[n / 2] = Integer.parseInt(item, 16).toByte()
            n += 2
        }
        return b2
    }

    fun bytesToHexString(bytes: ByteArray): String {
        var sb = StringBuilder()
        for (b in bytes) {
            // Masking with 0xFF maps a negative byte into 0..255 before formatting and single
            // digits get a leading 0, so {10, -1} becomes "0AFF", inverting hex2byte.
            var hex = Integer.toHexString(0xFF and b.toInt())
            if (hex.length === 1) {
                sb.append("0")
            }
            sb.append(hex.toUpperCase())
        }
        return sb.toString()
    }

    /**
     * 重置点击时间
     */
    fun initLastClickTime() {
        // After a reset the next isDoubleClick returns false whatever the timing.
        lastClickTime = 0L
    }

    /**
     * 快速点击
     *
     * @return
     */
    @Synchronized
    fun isDoubleClick(): Boolean {
        // Synchronized on the Utils object, so concurrent callers read and update lastClickTime
        // one at a time.
        var isClick = false
        val currentClickTime = System.currentTimeMillis()
        val elapsedTime = currentClickTime - lastClickTime
        // The timestamp is updated on every call, including those reported as double clicks, so
        // taps 400 ms apart keep returning true after the first.
        lastClickTime = currentClickTime
        if (elapsedTime <= SPACE_TIME) {
            isClick = true
        }
        return isClick
    }

}
