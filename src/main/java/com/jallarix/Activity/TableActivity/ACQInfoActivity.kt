/*
 * Shows a table of data collectors (GPRSEntity rows) and lets the user filter and open them.
 * onCreate picks the row layout from the userType extra, sets up the base table and a filter
 * button, then calls requestData. requestData sends the filter values and a MAC over OkHttpUtils.
 * onTread parses the reply into mResultData, and onUiTread appends that data to the adapter and
 * toggles the empty view. The filter dialog rewrites the inherited mAreaName, mGPRSCode and
 * mGPRSName fields that requestData reads, then calls cleadata, and a row tap opens
 * ACQInfoDetailActivity.
 */
package com.jallarix.Activity.TableActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallarix.Activity.ACQInfoDetailActivity
import com.jallarix.Activity.OnlineRecordDetailActivity
import com.jallarix.BaseTableActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.R
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.GPRSEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.RequestUtils

import okhttp3.Call

import java.io.IOException

class ACQInfoActivity : BaseTableActivity<GPRSEntity>() {
    val REQUEST_FILTER_CODE = 10000
    var ischek: Boolean = false

    /**
     * Holds three containers from add2_list_item. The root of that layout must be a LinearLayout,
     * or the cast in init throws ClassCastException.
     */
    class ViewHolder2(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var item_title: LinearLayout
        var item_all1: LinearLayout
        var item_all2: LinearLayout

        init {
            val rootView = itemView as LinearLayout
            item_all2 = rootView.findViewById(R.id.item_all2)as LinearLayout
            item_all1 = rootView.findViewById(R.id.item_all1)as LinearLayout
            item_title = rootView.findViewById(R.id.item_title)as LinearLayout
        }
    }

    /**
     * Holds the three cells of online_record_item_layout. The field names differ from the view
     * ids: areacodeTv wraps filed_tv and ends up showing GPRSCode.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var areaNameTv: TextView
        var areacodeTv: TextView
        var personTv: TextView

        init {
            val rootView = itemView as LinearLayout
            areacodeTv = rootView.findViewById(R.id.filed_tv)as TextView
            areaNameTv = rootView.findViewById(R.id.monitor_tv)as TextView
            personTv = rootView.findViewById(R.id.point_tv)as TextView
        }
    }

    /**
     * userType is fixed at construction. createRecylerView and bindItemViewHolder test the same
     * "2222" value, so each holder is always cast to the type that was created for it.
     */
    class ACQInfoAdapter(var context: Context, var userType: String) : BaseRecylerAdapter<GPRSEntity>(context) {
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (userType == "2222") {
                val view = mInflater!!.inflate(R.layout.add2_list_item, parent, false)
                return ViewHolder2(view)
            }
            val view = mInflater!!.inflate(R.layout.online_record_item_layout, parent, false)
            return ViewHolder(view)
        }

        /**
         * In the "2222" branch, item_title and item_all1 are emptied first. A recycled holder
         * still carries the child views of the row it showed before, so skipping this would stack
         * old rows under new ones.
         */
        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position) as GPRSEntity
            if (userType != "2222") {
                val holder = holder as ViewHolder
                holder.areacodeTv.text = item.GPRSCode
                holder.areaNameTv.text = item.GPRSName
                holder.personTv.text = item.Protocol
            } else {
                val holder = holder as ViewHolder2
                holder.item_title.removeAllViews()
                holder.item_all1.removeAllViews()
                // The title row is always added with an empty string, so it shows no text.
                addTitle(holder.item_title, "")
                // Adds one child to item_all1 for each entry in item.list, passing its Title and
                // Data. An empty list leaves only the title row.
                for (i in 0..item.list.size - 1) {
                    addItem2222(holder.item_all1, context, item.list[i].Title, item.list[i].Data, "")
                }
            }
        }

        /**
         * Inflates title_item2 without a parent, writes title into detail_name_tv and appends the
         * view to the given container.
         */
        protected fun addTitle(item_all1: LinearLayout, title: String) {
            var view = LayoutInflater.from(context).inflate(R.layout.title_item2, null, false)
            (view.findViewById(R.id.detail_name_tv) as TextView).text = title
            item_all1.addView(view)
        }

    }

    /**
     * Reads the four inherited filter fields. They start with whatever values the base class gives
     * them and are changed by the filter dialog.
     */
    override fun requestData() {
        //获取当前GPRS信息
        val macByAppKey: String
        val map = HashMap<String, String>()
        map["userId"] = mUserId
        map["areaName"] = mAreaName
        map["gprsCode"] = mGPRSCode
        map["gprsName"] = mGPRSName
        val time2 = TimeUtil.getTime2()
        map["dataTime"] = time2
        // The MAC covers the concatenation userId+areaName+gprsCode+gprsName, plus time2 and the
        // user key. The same time2 string is also sent as dataTime, so the request carries the
        // timestamp that went into the MAC.
        macByAppKey = JNITest.getMacByAppKey(mUserId + mAreaName + mGPRSCode + mGPRSName, time2, CnmApplication.application!!.getuserKey())
        map["dataMac"] = macByAppKey
        (findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = true
        OkHttpUtils.request(this@ACQInfoActivity, WebContant.ACQ_WSDL,
                WebContant.SelectGprsByCondition, map, object : RequestCallback {
            override fun onTread(responseStr: String) {
                // Takes the text between the last "<jsonList>" and the first "</jsonList>". For
                // example, "<r><jsonList>[x]</jsonList></r>" yields "[x]". If the marker is
                // missing, mResultData keeps its previous value.
                if (responseStr.contains("<jsonList>")) {
                    val useStr = responseStr.substring(responseStr.lastIndexOf("<jsonList>") + "<jsonList>".length
                            , responseStr.indexOf("</jsonList>"))
                    // The parser matches the adapter's layout choice: ACQinfo2222 builds entities
                    // with list entries for ViewHolder2, and ACQinfo fills the three fields shown
                    // by ViewHolder.
                    mResultData = if (userType == "2222") JsonParserList().ACQinfo2222(useStr) else JsonParserList().ACQinfo(useStr)
                }
            }

            override fun onUiTread(responseStr: String) {
                (findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                // Sets the adapter's load-more status to UNABLE after every load.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    // The parsed rows are appended to the adapter's items rather than replacing
                    // them.
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // The empty state is decided after the append, so it reflects the adapter's total
                // count, not just this reply.
                if (mRecylerAdapter!!.itemCount == 0) {
                    (findViewById(R.id.rl_nodata) as RelativeLayout).visibility = View.VISIBLE
                    Utils.showToast(this@ACQInfoActivity, "暂无数据")
                } else {
                    (findViewById(R.id.rl_nodata) as RelativeLayout).visibility = View.GONE
                }
            }

            // On a network failure, any rows already shown stay in place. The no-data view appears
            // only when the list is empty, and unlike the success path no toast is shown.
            override fun onFailure(call: Call, e: IOException) {
                (findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                if (mRecylerAdapter!!.itemCount == 0) {
                    (findViewById(R.id.rl_nodata) as RelativeLayout).visibility = View.VISIBLE
                }
            }

        })
    }

    override fun OnItemClickListenerCall(position: Int) {
        // Returns without doing anything when the adapter has no item at this position.
        mRecylerAdapter!!.getItem(position) ?: return
        val intent = Intent(this@ACQInfoActivity, ACQInfoDetailActivity::class.java)
        // Only GPRSCode is handed over, under ACQInfoDetailActivity.GPRSCODE_KEY.
        intent.putExtra(ACQInfoDetailActivity.GPRSCODE_KEY, mRecylerAdapter!!.getItem(position)!!.GPRSCode)
        startActivity(intent)
        return
    }

    private fun init(dialog: BottomDialogView) {
        //用 Intent 中的筛选值填充弹窗输入框
        try {
            dialog.getEditView(BottomDialogView.AREA_NAME).text = Editable.Factory.getInstance().newEditable(intent.getStringExtra(BottomDialogView.AREA_NAME))
            dialog.getEditView(BottomDialogView.GPRS_NAME).text = Editable.Factory.getInstance().newEditable(intent.getStringExtra(BottomDialogView.GPRS_NAME))
            dialog.getEditView(BottomDialogView.GPRS_CODE).text = Editable.Factory.getInstance().newEditable(intent.getStringExtra(BottomDialogView.GPRS_CODE))
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // userType and the adapter are assigned before super.onCreate, so both already exist while
        // the base class's onCreate runs.
        userType = intent.getStringExtra(OnlineRecordDetailActivity.USER_TYPE)
        mRecylerAdapter = ACQInfoAdapter(this, userType)
        super.onCreate(savedInstanceState)
        setTitleName("采集仪信息")
        // The three headers follow ViewHolder's cell order: code, name, protocol.
        addFiled("采集仪编码")
        addFiled("采集仪名称")
        addFiled("显示协议")
        addRightButton("筛选", object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = BottomDialogView(this@ACQInfoActivity, false, false, mUserId, object : BottomDialogView.PriorityListener {
                    // Only keys present with non-null values overwrite a filter field; an absent
                    // key keeps its previous value. cleadata runs after all three checks, so it
                    // sees the updated filters.
                    override fun refreshPriorityUI(mlist: Map<String, String>) {
                        if (mlist?.get(BottomDialogView.AREA_NAME) != null) {
                            mAreaName = mlist?.get(BottomDialogView.AREA_NAME).toString()
                        }
                        if (mlist?.get(BottomDialogView.GPRS_CODE) != null) {
                            mGPRSCode = mlist?.get(BottomDialogView.GPRS_CODE).toString()
                        }
                        if (mlist?.get(BottomDialogView.GPRS_NAME) != null) {
                            mGPRSName = mlist?.get(BottomDialogView.GPRS_NAME).toString()
                        }

                        cleadata()
                    }
                })
                dialog.setCancelable(true)
                // Each field is prefilled with its current filter value. Tapping it fetches the
                // option list, and onUICallback reveals ly_add while setResultData passes the
                // options together with the current value.
                dialog.addFiled(this@ACQInfoActivity, BottomDialogView.AREA_NAME, mAreaName, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        RequestUtils.requestAreaName(mUserId, "1", object : RequestHelperCallBack {
                            override fun onUICallback() {
                                dialog.ly_add!!.visibility = View.VISIBLE
                            }

                            override fun onReusltCallBack(strList: List<String>) {
                                dialog.setResultData(BottomDialogView.AREA_NAME, this@ACQInfoActivity, strList, mAreaName)
                            }

                        }, this@ACQInfoActivity)
                    }
                })
                // The code field loads its options with requestMeterNameOrCode using false, while
                // the name field below uses requestMeterName with true.
                dialog.addFiled(this@ACQInfoActivity, BottomDialogView.GPRS_CODE, mGPRSCode, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        RequestUtils.requestMeterNameOrCode(mUserId, "", false, object : RequestHelperCallBack {
                            override fun onUICallback() {
                                dialog.ly_add!!.visibility = View.VISIBLE
                            }

                            override fun onReusltCallBack(strList: List<String>) {
                                dialog.setResultData(BottomDialogView.GPRS_CODE, this@ACQInfoActivity, strList, mGPRSCode)
                            }

                        }, this@ACQInfoActivity)
                    }
                })
                dialog.addFiled(this@ACQInfoActivity, BottomDialogView.GPRS_NAME, mGPRSName, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        RequestUtils.requestMeterName(mUserId, "", true, object : RequestHelperCallBack {
                            override fun onUICallback() {
                                dialog.ly_add!!.visibility = View.VISIBLE
                            }

                            override fun onReusltCallBack(strList: List<String>) {
                                dialog.setResultData(BottomDialogView.GPRS_NAME, this@ACQInfoActivity, strList, mGPRSName)

                            }

                        }, this@ACQInfoActivity)
                    }
                })
                dialog.show()
            }
        })


        // The first load runs at the end of onCreate, once the adapter, headers and filter button
        // are in place.
        requestData()
    }
}
