/*
 * Mutable holder of one meter's record, all Strings starting empty, with a non-null, initially
 * empty list of title/data pairs.
 */
package com.jallarix.entity

class OnlineRecordEntity {
    var AreaName: String = ""
    var GPRSName: String = ""
    var MeterID: String = ""
    var MeterName: String = ""
    var MeterSpec: String = ""
    var Code: String = ""
    var customerName: String = ""
    var SailWay: String = ""
    var TextColor: String = ""
    var list: MutableList<MeterDetail> = ArrayList()

    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
