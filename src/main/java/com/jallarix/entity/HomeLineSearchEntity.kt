package com.jallarix.entity

import java.io.Serializable

/**
 * Serializable record of seven string fields describing a tab, each defaulting to empty.
 */
class HomeLineSearchEntity: Serializable {
    var TabID=""
    var AllowAccess=""
    var TabName=""
    var IconFile=""
    var ParentID=""
    var Level=""
    var TabNameCoDe=""
}
