/*
 * Shows a user's recharge records as a list and refreshes it from the server. onCreate sets a
 * default date range of one month plus a filter button, then calls requestData. requestData signs
 * a request map and sends it, and its callback parses the reply into mResultData before feeding it
 * to the adapter. The filter dialog writes the meter and date range into the shared fields
 * mMeterId, mSData and mEData, which the next request reads. RechargeRecordAdapter binds each
 * entity into a ViewHolder's text views.
 */
package com.jallarix.Activity

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.RechargeRecordEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import okhttp3.Call

/*充值记录*/
class RechargeRecordActivity : BaseTableActivity<RechargeRecordEntity>() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // These two are assigned before super.onCreate, so they are already in place when the base
        // class's onCreate runs.
        userType = "2222"
        mRecylerAdapter = RechargeRecordAdapter(this@RechargeRecordActivity)
        super.onCreate(savedInstanceState)
        setTitleName("充值记录")
        val to = Calendar.getInstance()
        TimeUtil.getTime()
        val MyDate = SimpleDateFormat("yyyy-MM-dd")   //设置日期格式
        // The range ends at 23:59 today and starts at 00:00 on the same day one month earlier.
        // Calendar clamps the day, so the 31st moves back to the last day of a shorter month.
        mEData = MyDate.format(to.time) + " 23:59"
        to.add(Calendar.MONTH, -1)
        mSData = MyDate.format(to.time) + " 00:00"

        addRightButton("筛选", View.OnClickListener {
            createdialog()
        })

        requestData()
    }

    override fun OnItemClickListenerCall(index: Int) {

    }

    override fun requestData() {


        var map = HashMap<String, String>()

        map["userId"] = mUserId
        map["startTime"] = mSData
        map["endTime"] = mEData
        map["meterId"] = mMeterId
        map["dataTime"] = TimeUtil.getTime2()
        // The MAC input is userId, start, end and meterId joined in this order. The server-side
        // check must use the same order.
        var userID = mUserId
        userID += mSData
        userID += mEData
        userID += mMeterId
        // The dataTime sent in the map is also an input to the MAC, together with the
        // application's user key.
        val mac = JNITest.getMacByAppKey(userID, map["dataTime"].toString(), CnmApplication.getApplication()!!.getuserKey())
        map["dataMac"] = mac

        // The spinner is turned on here and turned off again in both onUiTread and onFailure.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(true);
        OkHttpUtils.request(this@RechargeRecordActivity, WebContant.WSP_Fee, WebContant.GetChargeRecord, map, object : RequestCallback {
            override fun onTread(responseStr: String) {

                var str = ""
                // Only a reply that contains a jsonList element is parsed. The text between the
                // last opening tag (10 characters long) and the first closing tag is treated as
                // the list JSON.
                if (responseStr.contains("<jsonList>")) {
                    str = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10, responseStr.indexOf("</jsonList>"))
                    mResultData = JsonParserList().getRecharge(str)
                }
            }

            // onTread only parses the reply. All view changes wait for this callback.
            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false);
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }

                // The check uses the adapter's total count, not just this batch. The no-data
                // layout and toast appear only when the whole list is still empty.
                if (mRecylerAdapter!!.getItemCount() == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE);
                    Utils.showToast(this@RechargeRecordActivity, "暂无数据");
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.GONE);
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false);
            }
        })
    }

    private fun createdialog() {
        val dialog = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                // Only keys the dialog returns replace the current filters. Missing keys keep
                // their previous meter or date value.
                if (mlist.get(BottomDialogView.POINT_CODE) != null) {
                    mMeterId = mlist.get(BottomDialogView.POINT_CODE).toString()

                }
                if (mlist.get(BottomDialogView.STARDAY) != null)
                    mSData = mlist.get(BottomDialogView.STARDAY)!!
                if (mlist.get(BottomDialogView.ENDDAY) != null)
                    mEData = mlist.get(BottomDialogView.ENDDAY)!!
                cleadata()
            }
        })

        dialog.setCancelable(true)
        // Each date field is prefilled with the current range. Tapping it opens a picker bound to
        // that field's key.
        dialog.addTimeFiledyymmdd(this@RechargeRecordActivity, BottomDialogView.STARDAY, mSData, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.initTimePicker(v, BottomDialogView.STARDAY)
            }
        })

        dialog.addTimeFiledyymmdd(this@RechargeRecordActivity, BottomDialogView.ENDDAY, mEData, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.initTimePicker(v, BottomDialogView.ENDDAY)
            }
        })
        dialog.show()
    }

    class RechargeRecordAdapter(var context: Context) : BaseRecylerAdapter<RechargeRecordEntity>(context) {
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View = mInflater!!.inflate(R.layout.recharge_record_item, parent, false)
            return ViewHolder(view)
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var viewHolder = holder as ViewHolder
            var rechargeRecord: RechargeRecordEntity = getItem(position) as RechargeRecordEntity
            viewHolder.tv_meter_code.text = rechargeRecord.Subject
            viewHolder.tv_remark.text = rechargeRecord.Remarks
            // Doubled full-width colons in the start time are replaced with a single ASCII colon
            // before display.
            viewHolder.tv_time.text = rechargeRecord.StartTime.replace("：：", ":")
            // The amount string is shown with the yuan unit appended.
            viewHolder.tv_recharge_money.setText(rechargeRecord.TotalAmount + "元")
            viewHolder.tv_billid.setText(rechargeRecord.BillNo)

        }

    }

    /**
     * The constructor casts the item root to LinearLayout, so recharge_record_item must have a
     * LinearLayout root or binding throws a ClassCastException.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View?) : super(itemView!!) {
            var linearlayout = itemView as LinearLayout
            tv_recharge_money = linearlayout.findViewById(R.id.tv_recharge_money)
            tv_time = linearlayout.findViewById(R.id.tv_time)
            tv_meter_code = linearlayout.findViewById(R.id.tv_meter_code)
            tv_remark = linearlayout.findViewById(R.id.tv_remark)
            tv_billid = linearlayout.findViewById(R.id.tv_billid)

        }

        /**
         * These are declared non-null without initial values, so every one must be assigned in the
         * constructor above.
         */
        var tv_recharge_money: TextView
        var tv_time: TextView
        var tv_meter_code: TextView
        var tv_remark: TextView
        var tv_billid: TextView

    }



}
