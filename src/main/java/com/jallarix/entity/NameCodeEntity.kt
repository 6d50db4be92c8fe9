/*
 * Pairs a Name with a Code, both mutable Strings that start empty.
 */
package com.jallarix.entity

class NameCodeEntity {
    var Name: String = ""
    var Code: String = ""
}
