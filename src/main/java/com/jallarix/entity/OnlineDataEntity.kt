/*
 * Mutable holder of online reading values, all kept as Strings that start empty, with no parsing
 * or validation; extra title/data pairs go in list.
 */
package com.jallarix.entity

class OnlineDataEntity {
    var Year: String = ""
    var YearAndMonth: String = ""
    var CreateDate: String = ""
    var BTotal: String = ""
    var BFlow: String = ""
    var BVagFlow: String = ""
    var GTotal: String = ""
    var GFlow: String = ""
    var GVagFlow: String = ""
    var T: String = ""
    var Pa: String = ""
    var VagT: String = ""
    var VagPa: String = ""
    var ID: String = ""
    var F: String = ""
    var H: String = ""
    var Column1: String = ""
    var Title: String = ""
    var Data: String = ""
    /**
     * Starts empty and non-null, so callers may add entries directly.
     */
    var list: MutableList<MeterDetail> = ArrayList()

    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
