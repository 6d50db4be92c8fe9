/*
 * Bean for one entry: string fields initialised to empty strings and a separate mutable list of
 * Title/Data detail rows per instance.
 */
package com.jallarix.entity

/**
 * <pre>系统日志Entity</pre>
 *
 */
class SystemInfoEntity {
    var DisplayName: String = ""
    var CreateTime: String = ""
    var CreateIP: String = ""
    var LogID: String = ""
    var UserName: String = ""
    var sumType: String = ""
    var system: String = ""
    var MeterName: String = ""
    var TextColor: String = ""
    var list: MutableList<MeterDetail> = ArrayList()

    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
