/*
 * Shows a detail list of flow meter records fetched from a web service and filtered by area, GPRS
 * name, meter id and meter name. onCreate reads the user type, builds the adapter, opens the
 * filter button and starts the first request. requestData sends the filter fields with a time
 * stamp and MAC, parses the response into mResultData in onTread, then in onUiTread appends that
 * list to the adapter and shows or hides the no-data view. Each entity becomes one list item whose
 * MeterDetail entries are drawn as name/value rows.
 */
package com.jallarix.Activity.TableActivity

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallarix.Activity.OnlineRecordDetailActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.FlowMeterInfoEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils

import java.io.IOException

import okhttp3.Call

class FlowMeterInfoDetailActivity : BaseTableActivity<FlowMeterInfoEntity>() {
    var type = ""
    val REQUEST_FILTER_CODE = 10000
    var mFlowmeterinfolist: List<FlowMeterInfoEntity> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        userType = intent.getStringExtra(OnlineRecordDetailActivity.USER_TYPE)
        mRecylerAdapter = FlowMeterInfoAdapter(this, userType)
        super.onCreate(savedInstanceState)
        setTitleName("计量点详情")
        dissmss()
        // The right-hand "筛选" button opens the filter dialog; the first load runs without waiting
        // for it.
        addRightButton("筛选") { createdialog() }
        requestData()
    }

    private fun createdialog() {
        // Each key present in the returned map overwrites the matching filter field, and an absent
        // key keeps the earlier value; cleadata() then runs after all four checks.
        val mDialogView = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {

                if (mlist[BottomDialogView.AREA_NAME] != null) {
                    mAreaName = mlist[BottomDialogView.AREA_NAME].toString()
                }
                if (mlist[BottomDialogView.GPRS_NAME] != null) {
                    mGPRSName = mlist[BottomDialogView.GPRS_NAME].toString()
                }
                if (mlist[BottomDialogView.POINT_CODE] != null) {
                    mMeterId = mlist[BottomDialogView.POINT_CODE].toString()
                }
                if (mlist[BottomDialogView.POINT_NAME] != null) {
                    mMeterName = mlist[BottomDialogView.POINT_NAME].toString()
                }
                cleadata()
            }
        })
        mDialogView.setCancelable(true)
        mDialogView.show()
    }

    /**
     * Item taps do nothing on this screen.
     */
    override fun OnItemClickListenerCall(index: Int) {

    }

    override fun requestData() {
        val map = HashMap<String, String>()
        val mTime = TimeUtil.getTime2()
        map["userId"] = mUserId
        map["areaName"] = mAreaName
        map["meterId"] = mMeterId
        map["meterName"] = mMeterName
        map["gprsName"] = mGPRSName
        map["dataTime"] = mTime
        // The MAC input joins the fields in a fixed order: meterId, meterName, gprsName, areaName,
        // userId. For example, "7" + "A" + "G" + "N" + "u" gives "7AGNu". The same mTime is also
        // sent as dataTime.
        map["dataMac"] = JNITest.getMacByAppKey(mMeterId + mMeterName + mGPRSName
                + mAreaName + mUserId, mTime, CnmApplication.application!!.getuserKey())
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        // mResultData is reset before the call. If the response has no <jsonList>, it stays empty
        // and onUiTread adds no rows.
        mResultData = ArrayList()
        val mCnmEntities: MutableList<FlowMeterInfoEntity> = ArrayList()
        OkHttpUtils.request(this@FlowMeterInfoDetailActivity, WebContant.METER_WSDL, WebContant.SelectMeterByMeterid, map, object : RequestCallback {


            // On failure only the spinner stops, and the adapter and no-data view keep their
            // state.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
            }

            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    // Payload sits between the <jsonList> tags of the response
                    val start = responseStr.lastIndexOf("<jsonList>") + "<jsonList>".length
                    // start comes from the last opening tag and end from the first closing tag.
                    // For "x<jsonList>[1]</jsonList>", start = 1 + 10 = 11 and end = 14, which
                    // gives "[1]".
                    val end = responseStr.indexOf("</jsonList>")
                    val jsonData = responseStr.substring(start, end)
                    mResultData = (JsonParserList().FlowMeterinfo2222(jsonData))

                }
            }

            override fun onUiTread(responseStr: String) {

                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    // addMoreItem appends to what the adapter already holds, and nothing in this
                    // callback removes earlier items.
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // An item count of one or less counts as no data, so the no-data view and the
                // "暂无数据" toast appear.
                if (mRecylerAdapter!!.itemCount <= 1) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@FlowMeterInfoDetailActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Binds each FlowMeterInfoEntity to one add2_list_item view and builds its rows at bind time.
     */
    class FlowMeterInfoAdapter(context: Context, var userType: String) : BaseRecylerAdapter<FlowMeterInfoEntity>(context) {
        var context = context
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val mdata = getItem(position) as FlowMeterInfoEntity
            val num = mdata.list.size
            // Clears item_all2, then appends one name/value row per MeterDetail, in list order. An
            // entity with an empty list adds no rows.
            viewHolder.item_all2.removeAllViews()
            for (i in 0 until num) {
                // Each list entry is cast to MeterDetail, so any other element type throws a
                // ClassCastException.
                addItem(viewHolder.item_all2, (mdata.list[i] as FlowMeterInfoEntity.MeterDetail).Title, (mdata.list[i] as FlowMeterInfoEntity.MeterDetail).Data)
            }
        }

        /**
         * Inflates base_detail_item_layout with no parent and adds a colon after the name, so
         * "Flow" shows as "Flow:". The value text is shown unchanged.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout, null, false)
            (view.findViewById<View>(R.id.detail_name_tv) as TextView).text = "$name:"
            (view.findViewById<View>(R.id.detail_value_tv) as TextView).text = valueStr
            item_all1.addView(view)
        }

        /**
         * Same as addItem but uses base_detail_item_layout2.
         */
        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout2, null, false)
            (view.findViewById<View>(R.id.detail_name_tv) as TextView).text = "$name:"
            (view.findViewById<View>(R.id.detail_value_tv) as TextView).text = valueStr
            item_all1.addView(view)
        }

        /**
         * Adds a title row that shows the name without a trailing colon.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            (view.findViewById<View>(R.id.detail_name_tv) as TextView).text = name
            item_all1.addView(view)
        }
    }

    /**
     * The item root must be a LinearLayout holding item_all2, item_all1 and item_title, and each
     * must be a LinearLayout. Otherwise the casts in init throw. A null itemView fails at the !!
     * check.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        init {
            val view = itemView as LinearLayout
            item_all2 = view.findViewById<View>(R.id.item_all2) as LinearLayout
            item_all1 = view.findViewById<View>(R.id.item_all1) as LinearLayout
            item_title = view.findViewById<View>(R.id.item_title) as LinearLayout
        }
    }

    companion object {
        /**
         * Intent extra key name; onCreate reads the user type through
         * OnlineRecordDetailActivity.USER_TYPE, not this field.
         */
        var USER_TYPE = "USER_TYPE"
    }
}
