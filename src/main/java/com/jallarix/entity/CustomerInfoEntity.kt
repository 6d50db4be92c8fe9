/*
 * Holds one customer's identifier, name, number, phones, address and area as strings, plus
 * nullable title/data detail pairs.
 */
package com.jallarix.entity

class CustomerInfoEntity {
    /*
    UserID：客户标识
UserName：客户姓名
UserNo：客户编号
UserTel：联系电话
UserAddr：用气地址
AreaName：小区名称
Mobile：客户手机号
     */
    var UserID: String = ""
    var UserName: String = ""
    var UserNo: String = ""
    var UserTel: String = ""
    var UserAddr: String = ""
    var AreaName: String = ""
    var Mobile: String = ""
    /**
     * New instances start with an empty mutable list, never a null list.
     */
    var list: MutableList<MeterDetail?> = ArrayList<MeterDetail?>()

    class MeterDetail {
        var Title: String = ""
        var Data: String = ""
    }
}
