/*
 * Shows the current user's meters in a refreshable list with three columns. onCreate installs
 * RemoteAdapter, adds the column headers and calls requestData. requestData sends the user id, a
 * timestamp and a MAC to WebContant.MyMeter; the MAC is computed from those two values and the
 * user key. The onTread callback cuts the JSON out of the <jsonList> element and stores the parsed
 * list in mResultData. onUiTread then appends that list to the adapter, stops the spinner and
 * shows or hides the no-data view.
 */
package com.jallarix.Activity.TableActivity

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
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
import com.jallarix.entity.MyTableEntity
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.JsonParserList
import com.jallarix.webutil.OkHttpUtils

import java.io.IOException

import okhttp3.Call

/**
 * 描述：我的表
 */
class MyTableActivity : BaseTableActivity<MyTableEntity>() {
    var mMyTableList: List<MyTableEntity> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter and paging flag are assigned before super.onCreate, so both are already set
        // while the base class's onCreate runs.
        mRecylerAdapter = RemoteAdapter(this)
        mIsHasPage = true
        super.onCreate(savedInstanceState)
        setTitleName("我的表")
        // The header order matches the row columns bound in bindItemViewHolder: meter name, GPRS
        // name, meter id.
        addFiled("流量计")
        addFiled("采集仪")
        addFiled("卡号")
        requestData()

    }


    override fun requestData() {
        val map = HashMap<String, String>()
        map.put("userId", mUserId)
        val timestamp = TimeUtil.getTime2()
        map.put("dataTime", timestamp)
        // The MAC is computed from the same userId and timestamp that go into the map, so both
        // values must stay in step with it. A null application throws here.
        val mac = JNITest.getMacByAppKey(mUserId, timestamp, CnmApplication.application!!.getuserKey())
        map.put("dataMac", mac)
        OkHttpUtils.request(this, WebContant.METER_WSDL, WebContant.MyMeter, map, object : RequestCallback {
            override fun onTread(responseStr: String) {
                mMyTableList = ArrayList()
                if (responseStr.contains("<jsonList>")) {
                    // 截取 <jsonList> 与 </jsonList> 之间的内容
                    val startSub = responseStr.lastIndexOf("<jsonList>") + 10
                    // The start skips the 10 characters of "<jsonList>". For
                    // "<r><jsonList>[..]</jsonList>" the tag begins at 3, so the JSON runs from 13
                    // up to 17, where the closing tag starts.
                    val endSub = responseStr.indexOf("</jsonList>")
                    val jsonstr = responseStr.substring(startSub, endSub)
                    mMyTableList = JsonParserList().MyTable(jsonstr)

                }
                // If the response has no <jsonList>, mMyTableList stays an empty list, and that
                // empty list is handed on.
                mResultData = mMyTableList

            }

            override fun onUiTread(responseStr: String) {
                (findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                // Load-more is set to UNABLE after every response, whether or not data arrived.
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                if (mResultData != null) {
                    // mResultData is the list that onTread stored. An empty list adds no rows.
                    mRecylerAdapter!!.addMoreItem(mResultData!!)
                    mRecylerAdapter!!.notifyDataSetChanged()
                }
                // The no-data view and toast depend on the adapter's total count, not on this
                // response alone.
                if (mRecylerAdapter!!.itemCount == 0) {
                    (findViewById(R.id.rl_nodata) as RelativeLayout).visibility = View.VISIBLE
                    Utils.showToast(this@MyTableActivity, "暂无数据")
                } else {
                    (findViewById(R.id.rl_nodata) as RelativeLayout).visibility = View.GONE
                }
            }

            // IO failures leave the list as it was, stop the spinner and show a message.
            override fun onFailure(call: Call, e: IOException) {
                (findViewById(R.id.swiperefreshlayout) as SwipeRefreshLayout).isRefreshing = false
                mRecylerAdapter!!.changeMoreStatus(BaseRecylerAdapter.UNABLE)
                // Unlike onUiTread, this path shows no toast. The no-data view appears only when
                // the list is still empty.
                if (mRecylerAdapter!!.itemCount == 0) {
                    (findViewById(R.id.rl_nodata) as RelativeLayout).visibility = View.VISIBLE
                }
            }
        })
    }

    var mMyTableEntity: MutableList<MyTableEntity> = ArrayList()

    class RemoteAdapter(var context: Context) : BaseRecylerAdapter<MyTableEntity>(context) {
        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row root must be a LinearLayout, because ViewHolder casts itemView to one.
            val view = mInflater!!.inflate(R.layout.online_record_item_layout, parent, false)
            return ViewHolder(view)
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder: ViewHolder = holder as ViewHolder
            val mMyTableEntity = getItem(position) as MyTableEntity
            // filed_tv gets MeterName, monitor_tv gets GPRSName and point_tv gets MeterID, in the
            // header order set in onCreate.
            viewHolder.meterName.text = mMyTableEntity.MeterName
            viewHolder.pointName.text = mMyTableEntity.GPRSName
            viewHolder.idNum.setText(mMyTableEntity.MeterID)

        }


    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var meterName: TextView
        var pointName: TextView
        var idNum: TextView

        init {
            itemView as LinearLayout
            meterName = itemView.findViewById(R.id.filed_tv) as TextView
            pointName = itemView.findViewById(R.id.monitor_tv) as TextView
            idNum = itemView.findViewById(R.id.point_tv) as TextView
        }

    }

    override fun OnItemClickListenerCall(index: Int) {

    }
}
