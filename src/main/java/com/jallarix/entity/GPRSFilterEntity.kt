package com.jallarix.entity

/**
 * Carries only the name and code, matching the same-named GPRSEntity fields.
 */
class GPRSFilterEntity {
    var GPRSName="" //设备名
    var GPRSCode="" //设备编号


}
