/*
 * Loads and lists the detail rows of one meter for a date range, as this screen's part of a shared
 * table activity. requestData signs its request parameters with a MAC and posts them to the
 * operation named in mUrl. It then pulls two JSON arrays and a total row count out of the XML
 * reply off the UI path. The UI callback feeds the parsed list to OnlineMeterAdapter and switches
 * the empty-state view. The adapter draws header fields only for the first entry and labelled
 * value rows for every entry.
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
import com.jallarix.entity.NowMeterEntity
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

/**
 * Fields such as mUserId, mMeterId, mSData, mEData, mCurrentPage, mResultData, mTotalRows and
 * mRecylerAdapter are inherited from BaseTableActivity, and this class fills them.
 */
class CardcontrolDetailActivity : BaseTableActivity<MeterDetailEntity>() {
    var mNowMeterList: List<NowMeterEntity>? = null
    /**
     * This parser turns the dataJsonList rows into entities; the meterJsonList part gets a new
     * parser each time.
     */
    var mJsonParserList = JsonParserList()
    /**
     * Operation name taken from the intent; it chooses the MAC field order, the reply element
     * searched for totalRows, and how picked dates are trimmed.
     */
    var mUrl = ""
    var requestUrl = ""

    /**
     * Only URL_KEY is read in this class; the meter id comes from the literal "CODE" extra.
     */
    companion object {
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
        val URL_DATA_KEY = "URL_DATA_KEY"
        val URL_KEY = "URL_KEY"
        val USER_TYPE = "USER_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter is created before super.onCreate runs, so any base setup that reads
        // mRecylerAdapter already sees this one.
        mRecylerAdapter = OnlineMeterAdapter(this)

        super.onCreate(savedInstanceState)

        // URL_KEY must be present, because mUrl is non-null and a missing extra fails on this
        // assignment.
        mUrl = intent.getStringExtra(URL_KEY)
        mMeterId = intent.getStringExtra("CODE")

        setTitleName("卡控信息详情")
        dissmss()
        requestData()
    }

    /**
     * Builds the signed parameter map, shows the refresh spinner and sends one request; parsing
     * happens in onTread and view changes in onUiTread.
     */
    override fun requestData() {
        val params = HashMap<String, String>()
        params.put("userId", mUserId);
        params.put("meterId", mMeterId)//id
        params.put("startDate", mSData)
        params.put("endDate", mEData)
        params.put("rowNum", mCurrentPage.toString())
        // The same timestamp is sent as dataTime and is also an input to the MAC.
        val time2 = TimeUtil.getTime2()
        params.put("dataTime", time2);

        // Field order in the signed string depends on the operation: with userId "u1", meterId
        // "m9", dates "A"/"B" and page 1, these two operations sign "m9ABu11", while the others
        // sign "u1m9AB1".
        if (mUrl.equals(WebContant.selectReportAlarmDayListForApp) || mUrl.equals(WebContant.selectReportInStateListForApp)) {
            var s = mMeterId + mSData + mEData + mUserId + mCurrentPage
            // The MAC uses the joined string, the timestamp and the application's user key; the
            // application instance must exist here, or the !! throws.
            val mac = JNITest.getMacByAppKey(s, params.get("dataTime").toString(), CnmApplication.getApplication()!!.getuserKey())
            params.put("dataMac", mac)
        } else {
            var s = mUserId + mMeterId + mSData + mEData + mCurrentPage;
            val mac = JNITest.getMacByAppKey(s, params.get("dataTime").toString(), CnmApplication.getApplication()!!.getuserKey())
            params.put("dataMac", mac)
        }


        var swiperefreshlayout: SwipeRefreshLayout? = findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout
        swiperefreshlayout!!.isRefreshing = true
        var list: ArrayList<MeterDetailEntity> = java.util.ArrayList();
        // This starts empty, so when the reply has no dataJsonList, the addAll below adds nothing.
        var datalist: List<MeterDetailEntity> = ArrayList()
        // Each request starts from a fresh list; the meterJsonList entries then come before the
        // data rows, which is why the adapter draws titlelist only at position 0.
        mResultData = java.util.ArrayList();
        OkHttpUtils.request(this, WebContant.DATA_WSDL, mUrl, params, object : RequestCallback {
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<meterJsonList>")) {
                    // The text between the last opening tag and the first closing tag is taken, so
                    // "<meterJsonList>[x]</meterJsonList>" yields "[x]".
                    var resultMapJson = responseStr.substring(responseStr.lastIndexOf("<meterJsonList>") + "<meterJsonList>".length, responseStr!!.indexOf("</meterJsonList>"));
                    mResultData = JsonParserList().Realtimetitle(resultMapJson)
                }
                if (responseStr.contains("<dataJsonList>")) {
                    var resultMapJson = responseStr.substring(responseStr.lastIndexOf("<dataJsonList>") + "<dataJsonList>".length, responseStr!!.indexOf("</dataJsonList>"));
                    datalist = mJsonParserList!!.Realtime(resultMapJson)
                }
                (mResultData!! as MutableList).addAll(datalist)
                // The totalRows handler is given the reply element name, e.g. operation "Q" gives
                // "QResponse"; a null or empty result leaves mTotalRows as it was, and non-numeric
                // text makes parseInt throw.
                var s = mUrl + "Response";
                var xmlpaserFEnergy = XmlParerString("totalRows", s)
                var sax = SAXParserFactory.newInstance()

                var parser = sax.newSAXParser()
                parser.parse(ByteArrayInputStream(responseStr.toByteArray()), xmlpaserFEnergy)
                if (xmlpaserFEnergy.mResultStr != null && !xmlpaserFEnergy.mResultStr.equals("")) {
                    mTotalRows = Integer.parseInt(xmlpaserFEnergy.mResultStr)
                }

            }

            override fun onUiTread(responseStr: String) {
                // Stops the spinner and reports this page's entry count to the recycler view.
                swiperefreshlayout!!.isRefreshing = false
                val mRecyclerView = findViewById<View>(R.id.recycler_view) as LRecyclerView
                mRecyclerView!!.refreshComplete(mResultData!!.size);

                if (mResultTitleData != null) {
                    if (mResultTitleData!!.list.size == 0) {
                    } else {
                        for (i in 0 until mResultTitleData!!.list.size) {
                        }
                    }
                }
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE);
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!);
                    mRecylerAdapter!!.notifyDataSetChanged()
                }

                // When the adapter holds no items, the no-data panel shows with a toast; otherwise
                // the panel is hidden.
                if (mRecylerAdapter!!.itemCount == 0) {
                    val nodata = findViewById<View>(R.id.rl_nodata) as RelativeLayout
                    nodata!!.setVisibility(View.VISIBLE);
                    Utils.showToast(this@CardcontrolDetailActivity, "暂无数据")
                } else {
                    val nodata = findViewById<View>(R.id.rl_nodata) as RelativeLayout
                    nodata!!.setVisibility(View.GONE);
                }
            }

            // On a network failure only the spinner and the recycler refresh state are reset; the
            // adapter and the no-data panel keep their state.
            override fun onFailure(call: Call, e: IOException) {
                swiperefreshlayout!!.isRefreshing = false
                val mRecyclerView = findViewById<View>(R.id.recycler_view) as LRecyclerView
                mRecyclerView.refreshComplete(0)
            }
        })
    }

    /**
     * Builds the bottom filter dialog; its callback copies only the keys that are present into the
     * filter fields, empties the current results and calls cleadata last, so cleadata runs with
     * the new values.
     */
    private fun createdialog() {
        val dialogView: BottomDialogView = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist!!.get(BottomDialogView.AREA_NAME) != null) {
                    mAreaName = mlist!!.get(BottomDialogView.AREA_NAME)!!
                }
                if (mlist!!.get(BottomDialogView.GPRS_NAME) != null) {
                    mGPRSName = mlist!!.get(BottomDialogView.GPRS_NAME)!!
                }
                if (mlist!!.get(BottomDialogView.ID_CARD) != null) {
                    mIDcard = mlist!!.get(BottomDialogView.ID_CARD)!!
                }
                if (mlist!!.get(BottomDialogView.POINT_NAME) != null) {
                    mMeterName = mlist!!.get(BottomDialogView.POINT_NAME)!!
                }
                if (mlist!!.get(BottomDialogView.POINT_CODE) != null) {
                    mMeterCode = mlist!!.get(BottomDialogView.POINT_CODE)!!
                }
                if (mResultData != null) {
                    (mResultData!! as MutableList).clear()
                }
                if (mlist!!.get(BottomDialogView.STARDAY) != null) {
                    // This operation keeps the picked dates whole.
                    if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                        mSData = mlist!!.get(BottomDialogView.STARDAY)!!
                    } else {
                        // Other operations cut the picked value to the old length: if the old
                        // start was 7 characters and the picker returns 10, only the first 7 are
                        // kept, so the stored format does not change.
                        val length = mSData.length
                        mSData = mlist!!.get(BottomDialogView.STARDAY)!!
                        mSData = mSData.substring(0, length)
                    }
                }
                if (mlist!!.get(BottomDialogView.ENDDAY) != null) {
                    if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                        mEData = mlist!!.get(BottomDialogView.ENDDAY)!!
                    } else {
                        val length = mEData.length
                        mEData = mlist!!.get(BottomDialogView.ENDDAY)!!
                        mEData = mEData.substring(0, length)
                    }
                }
                cleadata()
            }
        });
        dialogView.setCancelable(true);
        createtime(dialogView)
        dialogView.show();
    }

    /**
     * Adds start and end date fields that both open a picker; selectMeterParamDetailListForApp
     * uses the default picker, and the other operations pass the shared six-flag array.
     */
    private fun createtime(dialog: BottomDialogView) {
        val byteArray = booleanArrayOf(true, true, true, false, false, false)
        dialog.addTimeFiledyymmdd(this, BottomDialogView.STARDAY, mSData, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                    dialog.initTimePicker(v, BottomDialogView.STARDAY)
                } else {
                    dialog.initTimePicker(v, BottomDialogView.STARDAY, byteArray)
                }
            }
        })
        dialog.addTimeFiledyymmdd(this, BottomDialogView.ENDDAY, mEData, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                    dialog.initTimePicker(v, BottomDialogView.ENDDAY)
                } else {
                    dialog.initTimePicker(v, BottomDialogView.ENDDAY, byteArray)
                }
            }
        })
    }

    /**
     * The item view must be a LinearLayout that contains the item_all2, item_all1 and item_title
     * children, or the casts in init throw.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        init {
            item_all2 = (itemView as LinearLayout).findViewById(R.id.item_all2) as LinearLayout
            item_all1 = itemView.findViewById(R.id.item_all1) as LinearLayout
            item_title = itemView.findViewById(R.id.item_title) as LinearLayout

        }

    }

    class OnlineMeterAdapter(context: Context) : BaseRecylerAdapter<MeterDetailEntity>(context) {
        var context: Context

        init {
            this.context = context;
        }

        /**
         * The parent is passed for layout parameters with attachToRoot false, because RecyclerView
         * attaches the view itself.
         */
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view = mInflater!!.inflate(R.layout.addl_list_item, parent, false);
            return ViewHolder(view);
        }


        /**
         * Both containers are emptied first because holders are reused, and rows left from an
         * earlier position would otherwise pile up.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as ViewHolder
            var entity: MeterDetailEntity? = getItem(position) as MeterDetailEntity
            itemHolder.item_all2.removeAllViews()
            itemHolder.item_title.removeAllViews()

            if (position == 0) {
                for (i in 0 until entity!!.titlelist.size) {
                    addItem2(itemHolder.item_title, entity!!.titlelist.get(i).Title, entity!!.titlelist.get(i).Data)
                }
            }
            // "TextColor" entries are style markers, not displayable rows
            for (i in 0 until entity!!.list.size) {
                // Rows titled exactly "TextColor" are skipped, so an entry with 5 rows, one of
                // them TextColor, shows 4.
                if (!entity!!.list.get(i).Title.equals("TextColor")) {
                    addItem(itemHolder.item_all2, entity!!.list.get(i).Title, entity!!.list.get(i).Data)
                }
            }

        }

        /**
         * Adds a "name:" and value row built from base_detail_item_layout to the given container.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String) {
            val item = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout, null, false)
            val nameTv = item.findViewById<View>(R.id.detail_name_tv) as TextView
            nameTv.text = name + ":"
            val valueTv = item.findViewById<View>(R.id.detail_value_tv) as TextView
            valueTv.text = valueStr
            item_all1.addView(item)
        }

        /**
         * Same as addItem but uses base_detail_item_layout2; it is used only for the header fields
         * at position 0.
         */
        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val item = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout2, null, false)
            val nameTv = item.findViewById<View>(R.id.detail_name_tv) as TextView
            nameTv!!.text = name + ":"
            val valueTv = item.findViewById<View>(R.id.detail_value_tv) as TextView
            valueTv!!.text = valueStr
            item_all1.addView(item)
        }

    }

    /**
     * Tapping a row does nothing in this screen.
     */
    override fun OnItemClickListenerCall(index: Int) {

    }
}
