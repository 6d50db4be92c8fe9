/*
 * Shows a filterable alarm log table: `requestData` builds a query map from the inherited filter
 * fields, adds a timestamp and a MAC, and posts it with `OkHttpUtils`. The `<jsonList>` section of
 * the reply is parsed on the worker callback into `mResultData`, and the UI callback appends that
 * to the adapter. The filter dialog from `createdialog` overwrites only the fields it returns and
 * then calls `cleadata`. The user type passed in the intent drives three choices together: which
 * parser runs, which row layout is inflated and which holder class binds it, so these must stay in
 * step.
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
import com.jallarix.entity.AlarmRecordEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import okhttp3.Call

/**
 * 报警日志
 */
class AlarmRecordActivity : BaseTableActivity<AlarmRecordEntity>() {

    /**
     * One parser instance is kept for the activity and reused by every response.
     */
    var mJsonParserList=JsonParserList()
    var mUrl=""
    override fun onCreate(savedInstanceState: Bundle?) {

        // The adapter needs the user type, so the extra is read and the adapter built before
        // `super.onCreate` runs.
        mUserType=intent.getStringExtra(USER_TYPE)
        mRecylerAdapter= RemoteAdapter(this,mUserType)
        super.onCreate(savedInstanceState)
        intent.getStringExtra(URL_KEY)
        setTitleName("报警日志")
        addFiled("区域")
        addFiled("客户")
        addFiled("采集仪")
        addFiled("计量点")
        // For user type "2222", `dissmss` is called right after the four column headers are added.
        if(mUserType=="2222"){
            dissmss()
        }
        addRightButton("筛选", object : View.OnClickListener {
            override fun onClick(view: View?) {
                createdialog();
            }
        })
        // Default range spans yesterday and today: the calendar steps back one day for the start,
        // then forward one day again. If today is day D, `mSData` is "D-1 00:00" and `mEData` is
        // "D 23:59".
        val dd = Calendar.getInstance()
        val fmt = SimpleDateFormat("yyyy-MM-dd")
        dd.add(Calendar.DATE, -1)
        mSData=fmt.format(dd.time)+" 00:00";
        dd.add(Calendar.DATE, 1)
        mEData=fmt.format(dd.time)+" 23:59"
        requestData()
    }

    /**
     * Sends the current filter fields as a signed query and refreshes the table; it is called once
     * from `onCreate` and re-run with whatever values the filter fields hold at that moment.
     */
    override fun requestData() {
        val map = HashMap<String, String>()
        map.put("areaName",mAreaName)
        map.put("userName",mCustomer)
        map.put("gprsName",mGPRSName)
        map.put("gprsCode",mGPRSCode)
        map.put("meterName",mMeterName)
        map.put("meterId",mMeterCode)
        map.put("startTime",mSData)
        map.put("endTime",mEData)
        // `mCustomer` is sent under both "userName" and "customerName", but it enters the signed
        // source string only once.
        map.put("customerName",mCustomer)
        map.put("userId",mUserId)
        map.put("alarmInfo",mAlarmInfo)
        map.put("nameplate",nameplate)
        // The same timestamp goes into "dataTime" and into the MAC call, so both must come from
        // this single value.
        val time = TimeUtil.getTime2()
        map.put("dataTime", time)
        // The MAC source is a plain concatenation in a fixed order: meter code, meter name, area,
        // GPRS name, GPRS code, customer, alarm info, nameplate, user id, start, end. This order
        // differs from the map insertion order, and reordering it or adding a field changes the
        // MAC.
        val tSrcData = mMeterCode +
                mMeterName+
                mAreaName+
                mGPRSName+
                mGPRSCode+
                mCustomer+
                mAlarmInfo+
                nameplate+
                mUserId+
                mSData+
                mEData
        // `!!` throws if the application instance is null; the user key from it is the third input
        // to the MAC.
        val macByAppKey = JNITest.getMacByAppKey(tSrcData, time, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", macByAppKey)
        // The spinner is turned on here and turned off in both `onFailure` and `onUiTread`, so
        // every request path clears it.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(true)
        OkHttpUtils.request(this, WebContant.DATA_WSDL, WebContant.SelectAlarmInfoByCondition, map, object : RequestCallback {
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
            }

            // Parsing runs in this callback and only stores the list in `mResultData`; adapter
            // changes are left to `onUiTread`. If the tag is absent, `mResultData` keeps whatever
            // the previous request left in it.
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<jsonList>")) {
                    // 10 is the length of "<jsonList>", so the substring starts just after the
                    // opening tag. For "<r><jsonList>[a]</jsonList></r>" the result is "[a]".
                    val result = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + 10, responseStr.indexOf("</jsonList>"))
                    if(mUserType=="2222"){
                        mResultData=mJsonParserList.AlarmRecord1111(result)
                    }else{
                        mResultData=mJsonParserList.AlarmRecord(result)
                    }
                }
            }

            // Load-more is marked `UNABLE` on every response, so the table is filled by this one
            // call rather than paged. `addMoreItem` appends, so the parsed list is added after the
            // items the adapter already holds.
            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // The empty check uses the adapter's total item count, so the no-data view and
                // toast appear only when nothing at all is listed.
                if (mRecylerAdapter!!.itemCount == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                    Utils.showToast(this@AlarmRecordActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.GONE)
                }
            }
        })

    }

    /**
     * A null item is ignored; otherwise the row's `MeterId` is passed to the detail screen under
     * `RemoteRecordActivity.CODE`.
     */
    override fun OnItemClickListenerCall(index: Int) {
        if(mRecylerAdapter!!.getItem(index)==null) return
        val intent=Intent(this,AlarmRecordDetailActivity::class.java)
        intent.putExtra(USER_TYPE,userType)
        intent.putExtra(RemoteRecordActivity.CODE,mRecylerAdapter!!.getItem(index)!!.MeterId)
        startActivity(intent)
    }

    private fun  createdialog(){

        // The two `false` flags and `mUserId` configure the bottom filter dialog. Its callback
        // overwrites a filter field only when the returned map has that key, so an omitted key
        // keeps the previous filter value.
        val dialog = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist.get(BottomDialogView.CUSTOMER) != null) {
                    mCustomer = mlist.get(BottomDialogView.CUSTOMER).toString()
                }
                if (mlist.get(BottomDialogView.GPRS_NAME) != null) {
                    mGPRSName = mlist.get(BottomDialogView.GPRS_NAME).toString()
                }
                if (mlist.get(BottomDialogView.GPRS_CODE) != null) {
                    mGPRSCode = mlist.get(BottomDialogView.GPRS_CODE).toString()
                }
                if (mlist.get(BottomDialogView.POINT_NAME) != null) {
                    mMeterName = mlist.get(BottomDialogView.POINT_NAME).toString()
                }
                if (mlist.get(BottomDialogView.POINT_CODE) != null) {
                    mMeterCode = mlist.get(BottomDialogView.POINT_CODE).toString()
                }
                if (mlist.get(BottomDialogView.AREA_NAME) != null) {
                    mAreaName = mlist.get(BottomDialogView.AREA_NAME).toString()
                }
                if (mlist.get(BottomDialogView.ALARMINFO) != null) {
                    mAlarmInfo = mlist.get(BottomDialogView.ALARMINFO).toString()
                }
                if (mlist.get(BottomDialogView.ID_CARD) != null) {
                    nameplate = mlist.get(BottomDialogView.ID_CARD).toString()
                }

                if (mlist.get(BottomDialogView.CUSTOMER) != null) {
                    mCustomer = mlist.get(BottomDialogView.CUSTOMER).toString()
                }
                if (mlist.get(BottomDialogView.STARDAY) != null) {
                    // Start and end are taken as returned by the dialog, so the dialog must supply
                    // them in the same "yyyy-MM-dd HH:mm" shape that `onCreate` uses.
                    mSData = mlist.get(BottomDialogView.STARDAY)!!
                }
                if (mlist.get(BottomDialogView.ENDDAY) != null) {
                    mEData = mlist.get(BottomDialogView.ENDDAY)!!
                }
                cleadata()
            }
        })

        dialog.setCancelable(true)
        // Each field follows the same pattern: a click fetches candidate values through
        // `RequestUtils`, hands them to the dialog with the current selection, and the UI callback
        // shows `ly_add`.
        dialog.addFiled(this, BottomDialogView.AREA_NAME, mAreaName, object : View.OnClickListener {
            override fun onClick(view: View?) {
                RequestUtils.requestAreaName(mUserId, "1", object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.AREA_NAME, this@AlarmRecordActivity, strList, mAreaName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                }, this@AlarmRecordActivity)
            }
        })

        dialog.addFiled(this, BottomDialogView.CUSTOMER, mCustomer, object : View.OnClickListener {
            override fun onClick(view: View?) {
                RequestUtils.requestCusTomer(mUserId, "","","1", object : RequestHelperCallBack {

                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.CUSTOMER, this@AlarmRecordActivity, strList, mCustomer)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                }, this@AlarmRecordActivity)
            }
        })

        dialog.addFiled(this, BottomDialogView.GPRS_CODE, mGPRSCode, object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Code fields pass `false` and the matching name fields pass `true` (GPRS
                // code/name here, point code/name below); the fetch function differs between the
                // two GPRS fields.
                RequestUtils.requestMeterNameOrCode(mUserId, "", false, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_CODE, this@AlarmRecordActivity, strList, mGPRSCode)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                }, this@AlarmRecordActivity)
            }
        })
        dialog.addFiled(this, BottomDialogView.GPRS_NAME,mGPRSName, object : View.OnClickListener {
            override fun onClick(view: View?) {
                RequestUtils.requestMeterName(mUserId, "", true, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.GPRS_NAME, this@AlarmRecordActivity, strList, mGPRSName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                }, this@AlarmRecordActivity)
            }
        })

        dialog.addFiled(this, BottomDialogView.POINT_CODE,mMeterCode, object : View.OnClickListener {
            override fun onClick(view: View?) {
                RequestUtils.requestPointName(mUserId, "", "", false, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_CODE, this@AlarmRecordActivity, strList, mMeterCode)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                }, this@AlarmRecordActivity)
            }
        })

        dialog.addFiled(this, BottomDialogView.POINT_NAME,mMeterName, object : View.OnClickListener {
            override fun onClick(view: View?) {
                RequestUtils.requestPointName(mUserId, "", "", true, object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_NAME, this@AlarmRecordActivity, strList,mMeterName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                }, this@AlarmRecordActivity)
            }
        })

        dialog.addFiled(this, BottomDialogView.ID_CARD, nameplate, object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The nameplate field uses the `requestPointName` overload that takes no boolean
                // flag.
                RequestUtils.requestPointName(mUserId, "", "", object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.ID_CARD, this@AlarmRecordActivity, strList, nameplate)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.setVisibility(View.VISIBLE)
                    }
                }, this@AlarmRecordActivity)
            }
        })

        dialog.setCancelable(true)
        dialog.show()

    }
    /**
     * Holds the four text columns of the standard row; as bound, they show area, customer, GPRS
     * name and meter name, whatever their view ids say. The root view must be a `LinearLayout` or
     * the cast throws.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var time_tv: TextView
        var meterTv:TextView
        var pointTv:TextView
        var blow_tv:TextView

        init {
            val view = itemView as LinearLayout
            time_tv=view.findViewById(R.id.time_tv) as TextView
            meterTv=view.findViewById(R.id.monitor_tv) as TextView
            pointTv=view.findViewById(R.id.point_tv) as TextView
            blow_tv=view.findViewById(R.id.blow_tv) as TextView

        }

    }

    /**
     * Holder for the "2222" row layout: `item_title` gets a title row and `item_all1` gets one row
     * per data entry, both filled at bind time.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2:LinearLayout
        var item_all1:LinearLayout
        var item_title:LinearLayout
        init {
            val view = itemView as LinearLayout
            item_all2=view.findViewById(R.id.item_all2) as LinearLayout
            item_all1=view.findViewById(R.id.item_all1) as LinearLayout
            item_title=view.findViewById(R.id.item_title) as LinearLayout
        }

    }

    /**
     * Picks the row layout and holder type by `userType`; `bindItemViewHolder` casts to the holder
     * that matches, so both methods must test the same value.
     */
    class  RemoteAdapter(var context:Context,var userType:String):BaseRecylerAdapter<AlarmRecordEntity>(context){
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if(userType=="2222") {
                val view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
                return ViewHolder2(view)
            }else{
                val view = mInflater!!.inflate(R.layout.online_monitor_table_item, parent, false)
                return ViewHolder(view)
            }


        }



        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            // Throws `ClassCastException` if the item at this position is not an
            // `AlarmRecordEntity`.
            val entity=getItem(position) as AlarmRecordEntity
            if(userType=="2222"){
                val holder1=holder as ViewHolder2
                // Holders are recycled, so the containers are emptied before rows are added;
                // without this, rows from earlier bindings would pile up.
                holder1.item_title.removeAllViews()
                holder1.item_all1.removeAllViews()
                addTitle(holder1.item_title,entity.MeterName)
                val size=entity.list.size
                // One row per entry in `entity.list`, using that entry's `Title` and `Data` with
                // the entity's `TextColor`; an empty list leaves only the title.
                for (i in 0 until size){
                    addItem22222(holder1.item_all1,context,entity.list[i]!!.Title,entity.list[i]!!.Data,entity.TextColor)
                }

            }else {
                val holder1=holder as ViewHolder
                holder1.time_tv.setText(entity.AreaName)
                holder1.meterTv.setText(entity.customerName)
                holder1.pointTv.setText(entity.GPRSName)
                holder1.blow_tv.setText(entity.MeterName)
                // One color is resolved from the entity's `TextColor` and applied to all four
                // columns.
                val i = Utils.getTextColor(context, entity.TextColor)
                holder1.time_tv.setTextColor(i)
                holder1.meterTv.setTextColor(i)
                holder1.pointTv.setTextColor(i)
                holder1.blow_tv.setTextColor(i)
            }
        }
        /**
         * Appends a "name:" / value row to the container; it is inflated with no parent, so the
         * root layout params from the XML are not applied.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).setText(name + ":");
            view.findViewById<TextView>(R.id.detail_value_tv).setText(valueStr);
            item_all1.addView(view)
        }

        /**
         * Same as `addItem` but uses the alternative detail row layout.
         */
        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout2, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).setText(name + ":");
            view.findViewById<TextView>(R.id.detail_value_tv).setText(valueStr);
            item_all1.addView(view)
        }

        /**
         * Appends a single title row, with no colon added to the name.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).setText(name);
            item_all1.addView(view)
        }
    }

    /**
     * Intent extra keys read by `onCreate`; callers launching this screen must use the same keys.
     */
    companion object {
        var URL_KEY="user_key"
        var USER_TYPE="user_type"

    }
}
