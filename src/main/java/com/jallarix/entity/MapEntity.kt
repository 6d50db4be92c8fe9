/*
 * Holds one meter's record (state, gas and money totals, names, area, organisation and position)
 * as strings that start empty, and gives the meter name as its sort key through IAZItem.
 */
package com.jallarix.entity

import com.tuacy.azlist.IAZItem

class MapEntity :IAZItem {
    var State: String = ""
    var OnlineMinutes: String = ""
    var Param: String = ""
    var MeterID: String = ""
    var GPRSID: String = ""
    var GPRSName: String = ""
    var MeterName: String = ""
    var Protocol: String = ""
    var Spec: String = ""
    var CreateDate: String = ""
    var GTotal: String = ""
    var BTotal: String = ""
    var IsCard: String = ""
    var SailWay: String = ""
    var GFlow: String = ""
    var BFlow: String = ""
    var T: String = ""
    var Pa: String = ""
    var RemainGas: String = ""
    var RemainMoney: String = ""
    var TotalGas: String = ""
    var TotalBuyMoney: String = ""
    var OrgName: String = ""
    var AreaName: String = ""
    var OrgCnletter: String = ""
    var Arealetter: String = ""
    var Meterletter: String = ""
    var GPRSletter: String = ""
    var Longtude: String = "" //经度
    var Latitude: String = "" //纬度
    var Def_Str2: String = ""
    /**
     * These four lists stay null until assigned, unlike the string fields, so readers must handle
     * null.
     */
    var OrgCNCode :List<String>? = null
    var AreaCNCode :List<String>? = null
    var GPRSCNCode :List<String>? = null
    var MeterCNCode :List<String>? = null


    var ishow : Boolean = true

    /**
     * Sorting uses MeterName as is, so an unset name gives the empty default.
     */
    override fun getSortLetters(): String {
        return  MeterName
    }
}
