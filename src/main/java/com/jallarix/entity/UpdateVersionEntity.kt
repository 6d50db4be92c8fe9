/*
 * Plain bean of two string fields, both defaulting to empty.
 */
package com.jallarix.entity

/**
 *
 * <pre>版本更新的实体类</pre>
 *
 */
class UpdateVersionEntity {
    var UpgradeAppVersionForAppResult: String = ""
    var url: String = ""
}
