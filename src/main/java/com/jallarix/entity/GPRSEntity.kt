package com.jallarix.entity

/**
 * All fields start as empty strings and list as an empty list, never null.
 */
class GPRSEntity{
    var GPRSName="" //设备名
    var GPRSCode="" //设备编号
    var GPRSType="" //设备类型
    var Protocol=""  //规约名称

    var list= mutableListOf<MeterDetail>()  //其他参数集合

    /**
     * Nested, not inner, so MeterDetail holds no reference to its GPRSEntity.
     */
    class MeterDetail {
        var Title="" //仪表号
        var Data="" //状态是否在线
    }
}
