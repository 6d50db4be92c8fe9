/*
 * Shows a paged, filterable IC charge report as a list, fetched from a remote service and opened
 * row by row into a detail screen. onCreate reads the endpoint and user type from the launching
 * Intent, builds the adapter and calls requestData. requestData sends the filter fields together
 * with a MAC computed over them. On a background thread it cuts the JSON out of the response and
 * parses it. On the UI thread it appends the parsed rows to the adapter. The filter dialog writes
 * back into the shared filter fields (mSData, mEData, mIDcard, mOrgId, mAreaId) and then calls
 * cleadata.
 */
package com.jallarix.Activity.TableActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.SelectReportICChargeEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call

class SelectReportICChargeActivity : BaseTableActivity<SelectReportICChargeEntity>() {
    override fun onCreate(savedInstanceState: Bundle?) {

        // userType is read and the adapter is created before super.onCreate; the adapter keeps
        // this userType for the whole screen to choose its row layout.
        userType = intent.getStringExtra(OnlineMeterActivity.USER_TYPE)
        mRecylerAdapter = RemoteAdapter(this, userType)
        mIsHasPage = true
        super.onCreate(savedInstanceState)
        // The endpoint name is read from the Intent after super.onCreate; requestData passes it to
        // OkHttpUtils.request as the operation to call.
        mUrlString = intent.getStringExtra(URL_KEY)
        mDetailUrlString = intent.getStringExtra(URL_DETAIL_KEY)
        setTitleName("收费明细报表")
        addFiled("铭牌号")
        addFiled("计量点名称")
        addFiled("采集仪编号")
        addRightButton("筛选", View.OnClickListener {
            createdialog()
        })
        setListener()
        requestData()
    }


    /**
     * Holder for the default row layout; bindItemViewHolder puts the meter code in createTimeTv,
     * the meter name in infoTv and the GPRS code in resultTv.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var createTimeTv: TextView
        var infoTv: TextView
        var resultTv: TextView

        init {

            // The row root must be a LinearLayout or this cast throws.
            val mRootView = itemView as LinearLayout
            createTimeTv = mRootView.findViewById<View>(R.id.filed_tv) as TextView
            infoTv = mRootView.findViewById<View>(R.id.monitor_tv) as TextView
            resultTv = mRootView.findViewById<View>(R.id.point_tv) as TextView

        }
    }

    /**
     * Holder for the "2222" layout; only item_title and item_all1 are filled by
     * bindItemViewHolder.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        init {

            val mRootView = itemView as LinearLayout
            item_all2 = mRootView.findViewById<View>(R.id.item_all2) as LinearLayout
            item_all1 = mRootView.findViewById<View>(R.id.item_all1) as LinearLayout
            item_title = mRootView.findViewById<View>(R.id.item_title) as LinearLayout

        }
    }

    override fun OnItemClickListenerCall(position: Int) {
        // A null item is ignored so the click opens nothing.
        if (mRecylerAdapter!!.getItem(position) == null) {
            return
        }
        val intent = Intent(this, SelectReportICChargeDetailActivity::class.java)
        // Only the MeterId of the clicked row is passed, under OnlineRecordActivity.CODE; the
        // detail URL comes from WebContant.
        intent.putExtra(OnlineRecordActivity.CODE, (mRecylerAdapter!!.getItem(position) as SelectReportICChargeEntity).MeterId)
        intent.putExtra(SelectReportICChargeDetailActivity.URL_KEY, WebContant.selectAppReportICChargeDetailListForApp)
        startActivity(intent)
    }

    /**
     * Chooses between two row layouts by comparing userType with "2222", both when creating
     * holders and when binding them, so both checks must stay in step.
     */
    class RemoteAdapter(var context: Context, var userType: String) : BaseRecylerAdapter<SelectReportICChargeEntity>(context) {

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            if (userType == "2222") {
                val item = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
                return ViewHolder2(item)
            }

            val item = mInflater!!.inflate(R.layout.online_record_item_layout,
                    parent, false)
            return ViewHolder(item)
        }

        /**
         * For "2222" rows the holder is filled with a title plus one entry per element of
         * data.list; otherwise three text fields are set directly.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = getItem(position) as SelectReportICChargeEntity
            if (userType == "2222") {
                val holder = holder as ViewHolder2
                // Holders are recycled, so the views added by an earlier bind are removed first;
                // without this, titles and entries from earlier rows would pile up.
                holder.item_title.removeAllViews()
                holder.item_all1.removeAllViews()
                addTitle(holder.item_title, data.MeterName)
                // An empty list leaves only the title; each element adds one entry through
                // addItem2222, with an empty last argument.
                val listsize = data.list.size
                for (j in 0 until listsize) {
                    addItem2222(holder.item_all1, context, data.list[j].Title, data.list[j].Data, "")
                }

            } else {
                val holder = holder as ViewHolder
                holder.createTimeTv.text = data.MeterCode
                holder.infoTv.text = data.MeterName
                holder.resultTv.text = data.GPRSCode

            }

        }

        protected fun addTitle(view: LinearLayout, data: String) {

            // Inflated with no parent and then attached by addView, so each call adds one more
            // title view to the given layout.
            val layout = LayoutInflater.from(context).inflate(R.layout.title_item2,
                    null, false)

            val group = layout.findViewById<View>(R.id.detail_name_tv) as TextView
            group.text = data
            view.addView(layout)

        }
    }

    private fun setListener() {
    }

    var mUrlString = ""
    var mDetailUrlString = ""
    //合计类型
    var mSumType = ""


    /**
     * Each filter field shows its current value; the three list fields load their choices from the
     * server only when tapped.
     */
    private fun createdialog() {
        var dialog = BottomDialogView(this,
                false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                // Only keys that are present overwrite a filter, so a missing key keeps the
                // earlier value; after the copy, cleadata is called.
                if (mlist[BottomDialogView.STARDAY] != null) {     //     起始时间
                    mSData = mlist[BottomDialogView.STARDAY]!!
                }
                if (mlist[BottomDialogView.ENDDAY] != null) {     //     结束时间
                    mEData = mlist[BottomDialogView.ENDDAY]!!
                }
                if (mlist[BottomDialogView.IDCARD] != null) {  //CARD ID
                    mIDcard = mlist[BottomDialogView.IDCARD]!!
                }
                if (mlist[BottomDialogView.ORG_ID] != null) {  		     //单位
                    mOrgId = mlist[BottomDialogView.ORG_ID]!!
                }
                if (mlist[BottomDialogView.AREA_ID] != null) {  		     //台区id
                    mAreaId = mlist[BottomDialogView.AREA_ID]!!
                }
                cleadata()
            }


        })
        dialog.setCancelable(true)
        dialog.addTimeFiledyymmdd(this, BottomDialogView.STARDAY, mSData,
                View.OnClickListener { v ->
                    dialog.initTimePicker(v, BottomDialogView.STARDAY)
                })
        dialog.addTimeFiledyymmdd(this, BottomDialogView.ENDDAY, mEData,
                View.OnClickListener { v ->
                    dialog.initTimePicker(v, BottomDialogView.ENDDAY)
                })
        dialog.addFiled(this, BottomDialogView.IDCARD, mIDcard,
                View.OnClickListener { v ->
                    RequestUtils.requestCard(mUserId, "1",
                            "", object : RequestHelperCallBack {
                        override fun onReusltCallBack(strlist: List<String>) {
                            dialog.setResultData(BottomDialogView.IDCARD,
                                    this@SelectReportICChargeActivity, strlist, mIDcard)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this)
                })
        dialog.addFiled(this, BottomDialogView.ORG_ID, mOrgId,
                View.OnClickListener { v ->
                    RequestUtils.requestOrgNameorCode(mUserId,
                            "", "", false, object : RequestHelperCallBack {
                        override fun onReusltCallBack(strlist: List<String>) {
                            dialog.setResultData(BottomDialogView.ORG_ID,
                                    this@SelectReportICChargeActivity, strlist, mOrgId)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this)
                })
        dialog.addFiled(this, BottomDialogView.AREA_ID, mAreaId,
                View.OnClickListener { v ->
                    RequestUtils.requestAreaName(mUserId, "2"
                            , object : RequestHelperCallBack {
                        override fun onReusltCallBack(strlist: List<String>) {
                            dialog.setResultData(BottomDialogView.AREA_ID,
                                    this@SelectReportICChargeActivity, strlist, mAreaId)
                        }

                        override fun onUICallback() {
                            dialog.ly_add!!.visibility = View.VISIBLE
                        }

                    }, this)
                })
        dialog.show()

    }


    /**
     * Builds the request from the current filter fields and page, shows the refresh spinner, then
     * parses on the worker callback and updates the list on the UI callback.
     */
    override fun requestData() {
        val params = HashMap<String, String>()
        params["beiginData"] = mSData
        params["endData"] = mEData
        params["cardNo"] = mIDcard
        params["companyCode"] = mOrgId
        params["areaId"] = mAreaId           //  台区id
        params["userId"] = mUserId
        params["areaCode"] = mAreaId
        // ROW_STR sets the page size and mCurrentPage sets the page number; neither is part of the
        // MAC.
        params["rows"] = ROW_STR.toString()
        params["page"] = mCurrentPage.toString()
        params["sumType"] = mSumType
        val time = TimeUtil.getTime2()
        params["dataTime"] = time
        // The MAC input joins the fields in this fixed order, so reordering or adding a field
        // changes what getMacByAppKey receives; with fields "a","b","","c","d","e" the input is
        // "abcde".
        val mac = mSData + mEData + mIDcard + mOrgId + "" + mAreaId + mUserId
        val ph = CnmApplication.getApplication()!!.getuserKey()
        // The MAC is computed from the joined fields, the dataTime value sent in the same request
        // and the stored user key.
        params["dataMac"] = JNITest.getMacByAppKey(mac, time, ph)
        (findViewById<View>(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = true
        OkHttpUtils.request(this, WebContant.REMOTE_OPERATION_WSDL, mUrlString, params, object : RequestCallback {
            override fun onTread(responseStr: String) {
                // A response without the jsonList tag leaves mResultData as it was.
                if (responseStr.contains("<jsonList>")) {
                    // The text between the last opening tag and the first closing tag is taken;
                    // for "a<jsonList>[1]</jsonList>" the start is 1+10=11, the end is 14 and the
                    // result is "[1]".
                    val result = responseStr.substring(
                            responseStr.lastIndexOf("<jsonList>") + "<jsonList>".length,
                            responseStr.indexOf("</jsonList>"))

                    // The parser must match the row layout chosen by the adapter for the same
                    // userType.
                    if (userType == "2222") {
                        mResultData = JsonParserList().SelectReportICCharge2222(result);
                    } else {
                        mResultData = JsonParserList().SelectReportICCharge(result);
                    }
                }
            }

            override fun onUiTread(responseStr: String) {
                (findViewById<View>(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                // Paging is switched to UNABLE on every reply before any new rows are appended.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE);
                if (mResultData != null) {
                    // Rows are appended, not replaced, so each new page adds to the list already
                    // shown.
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // The no-data view and the toast appear only when the adapter holds no rows at
                // all, not when a single page comes back empty.
                if (mRecylerAdapter!!.itemCount == 0) {
                    (findViewById<View>(R.id.rl_nodata) as RelativeLayout).visibility = View.VISIBLE
                    Utils.showToast(this@SelectReportICChargeActivity, "暂无数据");
                } else {
                    (findViewById<View>(R.id.rl_nodata) as RelativeLayout).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                (findViewById<View>(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                // On a network failure rows already shown stay visible; the no-data view is shown
                // only if the list is empty.
                if (mRecylerAdapter!!.itemCount == 0) {
                    (findViewById<View>(R.id.rl_nodata) as RelativeLayout).visibility = View.VISIBLE
                }
            }

        })

    }

    companion object {
        /**
         * Intent extra keys read in onCreate for the list endpoint and the detail endpoint.
         */
        val URL_KEY = "URL_KEY"
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
    }

    /**
     * Page size sent as the rows parameter on each request.
     */
    private val ROW_STR = "20"

    var mSelectReportICChargeList: List<SelectReportICChargeEntity> = ArrayList();

    val REQUEST_FILTER_CODE = 10000


}
