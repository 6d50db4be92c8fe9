/*
 * Feeds a list view with MapEntity rows whose shown label depends on the current type name.
 * changeData replaces the rows and the type name, then tells the view to refresh. getView picks
 * the entity field that matches that type. Clicking a row hands its position and shown label to
 * the Resultinterface passed in. Row views are reused through a ResultViewHolder stored as each
 * row's tag.
 */
package com.jallarix.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jallarix.R
import com.jallarix.entity.MapEntity

class ResultListAdapter( //存放实体类的数据
    //上下文对象
    private val mContext: Context, private var mCities: MutableList<MapEntity>?,//声明一个接口对象，通过该对象，调用接口中的方法
    var intetface: Resultinterface
) :
    BaseAdapter() {
    private var mOnClickLinstener: View.OnClickListener? = null
    /**
     * Starts empty, so until changeData sets one of the four type names that getView checks, rows
     * get no text from their entity.
     */
    var mTypeName: String = ""

    interface Resultinterface {
        fun getitem(i: Int, typename: String)
    }

    //刷新数据
    fun changeData(list: MutableList<MapEntity>, typename: String) {
        // The first list given is kept as the caller's own object; after that, new data is copied
        // into it, so later edits to the caller's list only show up in the first case.
        if (mCities == null) {
            mCities = list
        } else {
            mCities!!.clear()
            mCities!!.addAll(list)
        }

        mTypeName = typename
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return if (mCities == null) 0 else mCities!!.size
    }

    override fun getItem(position: Int): MapEntity? {
        // Returns null while no list has been set; otherwise indexing follows the list's own
        // bounds.
        return if (mCities == null) null else mCities!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        val holder: ResultViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_adapter, parent, false)
            holder = ResultViewHolder()

            holder!!.name = convertView!!.findViewById(R.id.text_item_name)
            holder!!.itemView = convertView!!.findViewById(R.id.constraint_itemView)
            // The holder is stored as the tag so that a reused convertView skips the findViewById
            // lookups.
            convertView.setTag(holder)
        } else {
            holder = convertView!!.getTag() as ResultViewHolder
        }
        // For example, with mTypeName set to "流量计" the row shows MeterName; a type name matching
        // none of the four leaves the label untouched.
        if (mTypeName.equals("采集仪")) {
            holder.name!!.setText(mCities!![position].GPRSName)
        } else if (mTypeName.equals("流量计")) {
            holder.name!!.setText(mCities!![position].MeterName)
        } else if (mTypeName.equals("公司")) {
            holder.name!!.setText(mCities!![position].OrgName)
        } else if (mTypeName.equals("地区")) {
            holder.name!!.setText(mCities!![position].AreaName)
        }
        // The listener is set again on every bind, so a reused row reports its current position;
        // the label text is read when the click happens.
        holder.itemView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                intetface!!.getitem(position, holder.name!!.getText().toString())
            }
        })

        return convertView
    }


    /**
     * 用于申明 item_adapter.xml 里包含的组件
     *
     */
    class ResultViewHolder {
        internal var name: TextView? = null
        internal var itemView: ConstraintLayout? = null
    }

    fun setItemOnClickLinstener(clickLinstener: View.OnClickListener) {
        mOnClickLinstener = clickLinstener
    }

}
