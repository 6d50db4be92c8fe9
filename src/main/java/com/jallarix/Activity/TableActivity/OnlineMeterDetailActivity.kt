/*
 * Shows a paged detail table of readings for one meter, built on the generic table screen it
 * extends. onCreate sets the adapter and column headers, reads the meter id from the launching
 * intent and calls requestData, which posts the filter values plus a signature to a web service.
 * The response handler pulls two JSON lists and a totalRows count out of the XML reply into shared
 * fields (mResultData, mTotalRows), and the UI callback then pushes mResultData into
 * OnlineMeterAdapter. The adapter draws each entity as label/value rows inside a ViewHolder, with
 * title rows only at the first position. A bottom dialog can replace the date and other filter
 * fields and then calls cleadata.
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

import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.entity.OnlineMeterEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParerString
import com.github.jdsjlzx.recyclerview.LRecyclerView

import java.io.ByteArrayInputStream
import java.io.IOException

import javax.xml.parsers.SAXParserFactory

import okhttp3.Call

public  class OnlineMeterDetailActivity : BaseTableActivity<MeterDetailEntity>() {

    companion object {
        val FILTER_REQUESTCODE: Int = 100001
        val USER_TYPE: String = "USER_TYPE"
    }

    /**
     * Used to parse the dataJsonList part of every response; meterJsonList is parsed with a fresh
     * JsonParserList instead.
     */
    var mJsonParserList: JsonParserList = JsonParserList()

    override fun OnItemClickListenerCall(index: Int) {
    }

    /**
     * Sends one page request; rowNum carries mCurrentPage, and the date range comes from mSData
     * and mEData, which the filter dialog can overwrite.
     */
    override fun requestData() {
        // Turned off again in both onFailure and onUiTread.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing=true
        val params = HashMap<String, String>()
        params.put("userId", mUserId)
        params.put("meterId", mMeterId)
        params.put("startDate", mSData)
        params.put("endDate", mEData)
        params.put("rowNum", mCurrentPage.toString())
        val dataTime = TimeUtil.getTime2()
        params.put("dataTime", dataTime)
        // Joins the five request values with no separators in the order userId, meterId,
        // startDate, endDate, page; for userId "u1", meterId "m7" and page 2 the string starts
        // "u1m7" and ends "2", with both dates between. With dataTime and the user key from
        // CnmApplication it yields dataMac, so it is built from the same values placed in params
        // above.
        val userCode= mUserId+mMeterId+mSData+mEData+mCurrentPage
        val dataMac = JNITest.getMacByAppKey(userCode,dataTime,CnmApplication.application!!.getuserKey())
        params.put("dataMac", dataMac)
        // Both lists start empty, so a response missing either JSON tag still leaves a usable list
        // for the addAll in onTread.
        var meterList: List<MeterDetailEntity>? = ArrayList()
        mResultData = ArrayList()
        OkHttpUtils.request(this, WebContant.DATA_WSDL,WebContant.selectCurDataByDetailListForApp, params, object : RequestCallback {
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing=false
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(0)
            }

            // Displays whatever mResultData holds at this point; onTread is the only place in this
            // class that fills it from the response.
            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing=false
                val lRecyclerView = findViewById<LRecyclerView>(R.id.recycler_view);
                // The count reported to the list is the current size of mResultData.
                lRecyclerView!!.refreshComplete(mResultData!!.size)
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                // Replaces, rather than appends to, the adapter's contents on each response.
                if (mResultData!= null) {
                    mRecylerAdapter!!.clear();
                    mRecylerAdapter!!.addMoreItem(mResultData!!);
                    mRecylerAdapter!!.notifyDataSetChanged();
                }
                // An item count of exactly one is treated as having no data rows: the empty-state
                // layout is shown together with a toast.
                if (mRecylerAdapter!!.getItemCount()==1) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@OnlineMeterDetailActivity, "暂无数据");
                }else{
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility=View.GONE
                }
            }
            // Builds mResultData as the meterJsonList entries followed by the dataJsonList
            // entries, then reads totalRows from the XML wrapper.
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<meterJsonList>")) {
                    // Takes the text between the tags: for
                    // "...<meterJsonList>[X]</meterJsonList>..." the result is "[X]".
                    val xmlresult = responseStr.substring(responseStr.lastIndexOf("<meterJsonList>")+"<meterJsonList>".length, responseStr.indexOf("</meterJsonList>"))
                    mResultData =JsonParserList().Realtimetitle(xmlresult)
                }
                if (responseStr.contains("<dataJsonList>")) {
                    val xmlresult = responseStr.substring(responseStr.lastIndexOf("<dataJsonList>")+"<dataJsonList>".length, responseStr.indexOf("</dataJsonList>"))
                     meterList=mJsonParserList.Realtime(xmlresult)
                }
                (mResultData!! as MutableList).addAll(meterList!!)
                val parser = SAXParserFactory.newInstance().newSAXParser()
                // Looks for a totalRows element inside the element named after the method plus
                // "Response"; mTotalRows changes only when that value is non-empty.
                val server = XmlParerString("totalRows", WebContant.selectCurDataByDetailListForApp + "Response")
                parser.parse(ByteArrayInputStream(responseStr.toByteArray()), server)
                if (server!!.mResultStr != null && server!!.mResultStr != "") {
                    mTotalRows = server!!.mResultStr.toInt()
                }
            }
        })
    }
    /**
     * The adapter is set before super.onCreate so the field is already non-null while the base
     * onCreate runs. The "CODE" intent extra supplies the meter id that requestData sends.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mRecylerAdapter= OnlineMeterAdapter(this)
        super.onCreate(savedInstanceState)
        setTitleName("在线监控详情")
        dissmss()
        mMeterId=intent.getStringExtra("CODE")
        // Column headers, in display order.
        addFiled("时间")
        addFiled("采集仪")
        addFiled("计量点")
        addFiled("标况累积量")
        requestData()
    }


   /**
    * Builds the filter dialog. Its callback copies each value the dialog returns into the matching
    * filter field, leaves fields whose key is absent unchanged, and then calls cleadata.
    */
   private fun createdialog() {
        val Dialog=  BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist[BottomDialogView.STARDAY] != null) {
                    mSData = mlist[BottomDialogView.STARDAY]!!
                }
                if (mlist[BottomDialogView.STARTTIME] != null) {
                    mSTime = mlist[BottomDialogView.STARTTIME]!!
                }
                if (mlist[BottomDialogView.ENDDAY] != null) {
                    mEData = mlist[BottomDialogView.ENDDAY]!!
                }
                if (mlist[BottomDialogView.ENDTIME] != null) {
                    mETime = mlist[BottomDialogView.ENDTIME]!!
                }

                if (mlist[BottomDialogView.AREA_NAME] != null) {
                    mAreaName = mlist[BottomDialogView.AREA_NAME].toString()
                }
                if (mlist[BottomDialogView.GPRS_NAME] != null) {
                  mGPRSName = mlist[BottomDialogView.GPRS_NAME].toString()
                }
                if (mlist[BottomDialogView.POINT_CODE] != null) {
                    mMeterCode = mlist[BottomDialogView.POINT_CODE].toString()
                }
                if (mlist[BottomDialogView.POINT_NAME] != null) {
                    mMeterName = mlist[BottomDialogView.POINT_NAME].toString()
                }
                if (mlist[BottomDialogView.PRODUCT_FAC] != null) {
                    mCtName = mlist[BottomDialogView.PRODUCT_FAC].toString()
                }
                if (mlist[BottomDialogView.PERSION] != null) {
                    mChief = mlist[BottomDialogView.PERSION].toString()
                }
                cleadata()
            }
        })
        Dialog.setCancelable(true)
        // Only the start and end day get date pickers; each opens showing the current mSData or
        // mEData.
        Dialog.addTimeFiledyymmdd(this,BottomDialogView.STARDAY,mSData, View.OnClickListener { Dialog.initTimePicker(it,BottomDialogView.STARDAY) })
        Dialog.addTimeFiledyymmdd(this,BottomDialogView.ENDDAY,mEData, View.OnClickListener { Dialog.initTimePicker(it,BottomDialogView.ENDDAY) })
        Dialog.show()
    }
    /**
     * Turns each entry of mResultData into a map with twelve string keys, one per copied field,
     * keeping the order of mResultData.
     */
    private fun convertToMap(): ArrayList<Map<String,Any?>> {
        val mapList = ArrayList<Map<String, Any?>>();
        val map = HashMap<String, Any>()
        for (list in mResultData!!) {
            list as OnlineMeterEntity
            val hou: MutableMap<String, Any?> = HashMap<String, Any?>()
            hou.put("mGprsname", list.GPRSName)
            hou.put("btotal", list.BTotal)
            hou.put("metername", list.MeterName)
            hou.put("meterid", list.MeterID)
            hou.put("createdate", list.CreateDate)
            hou.put("alarmcolor", list.AlarmColor)
            hou.put("id", list.ID)
            hou.put("gtotal", list.GTotal)
            hou.put("gflow", list.GFlow)
            hou.put("bflow", list.BFlow)
            hou.put("t", list.T)
            hou.put("pa", list.Pa)
            mapList.add(hou)
        }
        return mapList
    }


    /**
     * Renders MeterDetailEntity items as rows of label/value views that are inflated at bind time.
     */
    class OnlineMeterAdapter(context: Context) : BaseRecylerAdapter<MeterDetailEntity>(context) {
        var context=context;
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = mInflater!!.inflate(R.layout.addl_list_item, parent, false); // 实例化viewholder
            return ViewHolder(view)
        }

        /**
         * Holders are reused, so both containers are emptied first; without that, rows from an
         * earlier item would pile up.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ViewHolder
            val entity = getItem(position) as MeterDetailEntity
            holder!!.item_all2.removeAllViews()
            holder!!.item_title.removeAllViews()
            // Only the first position shows the titlelist rows in item_title.
            if (position==0){
                for(i in 0 until entity!!.titlelist.size){
                    addItem2( holder!!.item_title,entity!!.titlelist[i].Title,entity!!.titlelist[i].Data)
                }
            }
            // Every list entry except the last becomes a row, and the last entry's Data is used as
            // the text color for all of them: with four entries, three rows are drawn, colored by
            // list[3].Data. An empty list gives the range 0 until -1, so nothing is drawn and
            // list[-1] is never read.
            for(i in 0 until entity!!.list.size-1){
                addItem(holder!!.item_all2,entity!!.list[i].Title,entity!!.list[i].Data,entity!!.list[entity!!.list.size-1].Data)
            }
            // An empty Color string keeps the container's existing background.
            if (entity!!.Color!= ""){
                var color= Utils.getTextColor(context,entity!!.Color)
                holder!!.item_all2.setBackgroundColor(color)
            }

        }

        /**
         * Appends one "name:" and value pair to the container, with both texts in the color that
         * Utils.getTextColor derives from color.
         */
        protected fun addItem(item_all1:LinearLayout,name: String, valueStr: String,color: String) {
            val resId = R.layout.base_detail_item_layout
            var itemview = LayoutInflater.from(context).inflate(resId, null, false)
            itemview.findViewById<TextView>(R.id.detail_name_tv).setText(name +":")
            itemview.findViewById<TextView>(R.id.detail_value_tv).setText(valueStr)
            var color1=Utils.getTextColor(context,color)
            itemview.findViewById<TextView>(R.id.detail_name_tv).setTextColor(color1)
            itemview.findViewById<TextView>(R.id.detail_value_tv).setTextColor(color1)
            item_all1!!.addView(itemview)
        }
        /**
         * Same as addItem but with the second layout and no color change; used for the title rows.
         */
        protected fun addItem2(item_all1:LinearLayout,name: String, valueStr: String) {
            val resId = R.layout.base_detail_item_layout2
            var itemview = LayoutInflater.from(context).inflate(resId, null, false)
            itemview.findViewById<TextView>(R.id.detail_name_tv).setText(name +":")
            itemview.findViewById<TextView>(R.id.detail_value_tv).setText(valueStr)
            item_all1!!.addView(itemview)
        }

    }


    /**
     * Expects the item root to be a LinearLayout containing item_all2, item_all1 and item_title;
     * the casts fail for any other layout.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        init {
            var itemView = itemView as LinearLayout
            item_all2 = itemView.findViewById<LinearLayout>(R.id.item_all2) as LinearLayout
            item_all1 = itemView.findViewById<LinearLayout>(R.id.item_all1) as LinearLayout
            item_title = itemView.findViewById<LinearLayout>(R.id.item_title) as LinearLayout
        }
    }

}
