/*
 * Mutable holder of one meter's online values; every field is a String that starts empty, so
 * nothing is parsed or checked here.
 */
package com.jallarix.entity

class OnlineMeterEntity {
    var ID: String = ""
    var CreateDate: String = ""
    var GPRSName: String = ""
    var MeterID: String = ""
    var MeterName: String = ""
    var BTotal: String = ""
    var GTotal: String = ""
    var BFlow: String = ""
    var GFlow: String = ""
    var T: String = ""
    var Pa: String = ""
    var AlarmColor: String = ""
    var AreaName: String = ""
    var customerName: String = ""
    var MeterCode: String = ""
    var TextColor: String = ""
    var list: MutableList<MeterDetail> = ArrayList()

    /**
     * A separate type from the other entities' MeterDetail classes, though shaped alike.
     */
    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
