/*
 * Serializable wrapper around one mutable list of nested entries, each holding a title, image, tab
 * ID and strings.
 */
package com.jallarix.entity

import java.io.Serializable

class HomeBottonEntity: Serializable {
    val list0 = mutableListOf<BootonEntity>()

    class BootonEntity{
        var titlename=""
        var image=""
        var tabID=""

        var Index =mutableListOf<String>()
    }
}
