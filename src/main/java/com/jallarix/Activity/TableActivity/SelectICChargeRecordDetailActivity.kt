/*
 * Shows a paged detail report for one meter, fetched from a web service whose XML response embeds
 * JSON lists, in a recycler list. onCreate installs RemoteAdapter, reads the operation name and
 * meter code from the intent, and calls requestData. The filter button opens a bottom dialog,
 * writes the chosen dates and meter name into the shared base-class fields, and then calls
 * cleadata. requestData signs its query with a MAC built from the user key, parses the response
 * into mResultData and mTotalRows, and hands those rows to the adapter in onUiTread. The adapter
 * draws a header block only for the first row.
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
import com.jallarix.entity.SelectICChargeRecordEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParerString
import com.github.jdsjlzx.recyclerview.LRecyclerView
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call
import org.jetbrains.anko.textColor

class SelectICChargeRecordDetailActivity : BaseTableActivity<MeterDetailEntity>() {
    companion object {
        /**
         * Intent extra key for the web-service operation name, which is also used to build the
         * "<name>Response" element that totalRows is read from.
         */
        val URL_KEY = "URL_KEY"
        val USER_TYPE = "USER_TYPE"
    }
    val REQUEST_FILTER_CODE = 10000

    private val ROW_STR = "20"
    /**
     * Filled from URL_KEY in onCreate and passed to OkHttpUtils.request as the operation.
     */
    var mUrlString: String = ""
    var mDetailUrlString: String = ""

    var mSumType: String = ""
    var mSelectICChargeRecordList: List<SelectICChargeRecordEntity> = ArrayList()
    var SelectICCharge = SelectICChargeRecordEntity()
    var OnlineDataList: List<MeterDetailEntity> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so they already hold these values while the base class's
        // onCreate runs.
        mRecylerAdapter = RemoteAdapter(this)
        mIsHasPage = true
        super.onCreate(savedInstanceState)
        // If the extra is absent, assigning the null platform value to this non-null String fails
        // at runtime.
        mUrlString = intent.getStringExtra(URL_KEY)
        setTitleName("收费明细报表详情")
        mDataType = "1"
        dissmss()
        val mSerialNum = intent.getStringExtra("CODE");
        // The CODE extra becomes mMeterId, which requestData both sends and mixes into the MAC.
        mMeterId = mSerialNum
        addRightButton("筛选", View.OnClickListener {

            createdialog()

        })
        setListener()
        requestData()//请求进入页面列表数据
    }

    private fun createdialog() {
        // Each field is copied back only when the dialog returned it, so a missing key keeps the
        // previous start, end or meter name; cleadata runs after every update.
        val view = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist[BottomDialogView.STARDAY] != null) {
                    mSData = mlist[BottomDialogView.STARDAY]!!
                }
                if (mlist[BottomDialogView.ENDDAY] != null) {
                    mEData = mlist[BottomDialogView.ENDDAY]!!
                }
                if (mlist["计量点名称"] != null) {
                    mMeterName = mlist["计量点名称"].toString()
                }
                cleadata()
            }
        })
        createtime(view);
        view.setCancelable(true)
        view.show()

    }

    /**
     * 创建选择时间的控件
     */
    private fun createtime(view: BottomDialogView) {
        // Each picker starts from the current mSData or mEData and is tagged with the STARDAY or
        // ENDDAY key that refreshPriorityUI later reads back.
        view.addTimeFiledyymmdd(this@SelectICChargeRecordDetailActivity, BottomDialogView.STARDAY, mSData, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                view.initTimePicker(p0, BottomDialogView.STARDAY)
            }

        })
        view.addTimeFiledyymmdd(this@SelectICChargeRecordDetailActivity, BottomDialogView.ENDDAY, mEData, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                view.initTimePicker(p0, BottomDialogView.ENDDAY)
            }

        })
    }


    /**
     * Builds the query from the current filter fields and page, signs it, and appends the parsed
     * rows to the adapter through the callbacks below.
     */
    override fun requestData() {
        val mParams = HashMap<String, String>()

        mParams["startDate"] = mSData
        mParams["endDate"] = mEData
        mParams["meterId"] = mMeterId
        mParams["userId"] = mUserId
        // rowNum is sent the current page number, mCurrentPage.
        mParams["rowNum"] = mCurrentPage.toString()
        val date = TimeUtil.getTime2()
        mParams["dataTime"] = date
        // The MAC input is userId, meterId, start, end and page concatenated in that order, so ids
        // "u1" and "m9", dates "A" and "B", and page 2 give "u1m9AB2"; reordering or dropping a
        // field changes the MAC.
        var mDataMac: String = mUserId + mMeterId + mSData + mEData + mCurrentPage
        // The same timestamp goes into both dataTime and the MAC, so they must not be computed
        // separately.
        mDataMac = JNITest.getMacByAppKey(mDataMac, date, CnmApplication.getApplication()!!.getuserKey())
        mParams["dataMac"] = mDataMac
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(true)
        // A fresh list for each request means onUiTread hands the adapter only this page's rows.
        mResultData = ArrayList()
        var dataList: List<MeterDetailEntity> = ArrayList()
        OkHttpUtils.request(this@SelectICChargeRecordDetailActivity, WebContant.REMOTE_OPERATION_WSDL, mUrlString, mParams, object : RequestCallback {

            // meterJsonList yields header entities through Realtimetitle, and dataJsonList yields
            // data rows through Realtime; the data rows are appended after the headers, so a
            // header entity sits first.
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<meterJsonList>")) {
                    // Takes the text from the last opening tag to the first closing tag, so
                    // "<meterJsonList>[x]</meterJsonList>" yields "[x]".
                    val result = responseStr.substring(responseStr.lastIndexOf("<meterJsonList>") + "<meterJsonList>".length, responseStr.indexOf("</meterJsonList>"))

                    mResultData = JsonParserList().Realtimetitle(result)
                }
                if (responseStr.contains("<dataJsonList>")) {
                    val result = responseStr.substring(responseStr.lastIndexOf("<dataJsonList>") + "<dataJsonList>".length, responseStr.indexOf("</dataJsonList>"))
                    dataList = JsonParserList().Realtime(result)
                }
                (mResultData!! as MutableList).addAll(dataList)
                val tile: String = mUrlString + "Response"
                // The SAX handler is given "totalRows" and the operation's Response element name,
                // so operation "getX" is searched under "getXResponse".
                val xmlStr: XmlParerString = com.jallarix.webutil.XmlParerString("totalRows", tile)

                val mSaxParser = SAXParserFactory.newInstance().newSAXParser()

                mSaxParser.parse(ByteArrayInputStream(responseStr.toByteArray()), xmlStr)
                // mTotalRows is overwritten only when a non-empty value was found; a non-numeric
                // value makes toInt throw.
                if (xmlStr.mResultStr != null && xmlStr.mResultStr != "") {
                    mTotalRows = xmlStr.mResultStr.toInt()
                }
            }


            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                // Reports how many rows this request loaded so the list can end its refresh.
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(mResultData!!.size)
                OnlineDataList.size
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }

                // An item count of one or less is treated as no data, which shows the placeholder
                // and a toast.
                if (mRecylerAdapter!!.getItemCount() <= 1) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                    Utils.showToast(this@SelectICChargeRecordDetailActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.GONE)
                }
            }

            // On network failure, refreshing stops with zero rows, and the placeholder appears
            // only if the list already looks empty; no toast is shown.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(0)
                if (mRecylerAdapter!!.getItemCount() <= 1) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                }
            }
        })

    }


    /**
     * Each row's containers are cleared before they are filled, because recycled holders still
     * carry child views from an earlier position.
     */
    class RemoteAdapter constructor(var context: Context) : BaseRecylerAdapter<MeterDetailEntity>(context) {

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = mInflater!!.inflate(R.layout.addl_list_item, parent, false);
            return ViewHolder(view)
        }


        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ViewHolder
            val data: MeterDetailEntity = getItem(position) as MeterDetailEntity


            holder.item_all2.removeAllViews()
            holder.item_title.removeAllViews()
            // Only position 0 gets name/value header pairs from titlelist; every other position
            // leaves item_title empty.
            if (position == 0) {
                for (i: Int in 0..data.titlelist.size - 1) {
                    addTitle(holder.item_title, data.titlelist[i].Title, data.titlelist[i].Data)
                }
            }
            for (i: Int in 0..data.list.size - 1) {
                // Entries titled TextColor are not drawn; the row's colour comes from
                // data.TextColor and tints every name and value in the row.
                if (data.list[i].Title != "TextColor") {
                    addItem3(holder.item_all2, data.list[i].Title, data.list[i].Data, data.TextColor)
                }
            }
        }


        /**
         * Inflating with a null parent drops the XML root's layout parameters, so the
         * LinearLayout's defaults apply once the view is added.
         */
        protected fun addTitle(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout2, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).setText(name)
            view.findViewById<TextView>(R.id.detail_value_tv).setText(valueStr)
            item_all1.addView(view)
        }

        /**
         * Like addTitle but with the plain detail layout, colouring both texts with the colour
         * Utils.getTextColor resolves from the color string.
         */
        protected fun addItem3(item_all1: LinearLayout, name: String, valueStr: String, color: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout, null, false)
            val detail_name_tv: TextView = view.findViewById<View>(R.id.detail_name_tv) as TextView
            detail_name_tv.setText(name)
            val detail_value_tv: TextView = view.findViewById<View>(R.id.detail_value_tv) as TextView
            detail_value_tv.setText(valueStr)
            val textColor = Utils.getTextColor(context, color)
            detail_name_tv.textColor = textColor
            detail_value_tv.textColor = textColor
            item_all1.addView(view)
        }

    }


    private fun setListener() {
    }

    /**
     * Tapping a row does nothing on this screen.
     */
    override fun OnItemClickListenerCall(position: Int) {
    }

    /**
     * The item view is cast to LinearLayout, so the root of addl_list_item must be one, and the
     * three containers are looked up once per holder.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        init {
            val ll = itemView as LinearLayout
            item_all2 = ll.findViewById(R.id.item_all2)
            item_all1 = ll.findViewById(R.id.item_all1)
            item_title = ll.findViewById(R.id.item_title)
        }
    }
}
