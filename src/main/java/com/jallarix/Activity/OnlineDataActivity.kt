/*
 * Fetches readings for one meter from a web service and lists them, one card per row, in a
 * recycler view. onCreate reads the meter id and request URL from the intent. The URL then decides
 * the default date range, the date pattern and the picker flags; it also sets up the columns and
 * the filter and chart buttons, and finally calls requestData. requestData sends signed parameters
 * and parses the XML-wrapped JSON reply into mResultData for the list and mResultData2 for the
 * chart. It then appends the rows to the adapter. The filter dialog rewrites mSData and mEData,
 * and convertToMap passes mResultData2 to the chart screen.
 */
package com.jallarix.Activity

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
import com.jallarix.Activity.TableActivity.OnlineRecordActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.entity.OnlineDataEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParerString
import com.github.jdsjlzx.recyclerview.LRecyclerView
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call

//在线数据
//线上直接采集到的实时数据
class OnlineDataActivity : BaseTableActivity<MeterDetailEntity>() {

    /**
     * Builds the query from the current date range, page and user. Because it is signed, every
     * field that goes into the MAC must match the values sent.
     */
    override fun requestData() {
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(true)
        val params = HashMap<String, String>()
        params.put("meterId", mMeterId)
        val time = this@OnlineDataActivity.mSData
        val time2 = this@OnlineDataActivity.mEData

        params.put("sDate", time)
        params.put("eDate", time2)
        params.put("rowNum", this@OnlineDataActivity.mCurrentPage.toString())
        params.put("userId", mUserId)

        // The same dataTime value goes both into the parameters and into the MAC call, so both
        // must use this one variable.
        val time3 = TimeUtil.getTime2()
        params.put("dataTime", time3)
        //JNITest计算dataMac校验码
        val macStr = time + time2 + mMeterId + this@OnlineDataActivity.mCurrentPage.toString() + mUserId
        // The MAC input joins start date, end date, meter id, page number and user id with no
        // separator, in that order. The user key from the application object is required here, and
        // the call fails with an exception if the application object is null.
        val md5 = JNITest.getMacByAppKey(macStr, params.get("dataTime").toString(), CnmApplication.application!!.getuserKey())
        params.put("dataMac", md5)
        mWSDL = WebContant.DATA_WSDL
        // Two request names are served from the meter endpoint, and all others from the data
        // endpoint; the choice is kept in mWSDL so the chart screen can reuse it.
        if (mRequestUrl.equals(WebContant.selectByMeterid) || mRequestUrl.equals(WebContant.selectDataDetailByMeteridForApp)) {
            mWSDL = WebContant.METER_WSDL
        }

        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(true)

        // Both result lists are replaced on every request. datalist starts empty so the later
        // addAll still works when the reply has no dataJsonList block.
        var datalist: List<MeterDetailEntity>? = ArrayList<MeterDetailEntity>()
        mResultData = ArrayList<MeterDetailEntity>()
        mResultData2 = ArrayList<MeterDetailEntity>()
        OkHttpUtils.request(this, mWSDL, mRequestUrl, params, object : RequestCallback {
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<meterJsonList>")) {
                    // 15 is the length of "<meterJsonList>", so the substring is the JSON between
                    // the last opening tag and the first closing tag.
                    val submetername = responseStr.substring(responseStr.lastIndexOf("<meterJsonList>") + 15, responseStr.indexOf("</meterJsonList>"))
                    //解析成一个表格具体实实体类里面包含里多个实时数据实体类 表示一个集合
                    mResultData = JsonParserList().Realtimetitle(submetername)
                }

                if (responseStr.contains("<dataJsonList>")) {
                    // 14 is the length of "<dataJsonList>". The rows parsed here go to the list,
                    // while Realtime2 gives the rows kept for the chart.
                    val submetername = responseStr.substring(responseStr.lastIndexOf("<dataJsonList>") + 14, responseStr.indexOf("</dataJsonList>"))
                    datalist = mJsonParserList.Realtime(submetername)
                    //在线数据标记的
                    (mResultData2 as MutableList<MeterDetailEntity>).addAll(mJsonParserList.Realtime2(submetername))
                }

                (mResultData as MutableList<MeterDetailEntity>).addAll(datalist!!)
                // totalRows is read with a SAX handler keyed on the element name and the "<request
                // name>Response" wrapper. The total is only overwritten when a non-empty value is
                // found, and a non-numeric value throws.
                val xmlParerString = XmlParerString("totalRows", this@OnlineDataActivity.mRequestUrl + "Response")
                val factory = SAXParserFactory.newInstance()
                val parser = factory.newSAXParser()
                parser.parse(ByteArrayInputStream(responseStr.toByteArray()), xmlParerString)
                if (xmlParerString.mResultStr != null && xmlParerString.mResultStr != "") {
                    this@OnlineDataActivity.mTotalRows = xmlParerString.mResultStr.toInt()
                }
            }

            // Stops both refresh indicators, reporting the fetched row count to the list, and
            // switches off the adapter's load-more status before appending rows.
            override fun onUiTread(responseStr: String) {
                this@OnlineDataActivity.findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                this@OnlineDataActivity.findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(mResultData!!.size)
                this@OnlineDataActivity.mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)

                if (this@OnlineDataActivity.mResultData != null) {
                    this@OnlineDataActivity.setunvisable()
                    this@OnlineDataActivity.dissmss()
                    // addMoreItem appends rather than replaces, so the adapter keeps any rows it
                    // already holds.
                    this@OnlineDataActivity.mRecylerAdapter!!.addMoreItem(this@OnlineDataActivity.mResultData!!)
                    this@OnlineDataActivity.mRecylerAdapter!!.notifyDataSetChanged()
                }

                // An item count of one or fewer is treated as no data: a toast is shown and the
                // empty-state layout appears.
                if (this@OnlineDataActivity.mRecylerAdapter!!.getItemCount() <= 1) {
                    Utils.showToast(this@OnlineDataActivity, "暂无数据")
                    this@OnlineDataActivity.findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                    this@OnlineDataActivity.mRecylerAdapter!!.notifyDataSetChanged()
                } else {
                    this@OnlineDataActivity.findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.GONE)
                }
            }

            // On a network error the indicators stop with a count of 0. The empty-state view is
            // shown only when the adapter has one item or fewer, so rows already listed stay
            // visible.
            override fun onFailure(call: Call, e: IOException) {
                this@OnlineDataActivity.findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                this@OnlineDataActivity.findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(0)
                if (this@OnlineDataActivity.mRecylerAdapter!!.getItemCount() <= 1) {
                    this@OnlineDataActivity.findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                }
            }
        })

    }

    var mOnlineList: List<OnlineDataEntity>? = null

    var mSMDate = "-01-01"
    var mEMDate = "-12-31"
    var mJsonParserList = JsonParserList()
    /**
     * Name of the web request, taken from the intent; it selects the endpoint, the date range, the
     * columns and whether the chart button exists.
     */
    var mRequestUrl = ""
    var mRequestDetailUrl = ""
    var mSimpleDateFormatStr = ""
    /**
     * Date and time patterns for the current mode; both stay empty for the modes that keep the
     * defaults.
     */
    var mSimpleTimeFormatStr = ""
    /**
     * Cleared for day, month and year modes.
     */
    var mIsShowTime = true
    /**
     * Six flags passed to the time picker and the chart screen. All are on by default, and the
     * day, month and year modes keep only the first three, two and one on.
     */
    var byteArray = booleanArrayOf(true, true, true, true, true, true)
    var mWSDL = ""

    /**
     * The adapter is created from the intent's user type before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        userType = intent.getStringExtra(OnlineRecordDetailActivity.USER_TYPE)
        mRecylerAdapter = OnlineDataAdapter(this, userType)

        super.onCreate(savedInstanceState)
        // Any exception while reading the extras or setting the title is printed, and startup
        // continues with whatever values were set so far.
        try {
            mMeterId = intent.getStringExtra(OnlineRecordDetailActivity.CODE)
            mRequestUrl = intent.getStringExtra(OnlineRecordActivity.URL_DATA_KEY)
            mMeterName = intent.getStringExtra(OnlineDataActivity.METER_NAME)
            findViewById<TextView>(R.id.tv_title).setText(mMeterName)
            mRequestDetailUrl = intent.getStringExtra(OnlineRecordActivity.URL_DETAIL_KEY)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        this.dissmss()

        val calender = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        mSTime = "23:59"
        mETime = "00:00"
        // For the plain meter-data requests the layout is made visible. selectByMeterid then hides
        // it again, so it ends up hidden.
        if (mRequestUrl == WebContant.selectDataByMeterid || mRequestUrl == WebContant.selectByMeterid || mRequestUrl == WebContant.selectDataListByMeterIdForApp || mRequestUrl == WebContant.SelectDataByMeteridForApp || mRequestUrl == WebContant.selectDataDetailByMeteridForApp) {
            this@OnlineDataActivity.setvisable()
            if (mRequestUrl == WebContant.selectByMeterid) {
                this@OnlineDataActivity.setunvisable()
            }
        } else if (mRequestUrl == WebContant.selectUseHourByMeterid || mRequestUrl == WebContant.SelectUseHourByDetaiListForApp) {
            //按小时查询时沿用默认的格式和时间范围
        } else if (mRequestUrl == WebContant.selectUseDayByMeterid || mRequestUrl == WebContant.SelectUseDayByDetaiListForApp) {
            // Day mode runs from today back 30 days, both formatted as yyyy-MM-dd. Field 5 is
            // Calendar.DATE.
            mSimpleDateFormatStr = "yyyy-MM-dd"
            mSimpleTimeFormatStr = ""
            mIsShowTime = false
            mEData = sdf.format(calender.getTime()).toString()
            calender.add(5, -30)
            mSData = sdf.format(calender.getTime()).toString()
            byteArray = booleanArrayOf(true, true, true, false, false, false)
        } else if (mRequestUrl == WebContant.selectUseMonthByMeterid || mRequestUrl == WebContant.SelectUseMonthByDetaiListForApp) {
            // Month mode formats both ends as yyyy-MM, with the start taken 365 days before today.
            mSimpleDateFormatStr = "yyyy-MM"
            mSimpleTimeFormatStr = ""
            mIsShowTime = false
            val format = SimpleDateFormat(mSimpleDateFormatStr)
            mEData = format.format(calender.getTime()).toString()
            calender.add(5, -365)
            mSData = format.format(calender.getTime()).toString()
            byteArray = booleanArrayOf(true, true, false, false, false, false)
        } else if (mRequestUrl == WebContant.selectUseYearByMeterid || mRequestUrl == WebContant.SelectUseYearByDetaiListForApp) {
            // Year mode ends at the current year and always starts at "2000", whatever the
            // calendar shift just before.
            mSimpleDateFormatStr = "yyyy"
            mSimpleTimeFormatStr = ""
            mIsShowTime = false
            mEData = SimpleDateFormat(mSimpleDateFormatStr).format(calender.getTime()).toString()
            calender.add(1, -1)
            mSData = "2000"
            byteArray = booleanArrayOf(true, false, false, false, false, false)
        }

        this.addFiled("时间")

        // selectByMeterid shows frequency and coefficient columns; every other request shows the
        // standard-condition total and usage columns.
        if (mRequestUrl == WebContant.selectByMeterid) {
            this.addFiled("频率")
            this.addFiled("系数")
        } else {
            this.addFiled("标况累积量")
            this.addFiled("标况用气量")
        }

        this.addImageView("筛选", View.OnClickListener {
            createdialog()
        })

        if (mRequestUrl != WebContant.selectByMeterid) {
            // The chart button exists for every request except selectByMeterid, and it refuses to
            // open when the list has one item or fewer.
            this.addImageView("线图", View.OnClickListener {
                if (mRecylerAdapter!!.getItemCount() <= 1) {
                    Utils.showToast(this@OnlineDataActivity, "当前无数据,无法进入线图模式")
                } else {
                    val intent = Intent(this, BarLineChartActivity::class.java)
                    // Rows travel to the chart screen as a serializable list of maps, along with
                    // the endpoint, request, flags, row total and date range it needs to request
                    // more.
                    intent.putExtra("DATA", convertToMap() as Serializable)
                    intent.putExtra("mWSDL", mWSDL)
                    intent.putExtra("mRequestUrl", mRequestUrl)
                    intent.putExtra("byteArray", byteArray)
                    intent.putExtra("mTotalRows", mTotalRows.toString())
                    intent.putExtra("mMeterId", mMeterId)
                    intent.putExtra("mSData", mSData)
                    intent.putExtra("mEData", mEData)
                    // A NAME extra on the incoming intent is forwarded as "1"; its value is not
                    // copied.
                    if (this.intent.getStringExtra(NAME) != null) {
                        intent.putExtra(NAME, "1")
                    }
                    startActivity(intent)
                }
            })
        }

        requestData()
    }


    /**
     * Opens the bottom filter dialog with start and end date fields whose pickers use the same
     * byteArray flags as the current mode.
     */
    private fun createdialog() {

        val dialog = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist.get(BottomDialogView.STARDAY) != null) {
                    val time = this@OnlineDataActivity.mSData
                    this@OnlineDataActivity.mSData = mlist.get(BottomDialogView.STARDAY).toString()
                    // The picked value is cut to the length of the current value, so the range
                    // keeps the mode's pattern. For example, a yyyy-MM start of 7 characters keeps
                    // only the first 7 characters of a full picked date. The picked value must
                    // therefore be at least that long.
                    this@OnlineDataActivity.mSData = this@OnlineDataActivity.mSData.substring(0, time.length)
                }
                if (mlist.get(BottomDialogView.ENDDAY) != null) {
                    val time2 = this@OnlineDataActivity.mEData
                    this@OnlineDataActivity.mEData = mlist.get(BottomDialogView.ENDDAY).toString()
                    this@OnlineDataActivity.mEData = this@OnlineDataActivity.mEData.substring(0, time2.length)
                }
                // cleadata runs only after both bounds have been updated.
                this@OnlineDataActivity.cleadata()
            }
        })

        dialog.addTimeFiledyymmdd(this, BottomDialogView.STARDAY, mSData, View.OnClickListener {
            dialog.initTimePicker(it, BottomDialogView.STARDAY, byteArray)
        })

        dialog.addTimeFiledyymmdd(this, BottomDialogView.ENDDAY, mEData, View.OnClickListener {
            dialog.initTimePicker(it, BottomDialogView.ENDDAY, byteArray)
        })

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * 要转换成map来传递
     * 才能携带到线图界面去画图
     */
    private fun convertToMap(): ArrayList<Map<String, Any>> {
        var list = ArrayList<Map<String, Any>>()
        var map = HashMap<String, Any>()
        mResultData2!!.forEach {
            var template = HashMap<String, Any>()

            template.put("mGprsname", it.mGprsname.replace(",", ""))
            template.put("btotal", it.btotal.replace(",", ""))
            template.put("metername", it.metername.replace(",", ""))
            template.put("meterid", it.meterid.replace(",", ""))
            template.put("createdate", it.createdate.replace(",", ""))
            template.put("alarmcolor", it.alarmcolor.replace(",", ""))
            template.put("id", it.id.replace(",", ""))
            template.put("gtotal", it.gtotal.replace(",", ""))
            template.put("gflow", it.gflow.replace(",", ""))
            template.put("bflow", it.bflow.replace(",", ""))
            template.put("t", it.t.replace(",", ""))
            template.put("pa", it.pa.replace(",", ""))
            if (it.titlelist.size == 0)
                list.add(template)
        }

        return list
    }

    override fun OnItemClickListenerCall(index: Int) {
    }


    /**
     * Builds each card by inflating one label-value view per field of the row.
     */
    class OnlineDataAdapter(var context: Context, var usertype: String) : BaseRecylerAdapter<MeterDetailEntity>(context) {

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = mInflater!!.inflate(R.layout.addl_list_item, parent, false)
            return ViewHolder2(view)
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val model = getItem(position) as MeterDetailEntity
            val viewHolder = holder as ViewHolder2

            // Holders are recycled, so both containers are cleared before they are filled again.
            viewHolder!!.item_all2.removeAllViews() //记住要加这个 要不然会出现重复数据
            viewHolder!!.item_title.removeAllViews() //记住要加这个 要不然会出现重复数据

            // Title entries are drawn only on the first card. Every card then lists its fields,
            // leaving out the "TextColor" entry, whose colour is applied to both label and value
            // instead.
            if (position == 0) {
                for (i in 0..model.titlelist.size - 1) {
                    addItem2(viewHolder.item_title, model.titlelist[i].Title, model.titlelist[i].Data)
                }
            }
            for (i in 0..model.list.size - 1) {
                if (!model.list[i].Title.equals("TextColor")) {
                    addItem(viewHolder.item_all2, model.list[i].Title, model.list[i].Data, model.TextColor)
                }
            }
        }

        /**
         * Adds one label-value row, coloured by the row's TextColor through Utils.getTextColor.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String, color: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).setText(name + ":")
            view.findViewById<TextView>(R.id.detail_value_tv).setText(valueStr)
            val textColor = Utils.getTextColor(context, color)

            view.findViewById<TextView>(R.id.detail_name_tv).setTextColor(textColor)
            view.findViewById<TextView>(R.id.detail_value_tv).setTextColor(textColor)

            item_all1.addView(view);
        }
        /**
         * Same layout pattern as addItem but with the title layout and no colouring.
         */
        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout2, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).setText(name + ":")
            view.findViewById<TextView>(R.id.detail_value_tv).setText(valueStr)

            item_all1.addView(view);
        }
    }


    /**
     * Holds the three containers of addl_list_item; the root view must be a LinearLayout or the
     * cast throws.
     */
    class ViewHolder2 : RecyclerView.ViewHolder {
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        constructor(itemView: View?) : super(itemView!!) {
            val itemLayout = itemView as LinearLayout
            item_all2 = itemLayout.findViewById(R.id.item_all2)
            item_all1 = itemLayout.findViewById(R.id.item_all1)
            item_title = itemLayout.findViewById(R.id.item_title)
        }
    }

    /**
     * Holds the time, total and flow text views of a row whose root must be a LinearLayout.
     */
    class ViewHolder : RecyclerView.ViewHolder {

        var timeTv: TextView
        var bTotalTv: TextView
        var bFlow: TextView

        constructor(itemView: View?) : super(itemView!!) {
            val itemLayout = itemView as LinearLayout
            timeTv = itemLayout.findViewById(R.id.filed_tv)
            bTotalTv = itemLayout.findViewById(R.id.monitor_tv)
            bFlow = itemLayout.findViewById(R.id.point_tv)
        }
    }

    companion object {
        val REQUEST_FILTER_CODE = 100001
        /**
         * Intent extra key for the meter name shown as the screen title.
         */
        val METER_NAME = "GPRS_NAME"
        /**
         * Intent extra key whose presence is forwarded to the chart screen.
         */
        val NAME = "NAME123123"

        val METER_ID = "METER_ID"
    }
}
