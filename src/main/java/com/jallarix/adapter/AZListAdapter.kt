/*
 * Shows each MapEntity's GPRSName as one text row in an AZBaseAdapter list, inflating item_adapter
 * for every holder.
 */
package com.jallarix.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jallarix.R
import com.jallarix.entity.MapEntity
import com.tuacy.azlist.AZBaseAdapter

class AZListAdapter(dataList: MutableList<MapEntity>) : AZBaseAdapter<MapEntity, AZListAdapter.ItemHolder>(dataList) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_adapter, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Only GPRSName is bound, so other MapEntity fields never appear in the row.
        holder.mTextName.text = mDataList[position].GPRSName
    }

    // 内部类显示数据
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTextName: TextView = itemView.findViewById(R.id.text_item_name)
    }
}
