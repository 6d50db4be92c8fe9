/*
 * Holds String fields that start empty, plus a mutable list of Title/Data pairs.
 */
package com.jallarix.entity

class NowMeterEntity {
    var ID: String = ""
    var AreaName: String = ""
    var CreateDate: String = ""
    var GPRSName: String = ""
    var MeterID: String = ""
    var MeterName: String = ""
    var MeterNo: String = ""
    var list: MutableList<MeterDetail> = arrayListOf()
    var TextColor: String = ""


    /**
     * A separate type from MeterDetailEntity.MeterDetail despite identical fields, so a list of
     * one cannot hold the other.
     */
    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
