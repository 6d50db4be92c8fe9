/*
 * Serializable holder of three TableBean lists; only Table can be reassigned, though all three
 * lists stay mutable.
 */
package com.jallarix.entity

import java.io.Serializable

/**
 * <pre>表基本信息</pre>
 */

class TableEntity : Serializable {
    var Table: MutableList<TableBean> = ArrayList()
    val Table1: MutableList<TableBean> = ArrayList()
    val Table2: MutableList<TableBean> = ArrayList()
    class TableBean : Serializable {
        // Null until set; the setter is private to TableBean, so callers must null-check.
        var ColumnName: MutableList<String>? = null
            private set
        var Index: MutableList<String> = ArrayList()
        var DataType: MutableList<String>? = null
            private set
    }
}
