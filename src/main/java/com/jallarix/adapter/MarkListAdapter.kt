/*
 * Feeds a list of map-marker entities into list rows and inflates a fresh view for each position.
 * changeData swaps the data and triggers a redraw, and getCount and getView then read that same
 * list. getView picks a normal or an alert layout from each entity's State and fills the shared
 * device fields. It then adds either the readings and balance block for State "0" or an alert
 * message for "1" and "2", and sets a matching background. getTimeStr turns a minute count into
 * the days, hours and minutes text that the State "1" message uses.
 */
package com.jallarix.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.jallarix.R
import com.jallarix.entity.MapEntity
import java.text.DecimalFormat

/**
 * 类名称：MarkListAdapter
 * 类描述：地图标注列表适配器
 */
class MarkListAdapter(private val mContext: Context, private var mCities: MutableList<MapEntity>?) : BaseAdapter() {
    private var mOnClickLinstener: View.OnClickListener? = null
    /**
     * Type name passed to the most recent changeData call; it starts empty.
     */
    var mTypeName = ""

    /**
     * When the adapter has no list yet it keeps the caller's list object itself. Otherwise it
     * copies the new entries into its current list, unless it is handed that list itself, and
     * leaves the caller's list unshared.
     */
    fun changeData(list: MutableList<MapEntity>, typename: String) {
        if (mCities == null) {
            mCities = list
        } else if (mCities !== list) {
            mCities!!.clear()
            mCities!!.addAll(list)
        }
        mTypeName = typename
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // A null list counts as zero rows, so the list asks for no views until changeData or a
        // non-null constructor list supplies data.
        return if (mCities != null) mCities!!.size else 0
    }

    override fun getItem(position: Int): Any {
        TODO("Not yet implemented")
    }

    override fun getItemId(position: Int): Long {
        // The row position doubles as its id, so an id stays with the position, not with the
        // entity, when the data changes.
        return position.toLong()
    }

    @SuppressLint("WrongConstant", "SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // State "0" gets the normal detail layout. Every other value, null included, gets the
        // alert layout, whose message the State "1" or "2" branch below fills in.
        val itemView = if (mCities!![position].State == "0") {
            LayoutInflater.from(mContext).inflate(R.layout.map_marker_right_detail, null)
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.map_detail_wrong_detail, null)
        }
        val device_name = itemView.findViewById<TextView>(R.id.device_name_tv)
        val tv_userid = itemView.findViewById<TextView>(R.id.tv_userid)
        val tv_model = itemView.findViewById<TextView>(R.id.tv_model)
        val tv_params = itemView.findViewById<TextView>(R.id.tv_params)
        val tv_collect_time = itemView.findViewById<TextView>(R.id.tv_collect_time)
        val lyback = itemView.findViewById<LinearLayout>(R.id.lyback)
        device_name.text = mCities!![position].GPRSName
        tv_userid.text = mCities!![position].MeterName
        tv_model.text = mCities!![position].Spec
        tv_params.text = mCities!![position].Param
        // CreateDate must be non-null here; swapping "T" for a space turns a date-T-time stamp
        // into date and time separated by a space.
        tv_collect_time.text = mCities!![position].CreateDate!!.replace("T", " ")
        val df = DecimalFormat("#,###.##")
        if (mCities!![position].State == "0") {
            val tv_standard_acc = itemView.findViewById<TextView>(R.id.tv_standard_acc)
            // Each reading is written only when it is non-empty, so an empty string leaves the
            // text the layout declares.
            if (mCities!![position].BTotal != "") {
                tv_standard_acc.text = mCities!![position].BTotal
            }
            val tv_standard_flow = itemView.findViewById<TextView>(R.id.tv_standard_flow)
            if (mCities!![position].BFlow != "") {
                tv_standard_flow.text = mCities!![position].BFlow
            }
            val tv_work_acc = itemView.findViewById<TextView>(R.id.tv_work_acc)
            if (mCities!![position].GTotal != "") {
                tv_work_acc.text = mCities!![position].GTotal
            }
            val tv_work_flow = itemView.findViewById<TextView>(R.id.tv_work_flow)
            if (mCities!![position].GFlow != "") {
                tv_work_flow.text = mCities!![position].GFlow
            }
            val tv_temperature = itemView.findViewById<TextView>(R.id.tv_temperature)
            if (mCities!![position].T != "") {
                tv_temperature.text = mCities!![position].T
            }
            val tv_pressure = itemView.findViewById<TextView>(R.id.tv_pressure)
            if (mCities!![position].Pa != "") {
                tv_pressure.text = mCities!![position].Pa
            }
            val tv_total1_name = itemView.findViewById<TextView>(R.id.tv_total1_name)
            val tv_total2_name = itemView.findViewById<TextView>(R.id.tv_total2_name)
            val tv_total1 = itemView.findViewById<TextView>(R.id.tv_total1)
            val tv_total2 = itemView.findViewById<TextView>(R.id.tv_total2)
            // The totals show money only when IsCard and SailWay are both "1"; any other
            // combination shows remaining gas and total purchased gas instead.
            if (mCities!![position].IsCard == "1" && mCities!![position].SailWay == "1") {
                tv_total1_name.visibility = View.VISIBLE
                tv_total2_name.visibility = View.VISIBLE
                tv_total1_name.text = "剩余金额(元)"
                tv_total2_name.text = "总购金额(元)"
                DecimalFormat("#,###.##")
                if (mCities!![position].RemainMoney != "") {
                    tv_total1.text = mCities!![position].RemainMoney
                }
                if (mCities!![position].TotalBuyMoney != "") {
                    tv_total2.text = mCities!![position].TotalBuyMoney
                }
            } else {
                tv_total1_name.visibility = View.VISIBLE
                tv_total2_name.visibility = View.VISIBLE
                tv_total1_name.text = "剩余气量(m³)"
                tv_total2_name.text = "总购气量(m³)"
                if (mCities!![position].RemainGas != "") {
                    tv_total1.text = mCities!![position].RemainGas
                }
                if (mCities!![position].TotalGas != "") {
                    tv_total2.text = mCities!![position].TotalGas
                }
            }
        } else if (mCities!![position].State == "1") {
            val msg = itemView.findViewById<TextView>(R.id.tv_wrong)
            // OnlineMinutes must be non-null and numeric; for example, "1500" puts 1天1小时0分钟 into
            // the message.
            msg.text = String.format(
                "距今已%s未采集到数据,请及时检查相关设备",
                getTimeStr(mCities!![position].OnlineMinutes!!)
            )
        } else if (mCities!![position].State == "2") {
            val msg = itemView.findViewById<TextView>(R.id.tv_wrong)
            // State "2" shows Def_Str2 as the alert message unchanged; any other non-"0" state
            // keeps the alert layout's own text.
            val def_Str2 = mCities!![position].Def_Str2
            msg.text = def_Str2
        }
        // The background follows the same split as the layout choice: the normal drawable for "0"
        // and the red one for every other state.
        if (mCities!![position].State == "0") {
            lyback.setBackgroundResource(R.drawable.map_detail_background_small)
        } else {
            lyback.setBackgroundResource(R.drawable.map_detail_red_background_small)
        }
        return itemView
    }

    fun setItemOnClickLinstener(clickLinstener: View.OnClickListener) {
        mOnClickLinstener = clickLinstener
    }

    /**
     * Integer division splits the minutes into whole days, leftover hours and leftover minutes.
     * For 1500, days = 1500/60/24 = 1, hours = 25 - 24 = 1 and minutes = 1500 - 25*60 = 0. A
     * non-numeric string makes toInt throw NumberFormatException.
     */
    private fun getTimeStr(minStr: String): String {
        var timeStr = ""
        val minsIntger = minStr.toInt()
        val davs = minsIntger / 60 / 24
        val hours = minsIntger / 60 - davs * 24
        val mins = minsIntger - minsIntger / 60 * 60
        timeStr = String.format("%d天%d小时%d分钟", davs, hours, mins)
        return timeStr
    }

    internal class ResultViewHolder {
        internal var itemView: ConstraintLayout? = null
        internal var name: TextView? = null
    }
}
