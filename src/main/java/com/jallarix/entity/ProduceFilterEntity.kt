/*
 * Pairs a CTCode with a CTName; both default to empty Strings.
 */
package com.jallarix.entity

class ProduceFilterEntity {
    var CTName: String = ""
    var CTCode: String = ""
}
