/*
 * Shows a paged list of card-control records for one meter, fetched from a web-service method
 * whose name arrives in the launching intent. onCreate installs the adapter, reads the method name
 * and meter code, and calls requestData, which signs the query with a MAC and sends it. The worker
 * callback splits the reply into a title entity and data rows, stores them in mResultData and the
 * row total in mTotalRows, and the UI callback then hands mResultData to the adapter. The filter
 * button opens a bottom dialog whose choices overwrite the inherited filter fields before cleadata
 * is called. The adapter draws the title entity's cells only on row 0, and each entity's
 * name/value pairs on every row.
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

import org.jetbrains.anko.textColor

class CardcontrolRecordDetailActivity : BaseTableActivity<MeterDetailEntity>() {


    var mNowMeterList: List<NowMeterEntity>? = null
    /**
     * Parser kept for the data rows; the title block is parsed with a fresh JsonParserList
     * instance instead.
     */
    var mJsonParserList: JsonParserList = JsonParserList()
    /**
     * Web-service method name taken from the intent; it selects the MAC field order, names the
     * SOAP response element that holds totalRows, and decides how picked dates are stored.
     */
    var mUrl: String = ""
    var requestUrl: String = ""

    /**
     * 初始化嵌套适配器
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the adapter is already set while the base class's
        // onCreate runs.
        mRecylerAdapter = OnlineMeterAdapter(this@CardcontrolRecordDetailActivity)
        super.onCreate(savedInstanceState)
        mUrl = intent.getStringExtra(URL_KEY)
        mMeterId = intent.getStringExtra("CODE")
        setTitleName("卡控记录详情")
        dissmss()
        addRightButton("筛选", View.OnClickListener {
            createdialog()
        })
        requestData()
    }

    /**
     * Sends one page request built from the inherited filter fields; results come back through the
     * callback below, not as a return value.
     */
    override fun requestData() {
        val p = HashMap<String, String>()
        p.put("userId", mUserId)
        p.put("meterId", mMeterId)
        p.put("startDate", mSData)
        p.put("endDate", mEData)
        p.put("rowNum", mCurrentPage.toString())
        // The same timestamp string is sent as dataTime and fed into the MAC, so both sides sign
        // the same value.
        p.put("dataTime", TimeUtil.getTime2())

        val a: String
        // The two report endpoints sign the fields in a different order: with userId u, meterId m,
        // dates s and e and page 1, these sign "mseu1" while every other method signs "umse1".
        if (mUrl == WebContant.selectReportAlarmDayListForApp || mUrl == WebContant.selectReportInStateListForApp) {
            a = JNITest.getMacByAppKey(
                mMeterId + mSData + mEData + mUserId
                        + mCurrentPage, p.get("dataTime")!!, CnmApplication.getApplication()!!.getuserKey()
            )
        } else {
            a = JNITest.getMacByAppKey(
                mUserId + mMeterId + mSData + mEData
                        + mCurrentPage, p.get("dataTime")!!, CnmApplication.getApplication()!!.getuserKey()
            )
        }

        // The MAC is added last because it is computed from values already placed in the map.
        p.put("dataMac", a)
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(true)
        val resultData2: List<MeterDetailEntity> = ArrayList<MeterDetailEntity>()
        // Captured by the callback; if the reply has no dataJsonList block it stays this empty
        // list, so the addAll after it adds nothing.
        var r: List<MeterDetailEntity>? = ArrayList<MeterDetailEntity>()
        // Reset before sending so a failed or empty reply leaves no rows from an earlier request.
        mResultData=ArrayList<MeterDetailEntity>()
        OkHttpUtils.request(this, WebContant.DATA_WSDL, mUrl, p, object : RequestCallback {
            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                // Reports how many entities this request produced; mResultData includes the title
                // entity when one was parsed.
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(mResultData!!.size)
                if (mResultTitleData != null && mResultTitleData!!.list.size != 0) {
                    for (i in 0 until mResultTitleData!!.list.size) {
                    }
                }
                // Marks load-more as unavailable after each reply; new rows are appended with
                // addMoreItem rather than replacing the list.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // Zero or one item counts as empty, so a reply that yields only the title entity
                // still shows the no-data view and toast.
                if (mRecylerAdapter!!.getItemCount() == 1 || mRecylerAdapter!!.getItemCount() == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                    Utils.showToast(this@CardcontrolRecordDetailActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.GONE)
                }
            }

            // On a network failure only the spinner and empty view are updated; existing adapter
            // rows stay as they are.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(0)
                if (mRecylerAdapter!!.getItemCount() == 1 || mRecylerAdapter!!.getItemCount() == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).setVisibility(View.VISIBLE)
                }
            }
            // Parses the raw reply and fills mResultData and mTotalRows; the UI changes are left
            // to onUiTread.
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<meterJsonList>")) {
                    // Takes text from the end of the last opening tag to the first closing tag:
                    // for "ab<meterJsonList>X</meterJsonList>" the start is 2+15=17 and the end is
                    // 18, giving "X".
                    val r1Str = responseStr.substring(
                        responseStr.lastIndexOf("<meterJsonList>") + "<meterJsonList>".length,
                        responseStr.indexOf("</meterJsonList>")
                    )
                    // the title entity becomes the first row of the result list
                    mResultData = JsonParserList().Realtimetitle(r1Str)
                }

                if (responseStr.contains("<dataJsonList>")) {
                    val rStr = responseStr.substring(
                        responseStr.lastIndexOf("<dataJsonList>") + "<dataJsonList>".length,
                        responseStr.indexOf("</dataJsonList>")
                    )
                    // Data rows are appended after the title entity, so the title always sits at
                    // position 0.
                    r = mJsonParserList.Realtime(rStr)
                }

                (mResultData!! as MutableList).addAll(r!!)
                // Collects the text of the totalRows element inside the element named after the
                // method plus "Response".
                var xmlparser = XmlParerString("totalRows", mUrl + "Response")
                val factory = SAXParserFactory.newInstance()
                //创建SAX解析器
                val saxParser = factory.newSAXParser()
                //开始解析
                saxParser.parse(ByteArrayInputStream(responseStr.toByteArray()), xmlparser)

                // An empty or missing totalRows leaves mTotalRows unchanged.
                if (xmlparser.mResultStr != null && xmlparser.mResultStr != "") {
                    mTotalRows = xmlparser.mResultStr.toInt()
                }
            }
        })
    }

    /**
     * Holds the three row containers; only item_all2 and item_title are filled by the adapter.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        init {
            item_all2 = (itemView as LinearLayout).findViewById(R.id.item_all2)
            item_all1 = itemView.findViewById(R.id.item_all1)
            item_title = itemView.findViewById(R.id.item_title)

        }
    }

    /**
     * 初始化适配器
     *
     */
    class OnlineMeterAdapter(var context: Context) : BaseRecylerAdapter<MeterDetailEntity>(context) {
        /**
         * Every row, the title row included, uses the same layout; binding decides what goes in
         * it.
         */
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = mInflater!!.inflate(R.layout.addl_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var holder1 = holder as ViewHolder
            val meterDetailEntity = getItem(position) as MeterDetailEntity
            // Holders are recycled, so both containers are emptied first; without this, cells from
            // an earlier bind would pile up.
            holder1.item_all2.removeAllViews()
            holder1.item_title.removeAllViews()
            // Only the first position shows the title cells; item_title stays empty on every other
            // row because it was cleared above.
            if (position == 0) {
                for (i in 0 until meterDetailEntity.titlelist.size) {
                    addItem2(
                        holder1.item_title,
                        meterDetailEntity.titlelist.get(i).Title,
                        meterDetailEntity.titlelist.get(i).Data
                    )
                }
            }


            for (i in 0 until meterDetailEntity.list.size) {
                // The entry titled "TextColor" is not drawn as a cell; the entity's TextColor
                // field colours every other cell of the row.
                if (!meterDetailEntity.list.get(i).Title.equals("TextColor")) {
                    addItem(
                        holder1.item_all2, meterDetailEntity.list.get(i).Title,
                        meterDetailEntity.list.get(i).Data, meterDetailEntity.TextColor
                    )
                }

            }


        }
        /**
         * 向item_all里添加小的单元
         */
        protected fun addItem(
            item_all1: LinearLayout,
            name: String,
            valueStr: String
        ) {
            // Inflated with no parent and attached afterwards by addView, so the cell's own layout
            // params are not applied against the container.
            val view: View = LayoutInflater.from(context).inflate(
                R.layout.base_detail_item_layout, null,
                false
            )
            (view.findViewById(R.id.detail_name_tv) as TextView).text = "$name:"
            (view.findViewById(R.id.detail_value_tv) as TextView).text = valueStr
            item_all1.addView(view)
        }

        /**
         * 向item_all里添加小的单元
         */
        protected fun addItem2(
            item_all1: LinearLayout,
            name: String,
            valueStr: String
        ) {
            // Same as addItem except for the layout, which is used for the title cells.
            val view: View = LayoutInflater.from(context).inflate(
                R.layout.base_detail_item_layout2, null,
                false
            )
            (view.findViewById(R.id.detail_name_tv) as TextView).text = "$name:"
            (view.findViewById(R.id.detail_value_tv) as TextView).text = valueStr
            item_all1.addView(view)
        }

        /**
         * 向item_all里添加小的单元
         */
        protected fun addItem(
            item_all1: LinearLayout,
            name: String,
            valueStr: String,
            color: String
        ) {
            val view: View = LayoutInflater.from(context).inflate(
                R.layout.base_detail_item_layout, null,
                false
            )
            // The colour string is resolved once and applied to both the name and value text.
            val textColor = Utils.getTextColor(context, color)
            (view.findViewById(R.id.detail_name_tv) as TextView).text = "$name:"
            (view.findViewById(R.id.detail_value_tv) as TextView).text = valueStr
            (view.findViewById<TextView>(R.id.detail_name_tv)).textColor = textColor
            (view.findViewById<TextView>(R.id.detail_value_tv)).textColor = textColor
            item_all1.addView(view)
        }
    }


    /**
     * Builds the filter dialog; its listener runs when the user confirms and copies each non-null
     * choice into the inherited filter fields.
     */
    private fun createdialog() {
        val builderd = BottomDialogView(this@CardcontrolRecordDetailActivity, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist[BottomDialogView.AREA_NAME] != null) {
                    mAreaName = mlist[BottomDialogView.AREA_NAME]!!
                }
                if (mlist[BottomDialogView.GPRS_NAME] != null) {
                    mGPRSName = mlist[BottomDialogView.GPRS_NAME]!!
                }
                if (mlist[BottomDialogView.ID_CARD] != null) {
                    mIDcard = mlist[BottomDialogView.ID_CARD]!!
                }
                if (mlist[BottomDialogView.POINT_NAME] != null) {
                    mMeterName = mlist[BottomDialogView.POINT_NAME]!!
                }
                if (mlist[BottomDialogView.POINT_CODE] != null) {
                    mMeterCode = mlist[BottomDialogView.POINT_CODE]!!
                }

                // Current rows are cleared before the new filter values are stored.
                if (mResultData != null) {
                    (mResultData!! as MutableList).clear()
                }
                if (mlist[BottomDialogView.STARDAY] != null) {
                    if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                        mSData = mlist[BottomDialogView.STARDAY]!!
                    } else {
                        // For methods other than selectMeterParamDetailListForApp, the picked date
                        // is cut to the length of the previous value: if the old start date had 7
                        // characters and the picker returns 10, only the first 7 are kept.
                        val length = mSData.length
                        mSData = mlist[BottomDialogView.STARDAY]!!
                        mSData = mSData.substring(0, length)
                    }

                }
                if (mlist[BottomDialogView.ENDDAY] != null) {
                    if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                        mEData = mlist[BottomDialogView.ENDDAY]!!
                    } else {
                        val length = mEData.length
                        mEData = mlist[BottomDialogView.ENDDAY]!!
                        mEData = mEData.substring(0, length)
                    }

                }
                // Called once, after all filter fields have been updated.
                cleadata()
            }
        })
        builderd.setCancelable(true)
        createtime(builderd)
        builderd.show()
    }

    private fun createtime(builderd: BottomDialogView) {
        // Six flags with only the first three set, passed to the time picker for every method
        // except selectMeterParamDetailListForApp.
        val show = booleanArrayOf(true, true, true, false, false, false)
        builderd.addTimeFiledyymmdd(
            this@CardcontrolRecordDetailActivity,
            BottomDialogView.STARDAY,
            mSData,
            View.OnClickListener {
                // selectMeterParamDetailListForApp uses the picker's default call without the
                // flags, matching the full-length date stored for that method in createdialog.
                if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                    builderd.initTimePicker(
                        it,
                        BottomDialogView.STARDAY
                    )
                } else {
                    builderd.initTimePicker(
                        it,
                        BottomDialogView.STARDAY,
                        show
                    )
                }
            })

        builderd
            .addTimeFiledyymmdd(
                this@CardcontrolRecordDetailActivity,
                BottomDialogView.ENDDAY,
                mEData,
                View.OnClickListener {
                    if (mUrl == WebContant.selectMeterParamDetailListForApp) {
                        builderd.initTimePicker(
                            it,
                            BottomDialogView.ENDDAY
                        )
                    } else {
                        builderd.initTimePicker(
                            it,
                            BottomDialogView.ENDDAY,
                            show
                        )
                    }
                })
    }

    override fun OnItemClickListenerCall(index: Int) {
    }

    companion object {

        val USER_TYPE = "USER_TYPE"
        /**
         * Intent extra key for the web-service method name that onCreate reads into mUrl.
         */
        val URL_KEY = "URL_KEY"
        val URL_DATA_KEY = "URL_DATA_KEY"
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
    }
}
