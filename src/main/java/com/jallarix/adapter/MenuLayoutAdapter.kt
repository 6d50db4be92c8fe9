/*
 * Lists MapEntity items as checkbox rows labelled with MeterName, and each row's checked state
 * mirrors the entity's ishow flag. Binding copies ishow into the checkbox and into
 * mSelectedPositions. A tap on the box or on the row flips that entry, writes the new value back
 * to ishow and hands the entity to the Onitemlinsert callback.
 */
package com.jallarix.adapter

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.jallarix.R
import com.jallarix.entity.MapEntity
import java.util.ArrayList

class MenuLayoutAdapter(val context: Context, mList: MutableList<MapEntity>?, var onitemlinser: Onitemlinsert) : BaseAdapter<MenuLayoutAdapter.ViewHolder>() {
    /**
     * Stays an empty list when the constructor gets null; otherwise init keeps the caller's list
     * object itself.
     */
    var mList: MutableList<MapEntity> = ArrayList()
    /**
     * Checked state keyed by row position, overwritten at each bind so it tracks the ishow of the
     * entity at that position.
     */
    internal var mSelectedPositions = SparseBooleanArray()

    init {
        if (mList != null) {
            this.mList = mList
        }
    }

    private fun setItemChecked(position: Int, isChecked: Boolean) {
        mSelectedPositions.put(position, isChecked)
    }

    private fun isItemChecked(position: Int): Boolean {
        // SparseBooleanArray.get returns false for a position that was never stored, so such a
        // position counts as unchecked.
        return mSelectedPositions.get(position)
    }

    fun changeData(list: MutableList<MapEntity>) {
        if (mList == null) {
            mList = list
        } else {
            mList.clear()
            // The entries are copied into the existing list object, so a list first handed to the
            // constructor changes too.
            mList.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun CreateChildViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.checkbox_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Binding starts a row checked unless the user unchecked it earlier. It does not write
     * ishow.
     */
    override fun bindViewHolder(holder: ViewHolder, i: Int) {
        holder.text.text = mList[i].MeterName
        val checked = mList[i].ishow
        holder.select_checkbox.isChecked = checked
        // The click handlers below read this recorded value to decide which way to toggle.
        setItemChecked(i, checked)
        holder.select_checkbox.setOnClickListener(object : View.OnClickListener {

            // Uses the position captured at bind time, then sets the checkbox explicitly so it
            // shows the stored state whichever view was tapped.
            override fun onClick(v: View) {
                if (isItemChecked(i)) {
                    setItemChecked(i, false)
                    mList[i].ishow = false
                    onitemlinser.InitemCheck(mList[i])
                    holder.select_checkbox.isChecked = false
                } else {
                    setItemChecked(i, true)
                    mList[i].ishow = true
                    onitemlinser.InitemCheck(mList[i])
                    holder.select_checkbox.isChecked = true
                }
            }
        })
        holder.ly_item.setOnClickListener(object : View.OnClickListener {

            // Runs the same toggle as the checkbox handler, so a tap anywhere on the row counts.
            override fun onClick(v: View) {
                if (isItemChecked(i)) {
                    setItemChecked(i, false)
                    mList[i].ishow = false
                    onitemlinser.InitemCheck(mList[i])
                    holder.select_checkbox.isChecked = false
                } else {
                    setItemChecked(i, true)
                    mList[i].ishow = true
                    onitemlinser.InitemCheck(mList[i])
                    holder.select_checkbox.isChecked = true
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class ViewHolder(itemView: View) : BaseAdapter.BaseViewHolder(itemView) {
        val ly_item: LinearLayout = itemView.findViewById<View>(R.id.ly_item) as LinearLayout
        val text: TextView = itemView.findViewById<View>(R.id.text) as TextView
        val select_checkbox: CheckBox = itemView.findViewById<View>(R.id.select_checkbox) as CheckBox
    }

    /**
     * The entity arrives with ishow already updated, so the callback can read the new state from
     * it.
     */
    interface Onitemlinsert {
        fun InitemCheck(list: MapEntity)
    }
}
