/*
 * Shows a filterable list of log records fetched from a web service, drawing each record as label
 * and value rows in a recycler list. onCreate configures the base table screen, and the filter
 * button opens a bottom dialog whose chosen dates are stored in the shared date fields before
 * cleadata is called. requestData sends those dates, the user id and the current page with a keyed
 * check value. Its callback pulls a JSON list and a total-row count out of the XML reply, then
 * appends the rows to RemoteAdapter. The nested holders find their child views once, so binding
 * only fills them.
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
import com.jallarix.entity.SystemInfoEntity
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

class SystemInfoActivity : BaseTableActivity<SystemInfoEntity>() {
    override fun onCreate(savedInstanceState: Bundle?) {

        // userType and the adapter are assigned, and paging is switched off, before
        // super.onCreate, so these values are already set while the base class's onCreate runs.
        userType = intent.getStringExtra(AlarmRecordActivity.USER_TYPE)
        mRecylerAdapter = RemoteAdapter(this@SystemInfoActivity, userType)
        mIsHasPage = false
        super.onCreate(savedInstanceState)

        setTitleName("系统日志")
        addFiled("日期")
        addFiled("姓名")
        addFiled("系统")
        dissmss()
        addRightButton("筛选", View.OnClickListener {
            createdialog()
        })

        requestData()
    }

    private fun createdialog() {
        val dialog = BottomDialogView(this, false, false, mUserId, object : BottomDialogView.PriorityListener {
            // Only keys present in the map overwrite the stored values, so a field the dialog did
            // not return keeps its previous value; cleadata then runs once all fields are copied.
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
                cleadata()
            }
        })
        // Each date field opens the time picker under its own key, so the start and end dates are
        // picked separately.
        dialog.addTimeFiledyymmdd(this, BottomDialogView.STARDAY, mSData, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.initTimePicker(p0, BottomDialogView.STARDAY)
            }
        })
        dialog.addTimeFiledyymmdd(this, BottomDialogView.ENDDAY, mEData, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.initTimePicker(p0, BottomDialogView.ENDDAY)
            }
        })
        dialog.setCancelable(true)
        dialog.show()
    }

    override fun requestData() {
        val reqMap = HashMap<String, String>()
        reqMap["bDate"] = mSData
        reqMap["eDate"] = mEData
        reqMap["userId"] = mUserId
        reqMap["dataType"] = "1"
        // The page counter is sent as the row number, so each call asks for the rows after the
        // ones already loaded.
        reqMap["rowNum"] = mCurrentPage.toString()

        val timestr = TimeUtil.getTime2()
        reqMap["dataTime"] = timestr
        // The check value is computed over the start date, end date and user id joined in that
        // order with the same timestamp sent as dataTime, so any change to these fields or their
        // order changes dataMac.
        val keystr = mSData + mEData + mUserId
        val key =
            JNITest.getMacByAppKey(keystr, timestr, CnmApplication.application!!.getuserKey())
        reqMap["dataMac"] = key

        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        OkHttpUtils.request(this, WebContant.SYSTEM_WSDL,
            WebContant.selectSystemLogAll, reqMap
            , object : RequestCallback {
                override fun onTread(responseStr: String) {
                    // The offset 10 is the length of "<jsonList>", so the substring begins just
                    // after the last opening tag; for a tag at index 5 it starts at 15. If the tag
                    // is absent, mResultData keeps whatever it held before.
                    if (responseStr.contains("<jsonList>")) {
                        val json =
                            responseStr.substring(
                                responseStr.lastIndexOf("<jsonList>") + 10,
                                responseStr.indexOf("</jsonList>")
                            )
                        mResultData = JsonParserList().getSystem2222(json)
                    }
                    val str = WebContant.selectSystemLogAll + "Response"
                    // The handler reads totalRows inside the element named after the method plus
                    // "Response"; an empty or missing value leaves mTotalRows unchanged.
                    val hander2 = XmlParerString("totalRows", str)
                    val factory = SAXParserFactory.newInstance()
                    // The response needs no external entities
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                    val parser = factory.newSAXParser()
                    parser.parse(responseStr.byteInputStream(), hander2)
                    if (hander2.mResultStr != null && hander2.mResultStr != "")
                        // toInt throws NumberFormatException if the reply holds a non-numeric
                        // count.
                        mTotalRows = hander2.mResultStr!!.toInt()
                }

                override fun onUiTread(responseStr: String) {
                    findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                    // The footer state is reset before the new rows are appended, whatever the
                    // reply held.
                    mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                    if (mResultData != null) {
                        findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(mResultData!!.size)
                        mRecylerAdapter!!.addMoreItem(mResultData!!)
                        mRecylerAdapter!!.notifyDataSetChanged()
                    }

                    // A count of zero after appending shows the empty-state layout and a toast;
                    // any rows hide it again.
                    if (mRecylerAdapter!!.itemCount == 0) {
                        findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                        Utils.showToast(this@SystemInfoActivity, "暂无数据")
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                    }


                    // Further loading stops only when the adapter count equals the server total
                    // exactly, e.g. 20 shown of 20 total; a count above the total never matches.
                    if (mRecylerAdapter!!.itemCount == mTotalRows) {
                        findViewById<LRecyclerView>(R.id.recycler_view).setNoMore(true)
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    // A network failure only stops the refresh spinner; the list and the
                    // empty-state view are left as they were.
                    findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                }

            })
    }

    override fun OnItemClickListenerCall(index: Int) {
    }

    /**
     * Builds one card per record from add2_list_item, filling it with a row for each name and
     * value pair in the record.
     */
    class RemoteAdapter(var context: Context, var userType: String) : BaseRecylerAdapter<SystemInfoEntity>(context) {
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
            return ViewHolder2(view)
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entity = getItem(position) as SystemInfoEntity
            (holder as ViewHolder2).item_all2.removeAllViews()
            holder.item_all1.removeAllViews()
            holder.item_title.removeAllViews()
            addTitle(holder.item_title, "")
            for (i in 0 until entity.list!!.size) {
                // The entry titled "TextColor" is skipped as a row, while entity.TextColor is
                // passed along with every row that is drawn.
                if (entity.list!![i].Title != "TextColor") {
                    addItem(
                        holder.item_all1, context, entity.list!![i].Title!!, entity.list!![i].Data!!,
                       entity.TextColor
                    )
                }
            }
        }

        protected fun addTitle(item_all1: LinearLayout, name: String) {
            // Inflating with a null parent means the layout's root params are not applied until
            // the view is added to item_all1.
            val addItem = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            addItem.findViewById<TextView>(R.id.detail_name_tv).text = name
            item_all1.addView(addItem)
        }

        /**
         * Appends a row with a colon after the label; addItem2 differs only in using
         * base_detail_item_layout2.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String) {
            val addItem =
                LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout, null, false)
            addItem.findViewById<TextView>(R.id.detail_name_tv).text = "$name:"
            addItem.findViewById<TextView>(R.id.detail_value_tv).text = valueStr
            item_all1.addView(addItem)
        }

        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val addItem =
                LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout2, null, false)
            addItem.findViewById<TextView>(R.id.detail_name_tv).text = "$name:"
            addItem.findViewById<TextView>(R.id.detail_value_tv).text = valueStr
            item_all1.addView(addItem)
        }
    }

    /**
     * The root view must be a LinearLayout holding filed_tv, monitor_tv and point_tv; a null view
     * fails at the !! and any other root type fails the cast.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var createTimeTv: TextView
        var infoTv: TextView
        var resultTv: TextView

        init {
            val ll = itemView as LinearLayout
            createTimeTv = ll.findViewById(R.id.filed_tv)
            infoTv = ll.findViewById(R.id.monitor_tv)
            resultTv = ll.findViewById(R.id.point_tv)
        }
    }

    /**
     * Looks up the title and both item containers once per holder, so bindItemViewHolder can empty
     * and refill them on every bind.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all1: LinearLayout
        var item_all2: LinearLayout
        var item_title: LinearLayout

        init {
            val ll = itemView as LinearLayout
            item_all2 = ll.findViewById(R.id.item_all2)
            item_all1 = ll.findViewById(R.id.item_all1)
            item_title = ll.findViewById(R.id.item_title)
        }
    }
}
