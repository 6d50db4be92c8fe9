/*
 * Shows a list of strings in single-text rows and narrows it by substring without losing the full
 * set. setDataList fills two lists: a displayed working list and an unfiltered backup. filterList
 * rebuilds the displayed list from the backup and asks attached views to redraw, so setDataList
 * must be called first. The click listener set through setOnClickListener reaches only rows
 * inflated after it is set. No row is enabled for list selection.
 */
package com.jallarix.adapter

import android.content.Context
import android.database.DataSetObserver
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.TextView

import com.jallarix.R

class FilterListAdapter(var context: Context) : BaseAdapter() {
    /**
     * Working list that getCount, getItem and getView read; null until setDataList runs.
     */
    var mDataList: MutableList<String>? = null
    /**
     * Unfiltered copy that filterList reads from; only setDataList changes it.
     */
    var mBackDataList: MutableList<String>? = null
    var mFilter: Filter? = null

    override fun isEmpty(): Boolean {
        if ( mDataList == null ||  mDataList!!.size == 0) {
            return true
        }
        return false
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup?): View {
        var convertView = convertView
        val holder: ViewHolder?
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_textview_layout, container, false)
            holder = ViewHolder()
            holder.textView = convertView!!.findViewById<View>(R.id.filter_tv) as TextView
            holder.textView.text = getItem(position)
            // The listener is attached only when a row is first inflated, so recycled rows keep
            // whatever listener they had then.
            if (mOnClickListener != null) {
                holder.textView.setOnClickListener(mOnClickListener)
            }
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            holder.textView.text = getItem(position)
        }
        return convertView
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun isEnabled(position: Int): Boolean {
        return false
    }

    /**
     * Returns "" rather than throwing when there is no list or the position is past its end.
     */
    override fun getItem(position: Int): String {
        if (mDataList != null && mDataList!!.size > position) {
            return mDataList!![position]
        }
        return ""
    }

    override fun getCount(): Int {
        return if (mDataList != null) {
            mDataList!!.size
        } else {
            0
        }
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) { super.registerDataSetObserver(observer) }
    override fun unregisterDataSetObserver(observer: DataSetObserver?) { super.unregisterDataSetObserver(observer) }
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    class ViewHolder {
        lateinit var textView: TextView
    }

    /**
     * Changes only the displayed list, with no redraw request, so a later filterList brings back
     * the backup contents.
     */
    fun clear() {
        if (mDataList != null) mDataList!!.clear()
    }

    fun addItem(str: String) {
        if (mDataList != null) mDataList!!.add(str)
    }

    /**
     * Empty strings are dropped before both lists are filled, e.g. ["a", "", "b"] keeps ["a",
     * "b"].
     */
    fun setDataList(strList: List<String>) {
        mBackDataList = ArrayList()
        mDataList = ArrayList()
        var index = 0
        val len = strList.size
        while (index < len) {
            if (strList[index] != "") {
                mDataList!!.add(strList[index])
            }
            ++index
        }
        mBackDataList!!.addAll(mDataList!!)
        notifyDataSetChanged()
    }

    /**
     * Case-sensitive substring match over the backup, e.g. backup ["apple", "grape", "Banana"]
     * with "ap" shows ["apple", "grape"]; an empty filter restores all three.
     */
    fun filterList(filterStr: String) {
        mDataList!!.clear()
        if (TextUtils.isEmpty(filterStr)) {
            mDataList!!.addAll(mBackDataList!!)
        } else {
            var str: String
            val iterator: Iterator<String> = mBackDataList!!.iterator()
            while (iterator.hasNext()) {
                str = iterator.next()
                if (str.contains(filterStr)) {
                    mDataList!!.add(str)
                }
            }
        }
        notifyDataSetChanged()
    }

    var mOnClickListener: View.OnClickListener? = null

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        mOnClickListener = onClickListener
    }

}
