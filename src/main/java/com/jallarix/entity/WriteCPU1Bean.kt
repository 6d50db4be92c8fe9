/*
 * Plain mutable holder of ten string values, each starting empty, with no methods, validation or
 * Serializable support.
 */
package com.jallarix.entity

class WriteCPU1Bean {
    var cmd01: String = ""
    var cmd02: String = ""
    var File01: String = ""
    var File02: String = ""
    var File1E: String = ""
    var File08: String = ""
    var file: String = ""
    var pwd: String = ""
    var cashMoney: String = ""
    var WriteCPUV2CardDataResult: String = ""


}
