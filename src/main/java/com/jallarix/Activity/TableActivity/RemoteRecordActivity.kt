/*
 * Shows a paged list of remote-operation log records for one meter. onCreate reads the meter id,
 * code, request name and user type from the launching intent, then requestData sends a MAC-signed
 * request through OkHttpUtils. In onTread the response text is cut by hand into a title JSON list
 * and a data JSON list, which fill mResultData, and a SAX pass reads totalRows into mTotalRows.
 * onUiTread then appends mResultData to RemoteAdapter, which inflates one label/value view per
 * field. A bottom filter dialog changes the date range and then calls cleadata.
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

/**
 * Paging state (mCurrentPage, mResultData, mTotalRows) and the date, user and type fields used in
 * requestData come from BaseTableActivity, not from this class.
 */
class RemoteRecordActivity : BaseTableActivity<MeterDetailEntity>() {
    val REQUEST_FILTER_CODE = 10000
    private val ROW_STR = "20"
    /**
     * Filled from the URL_DETAIL_KEY extra. It is passed to OkHttpUtils.request, and with
     * "Response" appended it names the element in which XmlParerString looks for totalRows.
     */
    var mUrlString = ""


    companion object {
        /**
         * Intent extra keys read in onCreate. REMOTE_METER_KEY is optional; when it is missing,
         * the CODE value is also used as the meter id.
         */
        val CODE = "CODE"
        val REMOTE_METER_KEY = "REMOTE_METER_KEY"
    }

    /**
     * Holds the three containers that a row fills. The item view must be a non-null LinearLayout,
     * or the !! or the cast throws.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_all1: LinearLayout
        var item_all2: LinearLayout
        var item_title : LinearLayout
        init {
            val ll = itemView as LinearLayout
            item_all1 = ll.findViewById<LinearLayout>(R.id.item_all1)
            item_all2 = ll.findViewById<LinearLayout>(R.id.item_all2)
            item_title = ll.findViewById<LinearLayout>(R.id.item_title)
        }
    }

    /**
     * Binds MeterDetailEntity rows by inflating a small label/value view for each field at bind
     * time, instead of using fixed cells.
     */
    class RemoteAdapter(var context: Context) : BaseRecylerAdapter<MeterDetailEntity>(context) {


        var listitem: MutableList<String> = ArrayList()
        var map = HashMap<String, ViewHolder>()
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(mInflater!!.inflate(R.layout.addl_list_item, parent, false))
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ViewHolder
            val map = getItem(position) as MeterDetailEntity
            // Rows are recycled, so the containers are cleared first. Without this, views added by
            // an earlier bind would stay and pile up.
            holder.item_all1.removeAllViews()
            holder.item_all2.removeAllViews()
            holder.item_title.removeAllViews()

            /****第一项显示标题**** */
            if (position==0) {
                for (i in 0 until map.titlelist.size) {
                    addItem2(holder.item_title,
                            map.titlelist[i].Title,
                            map.titlelist[i].Data)
                }

            }

            for (i in 0 until map.list.size) {
                // The entry titled TextColor is not shown as a field. The row's colour is passed
                // separately as map.TextColor.
                if (map.list[i].Title!="TextColor") {
                    addItem(holder.item_all2,
                            map.list[i].Title,
                            map.list[i].Data, map.TextColor)
                }
            }

        }


        /**
         * Inflates one name/value pair, adds a colon after the name, and gives both texts the
         * colour that Utils.getTextColor resolves from the entity's TextColor string.
         */
        protected fun addItem(item_all1: LinearLayout, name: String, valueStr: String, color: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout, null, false)
            (view.findViewById<TextView>(R.id.detail_name_tv) as TextView).text = "$name:"
            (view.findViewById<TextView>(R.id.detail_value_tv) as TextView).text = valueStr
            val textColor=Utils.getTextColor(context, color)
            (view.findViewById<TextView>(R.id.detail_name_tv) as TextView).textColor = textColor
            (view.findViewById<TextView>(R.id.detail_value_tv) as TextView).textColor = textColor
            item_all1.addView(view)
        }


        /**
         * Same as addItem, but uses the second layout and sets no colour. It is used only for the
         * header labels.
         */
        protected fun addItem2(item_all1: LinearLayout, name: String, valueStr: String) {
            val view = LayoutInflater.from(context).inflate(R.layout.base_detail_item_layout2, null, false)
            (view.findViewById<TextView>(R.id.detail_name_tv) as TextView).text = "$name:"
            (view.findViewById<TextView>(R.id.detail_value_tv) as TextView).text = valueStr
            item_all1.addView(view)
        }
    }

    override fun requestData() {
        val map = HashMap<String, String>()
        // mMeterId and mCode must already be set, which onCreate does; otherwise the !! throws.
        map.put("meterId", mMeterId!!)
        map.put("code", mCode!!)
        map.put("sDate", mSData)
        map.put("eDate", mEData)
        map.put("dataType", mDataType)
        map.put("userId", mUserId)
        map.put("rowNum", mCurrentPage.toString())
        val time = TimeUtil.getTime2()
        map.put("dataTime", time)
        // The MAC input is a plain concatenation of sDate, eDate, meterId, page and userId; code
        // and dataType are not part of it. For example, sDate "A", eDate "B", meter "12", page 1
        // and user "7" give "AB1217", which is signed with dataTime and the user key.
        val nmae = mSData + mEData + mMeterId + mCurrentPage + mUserId
        val JGMac = JNITest.getMacByAppKey(nmae, time, CnmApplication.application!!.getuserKey())
        map.put("dataMac", JGMac)
        findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = true
        var datalist: List<MeterDetailEntity>? = ArrayList()
        // Reset before each request so that onTread builds only this page's rows. onUiTread then
        // appends them to what the adapter already holds.
        mResultData = mutableListOf()
        OkHttpUtils.request(this,
                WebContant.REMOTE_OPERATION_WSDL,
                mUrlString,
                map
                , object : RequestCallback {
            override fun onTread(retu: String) {
                if (retu.contains("<meterJsonList>")) {
                    // 15 is the length of "<meterJsonList>", so the substring starts just after
                    // the opening tag and ends at the closing tag. That JSON is parsed into the
                    // title entities.
                    val s1 = retu.substring(retu.lastIndexOf("<meterJsonList>") + 15, retu.indexOf("</meterJsonList>"))
                    mResultData = JsonParserList().Realtimetitle(s1)
                }
                if (retu.contains("<dataJsonList>")) {
                    // 14 is the length of "<dataJsonList>". The text between the tags is parsed
                    // into data entities, which are appended after the title entities.
                    val s1 = retu.substring(retu.lastIndexOf("<dataJsonList>") + 14, retu.indexOf("</dataJsonList>"))
                    datalist = JsonParserList().Realtime(s1)
                }
                (mResultData!! as MutableList).addAll(datalist!!)


                // A second, SAX-based pass over the whole response reads totalRows. If the result
                // is null or empty, the earlier mTotalRows stays; if the text is not numeric,
                // parseInt throws.
                var X = XmlParerString("totalRows", mUrlString + "Response")
                var factory = SAXParserFactory.newInstance()
                var parser = factory.newSAXParser()
                var inputStream = ByteArrayInputStream(retu.toByteArray())
                parser.parse(inputStream, X)
                if (X.mResultStr != null && X.mResultStr != "") {
                    mTotalRows = Integer.parseInt(X.mResultStr)
                }
            }

            override fun onUiTread(retu: String) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false      //刷新结束隐藏刷新组件
                // refreshComplete is given the number of entities loaded for this page.
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(mResultData!!.size)
                // The load-more state is set to UNABLE before the new items are appended.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                }
                // A count of 0 or 1 is treated as empty: the no-data panel and a toast are shown.
                if (mRecylerAdapter!!.itemCount == 1 || mRecylerAdapter!!.itemCount == 0) {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.VISIBLE
                    Utils.showToast(this@RemoteRecordActivity, "暂无数据")
                } else {
                    findViewById<RelativeLayout>(R.id.rl_nodata).visibility = View.GONE
                }
                mRecylerAdapter!!.notifyDataSetChanged()
            }


            // On a network failure, only the refresh indicators stop. The adapter contents and the
            // no-data panel keep their earlier state.
            override fun onFailure(call: Call, e: IOException) {
                findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
                findViewById<LRecyclerView>(R.id.recycler_view).refreshComplete(0)

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are assigned before super.onCreate, so they are already in place while the
        // base class's onCreate runs.
        mRecylerAdapter = RemoteAdapter(this)
        mIsHasPage=true
        mCode = intent.getStringExtra(CODE)
        // When REMOTE_METER_KEY is present, the meter id is that extra passed through
        // subZeroAndDot; otherwise it is the CODE extra unchanged.
        if (intent.getStringExtra(REMOTE_METER_KEY)!=null){
            val REMOTE_METER_KEY1 = intent.getStringExtra(REMOTE_METER_KEY)
            mMeterId = subZeroAndDot(REMOTE_METER_KEY1!!)
        }else{
            mMeterId=mCode
        }
        mUrlString = intent.getStringExtra(OnlineRecordActivity.URL_DETAIL_KEY)
        val USER_TYPE = intent.getStringExtra(RemoteOperationActivity.USER_TYPE)
        userType = USER_TYPE
        super.onCreate(savedInstanceState)

        setTitleName("远程日志详情")
        // Registers the three column headers of the table.
        addFiled("操作时间")
        addFiled("操作内容")
        addFiled("执行状态")
        dissmss()
        addRightButton("筛选", View.OnClickListener {
            createdialog()

        })
        // The first page loads immediately. Later reloads are started from the filter dialog.
        requestData()
    }

    /**
     * Builds the bottom filter dialog with two date fields. Its callback copies the chosen values
     * into the activity's fields.
     */
    private fun createdialog() {
        val dialog = BottomDialogView(this, false, false,mUserId,  //显示一个筛选的dialog
                object : BottomDialogView.PriorityListener { override fun refreshPriorityUI(mlist: Map<String, String>) {
                    // Only keys present in the result replace the current values. Start and end
                    // times are stored as well, but requestData sends only sDate and eDate.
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
                    // Called only after all chosen values have been stored.
                    cleadata()
                }})
        dialog.setCancelable(true)

        // Each date field opens a picker keyed by STARDAY or ENDDAY and starts at the current
        // mSData or mEData. A null value throws at !!.
        dialog.addTimeFiledyymmdd(this, BottomDialogView.STARDAY, mSData!!, View.OnClickListener {
            dialog.initTimePicker(it, BottomDialogView.STARDAY as String)
        })
        dialog.addTimeFiledyymmdd(this, BottomDialogView.ENDDAY, mEData!!, View.OnClickListener {
            dialog.initTimePicker(it, BottomDialogView.ENDDAY as String)
        })

        dialog.setCancelable(true)
        dialog.show()
    }


    /**
     * Tapping a row does nothing on this screen.
     */
    override fun OnItemClickListenerCall(pos: Int) {
    }
}
