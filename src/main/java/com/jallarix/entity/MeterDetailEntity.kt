/*
 * Holds one meter's detail as mutable String fields that all start as empty strings, plus two
 * lists of Title/Data pairs.
 */
package com.jallarix.entity

class MeterDetailEntity {
    var Title: String = ""
    var Data: String = ""
    var Color: String = ""
    var mGprsname: String = ""
    var metername: String = ""
    var btotal: String = ""
    var meterid: String = ""
    var createdate: String = ""
    var alarmcolor: String = ""
    var id: String = ""
    var gtotal: String = ""
    var gflow: String = ""
    var bflow: String = ""
    var t: String = ""
    var pa: String = ""
    var Header: String = ""
    var totalRows: String = ""
    var TextColor: String = ""
    var ImageUrl: String = ""
    /**
     * Starts as an empty mutable ArrayList, as titlelist below does, so callers can add entries
     * without a null check.
     */
    var list: MutableList<MeterDetail> = arrayListOf()
    var titlelist: MutableList<MeterDetail> = arrayListOf()


    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
