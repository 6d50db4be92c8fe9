/*
 * Holds one residential area's name, code, identifier, chief and phone as strings, with title/data
 * detail pairs.
 */
package com.jallarix.entity

class AreaFilterEntity {
    /*
    AreaName：小区名称
AreaCode：小区编号
AreaID：小区标识
Chief：小区负责人
Phone：联系电话
     */
    var AreaName: String = ""

    var AreaCode: String = ""

    var AreaID: String = ""

    var Chief: String = ""

    var Phone: String = ""

    /**
     * Starts empty and mutable; entries may be null.
     */
    var list: MutableList<MeterDetail?> = ArrayList<MeterDetail?>()

    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
