/*
 * Shows the alarm log entries for one meter as a paged, filterable list. requestData sends the
 * date range, meter id, user id, page number and a timestamp, signed with a MAC, through
 * OkHttpUtils. It cuts two JSON blocks out of the XML reply, parses them into MeterDetailEntity
 * rows with title entries first, and reads totalRows with SAX. onUiTread then appends the rows to
 * RemoteAdapter, which renders each entity as label/value lines. The filter button opens
 * BottomDialogView; the chosen values are copied into the shared date and name fields before
 * cleadata() runs.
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
import com.jallarix.entity.AlarmRecordEntity
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.XmlParerString
import com.github.jdsjlzx.recyclerview.LRecyclerView

import java.io.IOException

import javax.xml.parsers.SAXParserFactory

import okhttp3.Call

class AlarmRecordDetailActivity : BaseTableActivity<MeterDetailEntity>() {

    var mJsonParserList = JsonParserList()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so mRecylerAdapter is already non-null while the base
        // onCreate runs.
        mRecylerAdapter = RemoteAdapter(this@AlarmRecordDetailActivity)
        super.onCreate(savedInstanceState)
        mUserType = intent.getStringExtra(USER_TYPE)
        mMeterId = intent.getStringExtra("CODE")
        setTitleName("报警日志详情")
        dissmss()
        addRightButton("筛选"
                , View.OnClickListener { createdialog() })

        // The first page loads right away, using whatever date range the fields already hold.
        requestData()

    }

    companion object {
        /**
         * Intent extra key read into mUserType in onCreate.
         */
        var USER_TYPE = "user_type"
    }

    var mMeterDataList: MutableList<MeterDetailEntity> = ArrayList()
    var mMeterDetail = AlarmRecordEntity()
    var mAlarmrecordlist: MutableList<AlarmRecordEntity> = ArrayList()
    var mUrl = ""


    /**
     * Builds the signed parameter map and sends one page request. The callback parses the reply
     * into mResultData and mTotalRows and then updates the list and its empty-state view.
     */
    override fun requestData() {
        var parmars = HashMap<String, String>()
        parmars.put("startDate", mSData)
        parmars.put("endDate", mEData)
        parmars.put("meterId", mMeterId)
        parmars.put("userId", mUserId)
        // rowNum carries the page number, not a row count.
        parmars.put("rowNum", mCurrentPage.toString())
        val dataTime = TimeUtil.getTime2()
        parmars.put("dataTime", dataTime)
        // The MAC input joins the values with no separators in a fixed order: userId "7", meterId
        // "12", start "a", end "b" and page 3 give "712ab3".
        val mac_temp = mUserId + mMeterId + mSData + mEData + mCurrentPage.toString()
        // The MAC covers the same dataTime sent in the map, plus the user key.
        val mac = JNITest.getMacByAppKey(mac_temp, dataTime, CnmApplication.getApplication()!!.getuserKey())
        parmars.put("dataMac", mac)
        // The spinner is turned off again in both onUiTread and onFailure.
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        // Reset for each request, so a reply with no meterJsonList still produces a list, holding
        // only data rows.
        mResultData = java.util.ArrayList<MeterDetailEntity>()
        // Starts empty, so the addAll below adds nothing when the reply has no dataJsonList.
        var data: List<MeterDetailEntity>? = java.util.ArrayList<MeterDetailEntity>()
        OkHttpUtils.request(this@AlarmRecordDetailActivity, WebContant.DATA_WSDL, WebContant.selectAlarmInfoListByUserIDForApp, parmars, object : RequestCallback {
            override fun onTread(responseStr: String) {
                if (responseStr.contains("<meterJsonList>")) {
                    // Skips past the opening tag: if "<meterJsonList>" starts at index 10, start
                    // is 10 + 15 = 25.
                    var start = responseStr.lastIndexOf("<meterJsonList>") + "<meterJsonList>".length
                    var end = responseStr.indexOf("</meterJsonList>")
                    var json = responseStr.substring(start, end)
                    // The title entities parsed here lead the list; the data rows are appended
                    // after them.
                    mResultData = JsonParserList().Realtimetitle(json)
                }
                if (responseStr.contains("<dataJsonList>")) {
                    // The opening tag is 14 characters, so the JSON begins 14 past where the tag
                    // starts.
                    var start = responseStr.lastIndexOf("<dataJsonList>") + "<dataJsonList>".length
                    var end = responseStr.indexOf("</dataJsonList>")
                    var dataJson = responseStr.substring(start, end)
                    data = mJsonParserList.Realtime(dataJson)
                }
                (mResultData!! as MutableList).addAll(data!!)
                var xmlTopName = WebContant.selectAlarmInfoListByUserIDForApp + "Response"
                // Extracts the totalRows text inside the element named after the method plus
                // "Response".
                var xmlParer = XmlParerString("totalRows", xmlTopName)
                var factory = SAXParserFactory.newInstance()
                var parser = factory.newSAXParser()
                // Parses the whole reply a second time, as bytes, for the SAX handler.
                parser.parse(responseStr.byteInputStream(), xmlParer)
                if (xmlParer.mResultStr != null && xmlParer.mResultStr != "") {
                    // Updated only when the value is non-empty; a non-numeric value makes toInt
                    // throw.
                    mTotalRows = xmlParer.mResultStr.toInt()
                }
            }

            // Stops the spinner and reports the new row count to LRecyclerView. It sets the
            // adapter status to UNABLE, appends the page and shows the no-data view when the
            // adapter holds one item or none.
            override fun onUiTread(responseStr: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(mResultData!!.size)
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                if (mRecylerAdapter!!.itemCount <= 1) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@AlarmRecordDetailActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                }
            }

            // Reports zero new rows. The no-data view appears only when the adapter holds one item
            // or none, so rows from earlier pages stay visible.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(0)
                if (mRecylerAdapter!!.itemCount <= 1) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                }
            }

        })
    }


    /**
     * Only the start and end date fields are added to the dialog. The callback still copies any
     * other key the dialog returns, such as the time, name or alarm-info values.
     */
    private fun createdialog() {
        var dialog = BottomDialogView(this@AlarmRecordDetailActivity, false, false, mUserId, object : BottomDialogView.PriorityListener {
            override fun refreshPriorityUI(mlist: Map<String, String>) {
                if (mlist.get(BottomDialogView.STARDAY) != null)
                    mSData = mlist.get(BottomDialogView.STARDAY)!!
                if (mlist.get(BottomDialogView.STARTTIME) != null)
                    mSTime = mlist.get(BottomDialogView.STARTTIME)!!
                if (mlist.get(BottomDialogView.ENDDAY) != null)
                    mEData = mlist.get(BottomDialogView.ENDDAY)!!
                if (mlist.get(BottomDialogView.ENDTIME) != null)
                    mETime = mlist.get(BottomDialogView.ENDTIME)!!
                if (mlist.get(BottomDialogView.GPRS_NAME) != null)
                    // toString is called only after the null check, so an absent key leaves the
                    // old value in place.
                    mGPRSName = mlist.get(BottomDialogView.GPRS_NAME).toString()
                if (mlist.get(BottomDialogView.POINT_NAME) != null)
                    mMeterName = mlist.get(BottomDialogView.POINT_NAME).toString()
                if (mlist.get(BottomDialogView.AREA_NAME) != null)
                    mAreaName = mlist.get(BottomDialogView.AREA_NAME).toString()
                if (mlist.get(BottomDialogView.ALARMINFO) != null)
                    mAlarmInfo = mlist.get(BottomDialogView.ALARMINFO).toString()

                // Runs only after every field has been updated, so it sees the full new filter.
                cleadata()
            }


        })
        // Each field is prefilled with the current date and opens a picker tied to its own key.
        dialog.addTimeFiledyymmdd(this@AlarmRecordDetailActivity, BottomDialogView.STARDAY, mSData, View.OnClickListener { v -> dialog.initTimePicker(v, BottomDialogView.STARDAY) })
        dialog.addTimeFiledyymmdd(this@AlarmRecordDetailActivity, BottomDialogView.ENDDAY, mEData, View.OnClickListener { v -> dialog.initTimePicker(v, BottomDialogView.ENDDAY) })
        dialog.show()
    }

    /**
     * Item clicks are ignored on this screen.
     */
    override fun OnItemClickListenerCall(index: Int) {
    }


    /**
     * Renders each MeterDetailEntity as one card of label/value lines. Its text colour comes from
     * the entity's own data.
     */
    class RemoteAdapter(context: Context) : BaseRecylerAdapter<MeterDetailEntity>(context) {


        var context: Context = context

        /**
         * Both containers are emptied first because holders are reused; without this, lines from
         * an earlier item would pile up. Title lines are drawn only for position 0.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ViewHolder
            var item = getItem(position) as MeterDetailEntity
            holder.item_all2.removeAllViews()
            holder.item_title.removeAllViews()
            if (position == 0)
                for (i in 0 until item.titlelist.size) {
                    addItem2(holder.item_title, item.titlelist[i].Title, item.titlelist[i].Data)
                }
            // the "TextColor" entry is the last one; its data colors the whole row
            for (j in 0 until item.list.size) {
                if (!item.list[j].Title.equals("TextColor"))
                // With [A:1, B:2, TextColor:x], lines A and B are both coloured from "x". For an
                // empty list the loop never runs, so list.size - 1 is never read.
                addItem(holder.item_all2, item.list[j].Title, item.list[j].Data, item.list[item.list.size - 1].Data)

            }

        }

        /**
         * Inflates with a null root, then appends one line whose label and value both use the
         * given colour.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String, color: String) {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.base_detail_item_layout, null, false)
            val mTextColor = Utils.getTextColor(context, color)
            view.findViewById<TextView>(R.id.detail_name_tv).text = name + ":"
            view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr
            view.findViewById<TextView>(R.id.detail_name_tv).setTextColor(mTextColor);
            view.findViewById<TextView>(R.id.detail_value_tv).setTextColor(mTextColor);
            item_all1.addView(view)
        }
        /**
         * Same as addItem but uses the title layout and leaves the default colour.
         */
        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.base_detail_item_layout2, null, false)
            view.findViewById<TextView>(R.id.detail_name_tv).text = name + ":"
            view.findViewById<TextView>(R.id.detail_value_tv).text = valueStr

            item_all1.addView(view)
        }

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself.
            val view = mInflater!!.inflate(R.layout.addl_list_item, parent, false)
            var holder = ViewHolder(view)
            return holder
        }

    }

    /**
     * The root of addl_list_item must be a LinearLayout. A null view fails at view!!, and any
     * other root type fails the cast in init.
     */
    class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        var item_all2: LinearLayout
        var item_all1: LinearLayout
        var item_title: LinearLayout

        init {
            val ll = view as LinearLayout
            item_all2 = ll.findViewById<LinearLayout>(R.id.item_all2)
            item_all1 = ll.findViewById<LinearLayout>(R.id.item_all1)
            item_title = ll.findViewById<LinearLayout>(R.id.item_title)
        }

    }
}
