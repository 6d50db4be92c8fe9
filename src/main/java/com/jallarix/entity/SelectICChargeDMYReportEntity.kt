/*
 * Serializable bean of string report columns, all defaulting to empty, with its own list of
 * Title/Data detail rows.
 */
package com.jallarix.entity

import java.io.Serializable

/**
 * <pre>按日期查询IC冲值信息统计表</pre>
 *
 */
class SelectICChargeDMYReportEntity : Serializable {
    var YAndMAndD: String = ""
    var CZQL: String = ""
    var TGQL: String = ""
    var GQL: String = ""
    var CZJE: String = ""
    var TGJE: String = ""
    var GQJE: String = ""
    var QJJE: String = ""
    var DSJE: String = ""
    var SSJE: String = ""
    var TextColor: String = ""
    var Header: String = ""
    var MeterName: String = ""
    var list: MutableList<MeterDetail> = ArrayList()

    /**
     * Marked Serializable too, so a filled list can be serialized along with the parent entity.
     */
    class MeterDetail : Serializable {
        var Title: String = ""
        var Data: String = ""
    }
}
