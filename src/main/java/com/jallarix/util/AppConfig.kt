/*
 * Holds app-wide constants: two design scale dimensions, string keys whose values repeat their
 * names, and three UUIDs, plus two mutable pixel fields.
 */
package com.jallarix.util

import java.util.UUID

object AppConfig {
    val APP_ID = "YOUR_WECHAT_APP_ID"
    val SCALE_WIDTH = 435f
    val SCALE_HEIGHT = 661f
    /**
     * Zero until code at runtime assigns the real size.
     */
    var WIDTH_PIXELS = 0
    var HEIGHT_PIXELS = 0
    val SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG"
    val ISFirst = "ISFirst"
    val SHARE_USERNAME = "SHARE_USERNAME"
    val SHARE_PASSWORD = "SHARE_PASSWORD"
    val SHARE_USERID = "SHARE_USERID"
    val USERTYPE = "USERTYPE"
    val CODE = "CODE"
    val areaCODE = "areaCODE"
    val gprsCODE = "gprsCODE"
    val customerCODE = "customerCODE"
    val PAYTYPE = "PAYTYPE"
    val APPKEY = "APPKEY"
    val DEVICEID = "DEVICEID"

    val UUID_SERVICE: UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
    val UUID_WRITE: UUID = UUID.fromString("0000C439-0000-1000-8000-00805F9B34FB")
    /**
     * UUID.fromString ignores letter case, so this value equals UUID_WRITE.
     */
    val UUID_NOTIFICATION: UUID = UUID.fromString("0000c439-0000-1000-8000-00805f9b34fb")
}
