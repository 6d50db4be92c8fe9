/*
 * A serializable data bean: every text field starts as an empty string rather than null, and each
 * instance gets its own mutable list of Title/Data detail rows.
 */
package com.jallarix.entity

import java.io.Serializable

/**
 * <pre>远程开关阀实体类</pre>
 */
class RemoteOpEntity : Serializable {
    var areaname: String = ""
    var username: String = ""
    var gprscode: String = ""
    var metername: String = ""
    var metercode: String = ""
    var meterid: String = ""
    var gprsname: String = ""
    var areacode: String = ""
    var customer: String = ""
    var TextColor: String = ""
    var list: MutableList<MeterDetail> = ArrayList()

    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
