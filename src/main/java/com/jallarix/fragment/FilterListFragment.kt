/*
 * Shows a searchable list of strings and records the tapped item's text under a caller-supplied
 * key, then leaves via back navigation so the caller can read the pick through getResult. The
 * caller must call setAdapterData before the view is created, because onViewCreated dereferences
 * the adapter it creates. onCreate makes the result map before any click can write to it. Each
 * edit in the search box refilters the adapter, and onResume/onPause report page start and end to
 * analytics.
 */
package com.jallarix.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.jallarix.R
import com.jallarix.adapter.FilterListAdapter
import com.umeng.analytics.MobclickAgent

import java.util.HashMap

/**
 * Description : 列表筛选fragment
 */
class FilterListFragment : Fragment() {
    /**
     * Key under which a pick is stored; setAdapterData replaces it, and the click handler and
     * getResult both read it.
     */
    var mKeyString = ""
    /**
     * Created on the first setAdapterData call and reused after that, with only its data replaced;
     * onViewCreated and notifyDataSetChange use !! on it.
     */
    var mListAdapter: FilterListAdapter ?= null
    /**
     * Holds one entry per key, and a later pick under the same key overwrites the earlier one.
     */
    lateinit var mResultMap: MutableMap<String, String>
    lateinit var mListView: ListView


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mListView = view.findViewById(R.id.filter_listview)

        // The cast assumes every clicked item is a TextView; any exception is swallowed, so
        // nothing is stored and the screen stays open.
        mListAdapter!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    val adpString = (view as TextView).text.toString()
                    mResultMap.put(mKeyString, adpString)

                    activity!!.onBackPressed()

                } catch (e: Exception) {
                }
            }
        })
        mListView.adapter = mListAdapter

        val editText = this.view!!.findViewById<EditText>(R.id.search_et)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable ?) {
                // Filters on the whole current text after every edit, then reassigns the adapter
                // so the list redraws.
                mListAdapter!!.filterList(editable.toString()) //输入框内容
                mListView.adapter = mListAdapter
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.base_filter_list_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResultMap = HashMap()
    }

    /**
     * 设置Listview数据
     */
    fun setAdapterData(keyString: String, context: Context,
                       strList: List<String>) {
        mKeyString = keyString
        if (null == mListAdapter) {
            mListAdapter = FilterListAdapter(context)
        }
        mListAdapter!!.setDataList(strList)
    }

    /**
     * 数据更新
     */
    fun notifyDataSetChange() {
        mListAdapter!!.notifyDataSetChanged()
    }
    /**
     * Returns "" when nothing was picked or the current key has no entry; e.g. picking "A" under
     * key "k" gives "A", but after setAdapterData switches the key to "m" it gives "" until
     * something is picked under "m".
     */
    fun getResult(): String {
        return when {
            0 == mResultMap.size -> ""
            else -> mResultMap.get(mKeyString) ?: ""
        }
    }

    /**
     * Paired with onPause so the analytics page time covers only the visible period.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("列表筛选")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("列表筛选")
    }
}
