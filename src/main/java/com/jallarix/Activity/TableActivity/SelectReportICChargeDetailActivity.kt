/*
 * Shows paged charge or transaction detail rows for one meter, fetched from a SOAP-style service,
 * and drives invoice requests for those rows. requestData signs the filter values and page, then
 * unpacks two JSON lists and a row total from the XML reply. RemoteAdapter renders each row's
 * title/data pairs and, for the transaction-record URL, adds an invoice status line and button.
 * That button reaches the activity only through the static insert reference: ShowDialog →
 * getinvoiceinfo → DialogInvoiceSelect → Upinvoiceinfo → Openinvoice. Parsing happens in each
 * callback's onTread and views are touched in onUiTread, with results passed between them through
 * mResultData or captured locals.
 */
package com.jallarix.Activity.TableActivity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallarix.Activity.SelectionWebviewActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.dialog.DialogInvoiceSelect
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.entity.SelectReportICChargeEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString
import com.github.jdsjlzx.recyclerview.LRecyclerView

import java.io.ByteArrayInputStream
import java.io.IOException

import javax.xml.parsers.SAXParserFactory

import okhttp3.Call

import org.jetbrains.anko.textColor
import org.json.JSONObject

/**
 * Built on BaseTableActivity<MeterDetailEntity>, which holds the filter fields, paging counters,
 * mResultData and the adapter slot used throughout this class.
 */
class SelectReportICChargeDetailActivity : BaseTableActivity<MeterDetailEntity>() {

    val REQUEST_FILTER_CODE = 10000
    private val ROW_STR = "20"
    /**
     * Service method name taken from the launching Intent's URL_KEY; it selects the title, the
     * reply element name parsed for totalRows, and whether rows get invoice controls.
     */
    var mUrlString = ""
    var mDetailUrlString = ""
    var mSumType = ""
    var mSelectReportICChargeList: List<SelectReportICChargeEntity> = ArrayList()

    /**
     * The adapter and mIsHasPage are assigned before super.onCreate so they are in place when the
     * base setup runs; insert is published only after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mUrlString = intent.getStringExtra(URL_KEY)
        mRecylerAdapter = RemoteAdapter(this, mUrlString)
        mIsHasPage = true
        super.onCreate(savedInstanceState)
        insert = this
        // The meter id arrives under OnlineRecordActivity.CODE and is part of every requestData
        // signature.
        mMeterId = intent.getStringExtra(OnlineRecordActivity.CODE)
        dissmss()
        // Only the exact selectAppReportICChargeDetailListForApp URL gets the first title; any
        // other URL gets the second.
        if (mUrlString == WebContant.selectAppReportICChargeDetailListForApp) {
            setTitleName("交易记录详情")
        } else {
            setTitleName("收费明细详情")
        }
        addRightButton("筛选"
        ) { createdialog() }
        setListener()
        requestData()
    }

    /**
     * insert is cleared only if it still points at this instance, so a newer instance that already
     * replaced it keeps its reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (insert === this) {
            insert = null
        }
    }

    /**
     * Kept so a previously shown invoice selection dialog can be destroyed before a new one is
     * created in getinvoiceinfo.
     */
    var dialogDoubleBtn: DialogInvoiceSelect? = null
    /**
     * Opens the filter sheet seeded with the current start and end dates. On confirm, each key
     * present with a non-null value overwrites its filter field and absent keys leave the old
     * value, then the collected rows are cleared and cleadata is called.
     */
    private fun createdialog() {
        val dialog = BottomDialogView(this, false, false, mUserId, object :BottomDialogView.PriorityListener{
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist.get(BottomDialogView.STARDAY)!=null) {
                    mSData = mlist.get(BottomDialogView.STARDAY)!!
                }
                if (mlist.get(BottomDialogView.ENDDAY)!=null) {
                    mEData = mlist.get(BottomDialogView.ENDDAY)!!
                }
                if (mlist.get(BottomDialogView.IDCARD)!=null) {
                    mIDcard = mlist.get(BottomDialogView.IDCARD)!!
                }
                if (mlist.get(BottomDialogView.ORG_ID) != null) {
                    mOrgId = mlist.get(BottomDialogView.ORG_ID)!!
                }
                if (mlist.get(BottomDialogView.AREA_ID) != null) {
                    mAreaId = mlist.get(BottomDialogView.AREA_ID)!!
                }
                // The list is cast to MutableList because it is declared as a read-only List;
                // clearing drops the old page data before the reload.
                if(mResultData!=null){
                    (mResultData!! as MutableList).clear()
                }
                cleadata()
            }
        })
        dialog.setCancelable(true)
        // Each date field opens the sheet's own time picker bound to the same key it will report
        // back under.
        dialog.addTimeFiledyymmdd(this, BottomDialogView.STARDAY, mSData, View.OnClickListener { v -> dialog.initTimePicker(v,BottomDialogView.STARDAY)})
        dialog.addTimeFiledyymmdd(this, BottomDialogView.ENDDAY ,mEData ,View.OnClickListener { v -> dialog.initTimePicker(v,BottomDialogView.ENDDAY)})
        dialog.show()
    }

    /**
     * Builds the signed page request. The map carries start/end dates, meter id, page number as
     * rowNum, user id and dataTime; dataMac comes from JNITest.getMacByAppKey over a fixed
     * concatenation, so changing the field order there changes the signature.
     */
    override fun requestData() {
        val map = HashMap<String, String>()
        map.put("startDate", mSData)
        map.put("endDate", mEData)
        map.put("meterId", mMeterId)
        map.put("rowNum", mCurrentPage.toString())

        map.put("userId", mUserId)
        val time2 = TimeUtil.getTime2()
        map.put("dataTime", time2)
        // Concatenation order is meterId, start date, end date, userId, page; for page 3 it ends
        // with the digit 3 after the user id.
        val dataMac = mMeterId + mSData + mEData + mUserId + mCurrentPage.toString()
        val mac = JNITest.getMacByAppKey(dataMac, time2, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        var datalist: List<MeterDetailEntity>? = java.util.ArrayList()
        // Reset here so onTread always has a non-null list to append to, even when the reply lacks
        // <meterJsonList>.
        mResultData = java.util.ArrayList()
        OkHttpUtils.request(this, WebContant.REMOTE_OPERATION_WSDL,
                mUrlString, map, object : RequestCallback {

            override fun onTread(response: String) {
                // The tag text is cut out by hand: "<meterJsonList>" is 15 characters, so if it
                // starts at index 40 the JSON begins at 55 and runs to the start of the closing
                // tag.
                if (response.contains("<meterJsonList>")) {
                    val startIndex = response.lastIndexOf("<meterJsonList>")//字符的起始位置
                    val endIndex = response.indexOf("</meterJsonList>")
                    // Realtimetitle parses this list into the rows that become mResultData; the
                    // data list below is appended after them, so with 1 title entry and 20 data
                    // rows the adapter receives 21 items.
                    val result = response.substring(startIndex + 15, endIndex)
                    mResultData = JsonParserList().Realtimetitle(result)
                }
                // Same cut as above; "<dataJsonList>" is 14 characters, hence the +14.
                if (response.contains("<dataJsonList>")) {
                    val startIndex = response.lastIndexOf("<dataJsonList>")//字符的起始位置
                    val endIndex = response.indexOf("</dataJsonList>")
                    val result = response.substring(startIndex + 14, endIndex)
                    datalist = JsonParserList().Realtime(result)
                }
                (mResultData!! as MutableList).addAll(datalist!!)

                // The row total sits in an element named after the method plus "Response"; for a
                // method X, XmlParerString looks for totalRows inside XResponse.
                val xmlname = mUrlString + "Response"
                // 解析XML
                var mResultStr: String? = null
                //根据参数名称
                val myXMLHandler = XmlParerString("totalRows", xmlname)

                val sp = SAXParserFactory.newInstance().newSAXParser()
                sp.parse(ByteArrayInputStream(response.toByteArray()), myXMLHandler)
                mResultStr = myXMLHandler.mResultStr
                // A missing or empty totalRows leaves mTotalRows at its previous value, which then
                // drives the no-more check in onUiTread.
                if (mResultStr != null && mResultStr != "") {
                    mTotalRows = mResultStr.toInt()
                }
            }

            // Stops the spinner, sets the load-more state to UNABLE, then appends whatever onTread
            // collected to the adapter.
            override fun onUiTread(response: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // An item count of 1 or less is treated as empty: the no-data panel is shown and a
                // toast is raised.
                if (mRecylerAdapter!!.itemCount <= 1) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@SelectReportICChargeDetailActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                }
                // One item is excluded before comparing with the total: with mTotalRows 20 and 21
                // items, 20 >= 20 so further paging is switched off.
                if (mRecylerAdapter!!.itemCount - 1 >= mTotalRows) {
                    findViewById<LRecyclerView>(R.id.recycler_view).setNoMore(true)
                }
            }

            // On transport failure only the spinner is stopped; the adapter and paging state stay
            // as they were.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
            }
        })
    }


    private fun setListener() {

    }

     override fun OnItemClickListenerCall(index: Int) {

    }


    /**
     * Binds the three containers of addl_list_item: item_title gets the title pairs, item_all2
     * gets the data pairs and invoice block; item_all1 is looked up but not filled by this
     * adapter.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2:LinearLayout
        var item_all1:LinearLayout
        var item_title:LinearLayout
        init {
           val ll = itemView as LinearLayout
           item_all2 = ll.findViewById(R.id.item_all2) as LinearLayout
           item_all1 = ll.findViewById(R.id.item_all1) as LinearLayout
           item_title = ll.findViewById(R.id.item_title) as LinearLayout
        }
    }

    /**
     * Renders MeterDetailEntity rows; url decides whether invoice-related fields are pulled out of
     * the display and turned into an invoice block.
     */
    class RemoteAdapter(var context: Context, var url: String) : BaseRecylerAdapter<MeterDetailEntity>(context) {
        /**
         * These fields live on the adapter, not per row, so each keeps the value from the most
         * recently bound row that carried that title until another row overwrites it.
         */
        var ApplyResult = ""
        var ChargeType = ""
        var ID = ""
        var PrintRecordID=""
        var IsApply=""
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = mInflater!!.inflate(R.layout.addl_list_item, parent, false)
            return ViewHolder(view)
        }

        var selected = booleanArrayOf(false, false)
         /**
          * Both containers are emptied first because recycled holders keep views added by an
          * earlier bind; without it rows would stack duplicate pairs.
          */
         override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val holder1 = holder as ViewHolder
            val detailEntity = getItem(position) as MeterDetailEntity
            holder1.item_all2.removeAllViews()
            holder1.item_title.removeAllViews()
            // Only position 0 gets the title list, drawn with the plain layout in addItem2.
            if (position == 0) {
                for (i in 0 until detailEntity.titlelist.size) {
                    addItem2(holder1.item_title, detailEntity.titlelist.get(i).Title!!, detailEntity.titlelist.get(i).Data!!)
                }
            }
            var btname=""
            var errmsg=""
            for (i in 0 until detailEntity.list.size) {
                // TextColor and CustomerID pairs are never shown; CustomerID is still read later
                // through getSelectitem.
                if (!detailEntity.list.get(i).Title!!.equals("TextColor") && !detailEntity.list.get(i).Title!!.equals("CustomerID")) {
                    // For the transaction-record URL, ApplyResult, ChargeType, ID, PrintRecordID
                    // and IsApply are captured instead of displayed; every other title becomes a
                    // coloured pair.
                    if (url == WebContant.selectAppReportICChargeDetailListForApp) {
                        if (detailEntity.list.get(i).Title!!.equals("ApplyResult")) {
                            ApplyResult = detailEntity.list.get(i).Data!!
                            // Maps the status to a message and button label: 0 gives the pending
                            // pair, 10 both approved, 20 rejected with the apply label, and an
                            // empty value gives just the apply label.
                            if (!ApplyResult.equals("") && ApplyResult!=null) {
                                if (ApplyResult.equals("0")) {//  状态 0未审核，10已审核，20未通过
                                    errmsg="未审核"
                                    btname="待审核"
                                } else  if (ApplyResult.equals("10")) {//  状态 0未审核，10已审核，20未通过
                                    errmsg="审核通过"
                                    btname="审核通过"
                                } else  if (ApplyResult.equals("20")) {//  状态 0未审核，10已审核，20未通过
                                    errmsg="审核未通过"
                                    btname="申请开票"
                                }else  if (ApplyResult.equals("30")) {
                                    btname="查看发票"
                                }
                            } else {
                                btname = "申请开票"
                            }
                        } else
                        if (detailEntity.list.get(i).Title!!.equals("ChargeType")) {
                            ChargeType = detailEntity.list.get(i).Data!!
                        } else
                        if (detailEntity.list.get(i).Title!!.equals("ID")) {
                            ID = detailEntity.list.get(i).Data!!
                        } else
                        if (detailEntity.list.get(i).Title!!.equals("PrintRecordID")) {
                            PrintRecordID=detailEntity.list.get(i).Data!!
                        }  else
                        if (detailEntity.list.get(i).Title!!.equals("IsApply")) {
                            IsApply=detailEntity.list.get(i).Data!!
                        } else {
                            addItem(holder1.item_all2, detailEntity.list.get(i).Title!!, detailEntity.list.get(i).Data!!, detailEntity.TextColor)
                        }
                    } else {
                        addItem(holder1.item_all2, detailEntity.list.get(i).Title!!, detailEntity.list.get(i).Data!!, detailEntity.TextColor)
                    }
                }
            }
            // The invoice block is added only for a non-empty row on the transaction-record URL;
            // its ids are read fresh with getSelectitem, while IsApply comes from the adapter
            // field.
            if (detailEntity.list.size!=0 && url == WebContant.selectAppReportICChargeDetailListForApp) {
                addinvoice(holder1.item_all2, errmsg,btname, getSelectitem(detailEntity, "ChargeType"), getSelectitem(detailEntity, "ID"), getSelectitem(detailEntity, "PrintRecordID"), getSelectitem(detailEntity, "CustomerID"),IsApply)
            }

        }
        /**
         * Returns the Data of the first pair whose Title matches exactly, or an empty string when
         * none does.
         */
        fun getSelectitem(list: MeterDetailEntity, title: String): String {
            for (j in 0 until list.list.size) {
                if (list.list.get(j).Title!!.equals(title)) {
                    return list.list.get(j).Data!!
                }
            }
            return ""
        }
        /**
         * Inflates one name/value line and colours both texts with Utils.getTextColor applied to
         * the row's TextColor value.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String, color: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout, null, false)
            val detail_name_tv = view.findViewById(R.id.detail_name_tv) as TextView
            detail_name_tv.text = name + ":"

            val detail_value_tv = view.findViewById(R.id.detail_value_tv) as TextView
            detail_value_tv.text = valueStr
            val parseColor = Utils.getTextColor(context, color)
            detail_name_tv.textColor=parseColor
            detail_value_tv.textColor=parseColor
            item_all1.addView(view)
        }

        /**
         * Same as addItem but with base_detail_item_layout2 and no colouring; used only for the
         * header pairs.
         */
        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout2, null, false)
            val detail_name_tv = view.findViewById(R.id.detail_name_tv) as TextView
            detail_name_tv.text = name + ":"

            val detail_value_tv = view.findViewById(R.id.detail_value_tv) as TextView
            detail_value_tv.text = valueStr
            item_all1.addView(view)
        }

        /**
         * Builds the invoice status line and button. The button is usable only when IsApply is
         * "1"; any other value hides both the message and the button.
         */
        protected fun addinvoice(item_all1: LinearLayout,errmsg: String,btname: String, chargeType: String, ID: String, printRecordID: String, CustomerID: String,IsApply:String) {
            val view = LayoutInflater.from(context).inflate(R.layout.invoice_item, null, false)
            // An empty errmsg leaves tv_errmsg with the layout's own visibility and text.
            if (errmsg.length>0) {
                view.findViewById<TextView>(R.id.tv_errmsg).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_errmsg).text = errmsg
            }
            view.findViewById<Button>(R.id.bt_open_invoice).text = btname

            // With IsApply "1": approved hides the button and extends the message with the
            // waiting-for-invoice text, pending hides the button, and the other labels keep it
            // visible.
            if (IsApply.equals("1") ) {
                if (btname.equals("审核通过")) {
                    view.findViewById<TextView>(R.id.tv_errmsg).text = errmsg+",等待开票"
                    view.findViewById<Button>(R.id.bt_open_invoice).visibility = View.GONE
                } else if (btname.equals("待审核")) {
                    view.findViewById<Button>(R.id.bt_open_invoice).visibility = View.GONE
                }

                // The click is resolved by label: the apply label starts the invoice-info flow and
                // the view-invoice label opens the invoice; both go through the static insert
                // activity.
                view.findViewById<Button>(R.id.bt_open_invoice).setOnClickListener {
                    if (btname.equals("申请开票")) {
                        //申请开票

                        insert!!.ShowDialog(printRecordID, CustomerID, chargeType, ID);
                    } else if (btname.equals("查看发票")) {
                        //查看发票
                        insert!!.Seeinvoice(printRecordID);
                    }
                }
            } else {
                // Rows not marked "1" show no invoice controls at all.
                view.findViewById<Button>(R.id.bt_open_invoice).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_errmsg).visibility = View.GONE
            }
            item_all1.addView(view)
        }

        private fun showAlertDialog(chargeType: String, ID: String, printRecordID: String) {
            val arr_grasslandGreatType = context.getResources().getStringArray(R.array.arr_grasslandGreatType)
            // 1.创建构建者
            val builder = AlertDialog.Builder(context)
            // 2.设置属性
            builder.setTitle("发票类型选择")
            builder.setSingleChoiceItems(arr_grasslandGreatType, 0) { dialog, which ->
                val buyerType = if (arr_grasslandGreatType[which].equals("个人")) "10" else "20"
                insert!!.Openinvoice(ID, chargeType, buyerType);
                dialog.dismiss()
            }

            // 3.通过Builder创建对象
            val dialog = builder.create()
            // 4.显示对象
            dialog.show()
            // 设置外部是否可点击
            dialog.setCanceledOnTouchOutside(true)
        }
    }


    /**
     * Submits the invoice application. dataMac covers userId, recordId, chargeType, the fixed
     * model type and buyerType in that order, matching the map entries.
     */
    fun Openinvoice(recordId: String, chargeType: String, buyerType: String) {
        val map = HashMap<String, String>()
        map.put("userId", mUserId)//
        map.put("recordId", recordId)//
        map.put("chargeType", chargeType)//
        map.put("modelType", "4000")
        map.put("buyerType", buyerType)

        val time2 = TimeUtil.getTime2()
        map.put("dataTime", time2)
        val dataMac = mUserId + recordId + chargeType + "4000" + buyerType;
        val mac = JNITest.getMacByAppKey(dataMac, time2, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        val datalist: List<Any?> = ArrayList()
        mResultData = ArrayList()
        // A captured local carries the parsed result from onTread to onUiTread; it stays "" if the
        // reply has no non-empty InvoiceApplyResult.
        var mResultStr: String? = ""
        OkHttpUtils.request(this, WebContant.WSI_InvoiceAPI,
                WebContant.InvoiceApply, map, object : RequestCallback {
            override fun onTread(response: String) {
                // 解析XML
                val myXMLHandler = XmlParerString("InvoiceApplyResult", "InvoiceApplyResponse")

                val sp = SAXParserFactory.newInstance().newSAXParser()
                sp.parse(ByteArrayInputStream(response.toByteArray()), myXMLHandler)
                val result = myXMLHandler.mResultStr
                if (result != null && result != "") {
                    mResultStr = result
                }
            }

            override fun onUiTread(response: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                // Only "0" counts as success: a message is shown and cleadata is called; any other
                // value gives no message.
                if (mResultStr == "0") {
                    UIHelper.show(this@SelectReportICChargeDetailActivity, "发票申请成功");
                    cleadata()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
            }
        })
    }

    /**
     * Fetches the stored invoice for a print record and opens its image URL in
     * SelectionWebviewActivity; the signature covers userId then printRecordID.
     */
    fun Seeinvoice(printRecordID: String) {
        val map = HashMap<String, String>()
        map.put("userId", mUserId)//
        map.put("printRecordId", printRecordID)
        val time2 = TimeUtil.getTime2()
        map.put("dataTime", time2)
        // Unlike the other calls this replaces the shared mResultData, so after it the field holds
        // invoice entries rather than page rows.
        val dataMac = mUserId + printRecordID;
        val mac = JNITest.getMacByAppKey(dataMac, time2, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        val datalist: List<Any?> = ArrayList()
        mResultData = ArrayList()
        OkHttpUtils.request(this, WebContant.WSI_InvoiceAPI,
                WebContant.CheckInvioce, map, object : RequestCallback {
            override fun onTread(response: String) {
                // "<result>" is 8 characters: a tag at index 10 puts the JSON at 18.
                if (response.contains("<result>")) {
                    val startIndex = response.lastIndexOf("<result>")//字符的起始位置
                    val endIndex = response.indexOf("</result>")
                    val result = response.substring(startIndex + 8, endIndex)
                    mResultData = JsonParserList().invoiceToJson(result)
                }
            }

            override fun onUiTread(response: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                if (mResultData != null) {
                    // Only the first entry is used; an empty list does nothing at all.
                    if (mResultData!!.size != 0) {
                        val intent = Intent(this@SelectReportICChargeDetailActivity, SelectionWebviewActivity::class.java)
                        intent.putExtra("url", mResultData!!.get(0).ImageUrl)        //拿到url   注意键值
                        intent.putExtra("name", "查看发票")
                        // A null or empty ImageUrl is treated as a paper invoice and a message is
                        // shown instead of opening the viewer.
                        if (mResultData!!.get(0).ImageUrl!=null) {
                            if (mResultData!!.get(0).ImageUrl!!.length>0) {
                                if (!mResultData!!.get(0).ImageUrl!!.equals("")) {
                                    startActivity(intent)      //启动
                                } else {
                                    UIHelper.show(this@SelectReportICChargeDetailActivity, "该票据是纸质发票,无法查看!");
                                }
                            } else {
                                UIHelper.show(this@SelectReportICChargeDetailActivity, "该票据是纸质发票,无法查看!");
                            }
                        } else {
                            UIHelper.show(this@SelectReportICChargeDetailActivity, "该票据是纸质发票,无法查看!");
                        }
                    }

                }
            }

            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
            }
        })
    }
    /**
     * Entry point used by the adapter's apply button; it only forwards to getinvoiceinfo.
     */
    fun ShowDialog(printRecordID: String, CustomerID: String, chargeType: String, ID: String) {

        getinvoiceinfo(printRecordID, CustomerID, chargeType, ID);
    }

    /**
     * Loads the customer's invoice details for the selection dialog; the signature covers userId
     * then CustomerID.
     */
    fun getinvoiceinfo(printRecordID: String, CustomerID: String, chargeType: String, ID: String) {
        val map = HashMap<String, String>()
        map.put("userId", mUserId)//
        map.put("customerId", CustomerID)

        val time2 = TimeUtil.getTime2()
        map.put("dataTime", time2)
        val dataMac = mUserId + CustomerID;
        val mac = JNITest.getMacByAppKey(dataMac, time2, CnmApplication.getApplication()!!.getuserKey())
        map.put("dataMac", mac)
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        val datalist: List<Any?> = ArrayList()
        // This local shadows the activity's mResultData, so the dialog data never replaces the
        // page rows.
        var mResultData:List<Any?>? = ArrayList()
        OkHttpUtils.request(this, WebContant.WSI_InvoiceAPI,
                WebContant.GetInvoiceInfo, map, object : RequestCallback {
            override fun onTread(response: String) {
                if (response.contains("<result>")) {
                    val startIndex = response.lastIndexOf("<result>")//字符的起始位置
                    val endIndex = response.indexOf("</result>")
                    val result = response.substring(startIndex + 8, endIndex)
                    mResultData = JsonParserList().getinvoiceToJson(result)
                }
            }

            override fun onUiTread(response: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false

                if (mResultData != null) {

                    // Any earlier dialog is destroyed before the new one replaces the reference.
                    if (dialogDoubleBtn != null) {
                        dialogDoubleBtn!!.destroy();
                    }
                    dialogDoubleBtn = DialogInvoiceSelect(this@SelectReportICChargeDetailActivity,
                            object : DialogInvoiceSelect.DialogClickLisetener {
                                // Only a non-null selection moves on to Upinvoiceinfo with the
                                // same customer, charge type and record id.
                                override fun DialogClick(o: Any?) {
                                    if (o != null) {
                                        Upinvoiceinfo(o, CustomerID, chargeType, ID);
                                    }
                                }
                            }, object : DialogInvoiceSelect.DialogClickLisetener2 {
                        override fun DialogClick2(o: Any?) {

                        }
                    }, "确认订单状态!", mResultData);
                    dialogDoubleBtn!!.show(this@SelectReportICChargeDetailActivity);

                } else {
                    UIHelper.show(this@SelectReportICChargeDetailActivity, "参数获取错误");
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
            }
        })
    }

    /**
     * Saves the chosen invoice details and, on success, submits the application. obj must be a
     * HashMap or the cast fails.
     */
    fun Upinvoiceinfo(obj:Any, CustomerID:String, chargeType: String, ID: String) {
        val requestMap = HashMap<String, String>()
        val mResult = obj as HashMap<*, *>

        requestMap.put("userId", mUserId)//
        val json = JSONObject()

        json.put("BuyerInvoiceInfoID", mResult["BuyerInvoiceInfoID"]);
        json.put("CustomerID", CustomerID);
        // CustomerInvoiceType "20" takes TaxName from the name key; any other value, including a
        // missing one, takes PersonTaxName.
        if ((mResult["CustomerInvoiceType"] as String?).equals("20")) {
            json.put("TaxName", mResult["name"]);
        } else {
            json.put("TaxName", mResult["PersonTaxName"]);
        }
        // org.json's put with a null value removes the key, so map entries that are missing are
        // simply left out of dataJson.
        json.put("TaxNo", mResult["TaxNo"]);
        json.put("Address", mResult["Address"]);
        json.put("Tel", mResult["Tel"]);
        json.put("Mobile", mResult["Mobile"]);
        json.put("BankName", mResult["BankName"]);
        json.put("BankNo", mResult["BankNo"]);
        json.put("OrgID", mResult["OrgID"]);
        json.put("Email", mResult["Email"]);
        json.put("Status", mResult["Status"]);
        json.put("Remarks", mResult["Remarks"]);
        json.put("UserID", mResult["UserID"]);
        json.put("EditDate", mResult["EditDate"]);
        json.put("CustomerInvoiceType", mResult["CustomerInvoiceType"]);
        val jsonstr = json.toString();
        requestMap.put("dataJson", jsonstr)//
        val time2 = TimeUtil.getTime2()
        requestMap.put("dataTime", time2)
        // The signed text is userId followed by the same JSON string sent as dataJson; both come
        // from toString on the unchanged object.
        val dataMac = mUserId + json.toString();
        val mac = JNITest.getMacByAppKey(dataMac, time2, CnmApplication.getApplication()!!.getuserKey())
        requestMap.put("dataMac", mac)
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        val datalist: List<Any?> = ArrayList()
        mResultData = ArrayList()
        // Stays "" when the reply lacks AddOrUpdateInvoiceInfoResult, which then shows the failure
        // message with an empty code.
        var mResultStr = ""
        OkHttpUtils.request(this, WebContant.WSI_InvoiceAPI,
                WebContant.AddOrUpdateInvoiceInfo, requestMap, object : RequestCallback {
            override fun onTread(response: String) {
                // 解析XML
                val myXMLHandler = XmlParerString("AddOrUpdateInvoiceInfoResult", "AddOrUpdateInvoiceInfoResponse")

                val sp = SAXParserFactory.newInstance().newSAXParser()
                sp.parse(ByteArrayInputStream(response.toByteArray()), myXMLHandler)
                if (myXMLHandler.mResultStr != null) {
                    mResultStr = myXMLHandler.mResultStr!!
                }
            }

            override fun onUiTread(response: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                // On "0" the chain continues to Openinvoice, with the stored CustomerInvoiceType
                // used as buyerType; a missing type becomes the text "null".
                if (mResultStr == "0") {
                    Openinvoice(ID, chargeType, mResult["CustomerInvoiceType"].toString());
                } else {
                    UIHelper.show(this@SelectReportICChargeDetailActivity, "申请失败!错误码为" + mResultStr);
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
            }
        })
    }

    companion object {

        /**
         * Intent extra key under which the launcher passes the service method name read in
         * onCreate.
         */
        val URL_KEY = "URL_KEY"
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
        /**
         * Holds the live activity created most recently; RemoteAdapter's invoice actions are routed
         * through it.
         */
        var insert: SelectReportICChargeDetailActivity? = null
    }
}
