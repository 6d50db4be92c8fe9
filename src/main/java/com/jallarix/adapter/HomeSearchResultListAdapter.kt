/*
 * Lists search results by their TabName and reports a tapped row's position through
 * Resultinterface. The list passed to the constructor or changeData is used directly rather than
 * copied, so later changes to it show up in the rows. Each getView call binds both the name and
 * the click handler for the row's current position.
 */
package com.jallarix.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.jallarix.R
import com.jallarix.entity.HomeLineSearchEntity

/**
 * class note: 搜索结果ListAdapter
 */
class HomeSearchResultListAdapter : BaseAdapter {
    private var mCities: MutableList<HomeLineSearchEntity>? = null
    private val mContext: Context
    private var mOnClickLinstener: View.OnClickListener? = null

    /**
     * 数据赋值
     *
     * @param list
     */
    @SuppressLint("NotifyDataSetChanged")
    fun changeData(list: MutableList<HomeLineSearchEntity>) {
        // With no list yet, the caller's list is adopted as is; with a different list, the held
        // list is cleared and refilled, which also changes any caller-owned list it came from;
        // with the same list, only a redraw is requested.
        if (mCities == null) {
            mCities = list
        } else if (mCities !== list) {
            mCities!!.clear()
            mCities!!.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return if (mCities != null) mCities!!.size else 0
    }

    /**
     * Returns null when no list is held; an out-of-range position still throws.
     */
    override fun getItem(position: Int): HomeLineSearchEntity? {
        return if (mCities != null) mCities!![position] else null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ResultViewHolder
        var itemView: View
        if (convertView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_adapter, parent, false)
            holder = ResultViewHolder()
            holder.name = itemView.findViewById(R.id.text_item_name)
            holder.itemView = itemView.findViewById(R.id.constraint_itemView)
            itemView.tag = holder
        } else {
            itemView = convertView
            holder = convertView.tag as ResultViewHolder
        }
        // mCities is non-null here, since getCount reports zero rows while it is null.
        holder.name!!.text = mCities!![position].TabName
        // Rebound on each call so a recycled row reports its new position, not the one it was
        // inflated for.
        holder.itemView!!.setOnClickListener {
            intetface.getitem(position)
        }
        return itemView
    }

    fun setItemOnClickLinstener(clickLinstener: View.OnClickListener) {
        mOnClickLinstener = clickLinstener
    }

    var intetface: Resultinterface

    interface Resultinterface {
        fun getitem(position: Int)
    }


    /**
     * cities may be null; the adapter then shows no rows until changeData supplies a list.
     */
    constructor(context: Context, cities: MutableList<HomeLineSearchEntity>?, clicklinstener: Resultinterface) {
        mContext = context
        mCities = cities
        intetface = clicklinstener
    }

    class ResultViewHolder {
        internal var itemView: ConstraintLayout? = null
        internal var name: TextView? = null
    }
}
