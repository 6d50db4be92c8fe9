/*
 * Base for detail screens: it sets the shared detail layout, reports resume and pause to
 * MobclickAgent, and provides helpers that subclasses call once data arrives. Each helper inflates
 * a small row layout, fills its TextViews and appends the row to the item_ll or item_ll2
 * container. subZeroAndDot normalises numeric strings before they are used as ids.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.jallarix.BaseActivity
import com.jallarix.R
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.textColor

open class BaseDetailActivity : BaseActivity()  {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The row helpers below look up item_ll and item_ll2 in the content set here, so this must
        // run before any of them.
        setContentViewHead2(R.layout.base_detail_layout, "")
    }
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    protected fun addItem(name: String, valueStr: String) {
        // Inflated with no parent, so the row's own root layout_* attributes are not applied and
        // the container's defaults are used instead.
        val  view = LayoutInflater.from(this).inflate(R.layout.base_detail_item_layout, null, false)
        // The label gets a colon appended, e.g. "Area" becomes "Area:".
        view.findViewById<TextView>(R.id.detail_name_tv).text = name + ":"
        view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr
        findViewById<LinearLayout>(R.id.item_ll).addView(view)
    }

    protected fun addItem2(name: String, valueStr: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.detail_item, null, false)
        // Unlike addItem, the name is shown without a colon and the row goes into item_ll2 instead
        // of item_ll.
        view.findViewById<TextView>(R.id.tv_test).text = name
        view.findViewById<TextView>(R.id.tv_value).text = valueStr
        findViewById<LinearLayout>(R.id.item_ll2).addView(view)
    }

    protected fun addTitle(name: String, valueStr: String) {
        // Header-style row built from title_item, appended to item_ll like the ordinary rows.
        val view = LayoutInflater.from(this).inflate(R.layout.title_item, null, false)
        view.findViewById<TextView>(R.id.detail_name_tv).text = name
        view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr
        findViewById<LinearLayout>(R.id.item_ll).addView(view)
    }

    protected fun addTitleList(name: String) {
        // Single-label header with no value field.
        val title = LayoutInflater.from(this).inflate(R.layout.title_listitem, null, false)
        val textView3 = title.findViewById<TextView>(R.id.detail_name)
        textView3.text = name
        findViewById<LinearLayout>(R.id.item_ll).addView(title)
    }

    /**
     * Same result as addItem: a colon-suffixed name and value row in item_ll.
     */
    protected fun addItem3(name: String, valueStr: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.base_detail_item_layout, null, false)
        view.findViewById<TextView>(R.id.detail_name_tv).text = name + ":"
        view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr
        findViewById<LinearLayout>(R.id.item_ll).addView(view)
    }

    protected fun addItem3(name:String,valueStr:String,color:Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.base_detail_item_layout, null, false)
        view.findViewById<TextView>(R.id.detail_name_tv).text = name+":"
        view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr
        // The same colour is applied to both the name and the value text.
        view.findViewById<TextView>(R.id.detail_name_tv).textColor = color
        view.findViewById<TextView>(R.id.detail_value_tv).textColor = color
        findViewById<LinearLayout>(R.id.item_ll).addView(view)
    }

    /**
     * Drops trailing zeros after a decimal point and then a dangling dot: "12.500" becomes "12.5",
     * and "12.000" becomes "12." and then "12". "1200" has no dot and is unchanged, and ".50" is
     * also unchanged because its dot sits at index 0.
     */
    fun subZeroAndDot(s: String): String {
        var s = s
        if (s.indexOf(".") > 0) {
            s = s.replace("0+?$".toRegex(), "")
            s = s.replace("[.]$".toRegex(), "")
        }
        return s
    }
}
