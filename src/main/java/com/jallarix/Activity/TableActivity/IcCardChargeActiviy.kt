/*
 * Shows IC card charge report rows in a list built on BaseTableActivity, with IcCardAdapter
 * supplying the row views. onCreate reads the report kind from the launching intent and picks the
 * title, then adds a filter button on the right. That button opens a bottom dialog with four
 * filter fields. Clicking a field asks RequestUtils for candidate strings and passes the results
 * back into the same dialog. Confirming the dialog calls cleadata.
 */
package com.jallarix.Activity.TableActivity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.jallarix.BaseTableActivity
import com.jallarix.R
import com.jallarix.Interface.RequestHelperCallBack
import com.jallarix.adapter.BaseRecylerAdapter
import com.jallarix.dialog.BottomDialogView
import com.jallarix.entity.IcCardChargeEntity
import com.jallarix.webutil.RequestUtils

class IcCardChargeActiviy : BaseTableActivity<IcCardChargeEntity>() {
    // "1" = daily, "2" = monthly, "3" = yearly charge report
    var UrlString = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is assigned right after super.onCreate, before the title or the filter
        // button is set up.
        mRecylerAdapter = IcCardAdapter(this)
        UrlString = intent.getStringExtra(URL_KEY)
        // Any value other than "1", "2" or "3" leaves the title unchanged.
        if (UrlString == "1") {
            setTitleName("收费日报表")
        } else if (UrlString == "2") {
            setTitleName("收费月报表")
        } else if (UrlString == "3") {
            setTitleName("收费年报表")
        }
        addRightButton("筛选", View.OnClickListener {
            createdialog()
        })
    }

    override fun requestData() {
        TODO("not implemented")
    }

    override fun OnItemClickListenerCall(index: Int) {
        TODO("not implemented")
    }

    /**
     * Builds a new dialog on each press. All four fields follow the same pattern: a click starts a
     * request, onReusltCallBack loads the returned strings into that field with the activity's
     * current value, and onUICallback shows the dialog's ly_add view.
     */
    private fun createdialog() {
        val dialog = BottomDialogView(
            this, false, false, mUserId,
            object : BottomDialogView.PriorityListener {
                // The chosen values in mlist are not read here; only cleadata is called.
                override fun refreshPriorityUI(mlist: Map<String, String>) {
                    cleadata()
                }
            }
        )
        dialog.setCancelable(true)
        // The area lookup passes "1" as its second argument. The matching result is then stored
        // under AREA_NAME against mAreaName.
        dialog.addFiled(this, BottomDialogView.AREA_NAME, mAreaName, View.OnClickListener {
            RequestUtils.requestAreaName(mUserId, "1", object : RequestHelperCallBack {
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(BottomDialogView.AREA_NAME, this@IcCardChargeActiviy, strList, mAreaName)
                }

                override fun onUICallback() {
                    // ly_add must be non-null by the time the request calls back, or the !!
                    // throws.
                    dialog.ly_add!!.visibility = View.VISIBLE
                }
            }, this)
        })
        // The GPRS lookup passes an empty string and true, and fills GPRS_NAME using mGPRSName.
        dialog.addFiled(this, BottomDialogView.GPRS_NAME, mGPRSName, View.OnClickListener {
            RequestUtils.requestMeterName(mUserId, "", true, object : RequestHelperCallBack {
                override fun onReusltCallBack(strList: List<String>) {
                    dialog.setResultData(BottomDialogView.GPRS_NAME, this@IcCardChargeActiviy, strList, mGPRSName)
                }

                override fun onUICallback() {
                    dialog.ly_add!!.visibility = View.VISIBLE
                }
            }, this)
        })
        // The point-code lookup passes false. Its results fill POINT_CODE against mMeterId, not a
        // code-named field.
        dialog.addFiled(this, BottomDialogView.POINT_CODE, mMeterId, View.OnClickListener {
            RequestUtils.requestMeterNameOrCode(
                mUserId,
                "",
                false,
                object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_CODE, this@IcCardChargeActiviy, strList, mMeterId)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }
                },
                this
            )
        })
        // The point-name lookup passes two empty strings and true, and fills POINT_NAME against
        // mMeterName.
        dialog.addFiled(this, BottomDialogView.POINT_NAME, mMeterName, View.OnClickListener {
            RequestUtils.requestPointName(
                mUserId,
                "",
                "",
                true,
                object : RequestHelperCallBack {
                    override fun onReusltCallBack(strList: List<String>) {
                        dialog.setResultData(BottomDialogView.POINT_NAME, this@IcCardChargeActiviy, strList, mMeterName)
                    }

                    override fun onUICallback() {
                        dialog.ly_add!!.visibility = View.VISIBLE
                    }

                }, this
            )
        })
        dialog.show()
    }


    /**
     * Requires a non-null item view whose root is a LinearLayout; otherwise the !! or the cast in
     * init throws.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var createTimeTv: TextView
        var infoTv: TextView
        var resultTv: TextView


        init {
            val view = itemView as LinearLayout
            createTimeTv = view.findViewById(R.id.filed_tv)
            infoTv = view.findViewById(R.id.monitor_tv)
            resultTv = view.findViewById(R.id.point_tv)
        }
    }

    class IcCardAdapter(var context: Context) : BaseRecylerAdapter<IcCardChargeEntity>(context) {

        override fun createRecylerView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row is inflated against parent for layout params but not attached, because
            // RecyclerView attaches it itself.
            val view = mInflater!!.inflate(R.layout.online_record_item_layout, parent, false)
            return ViewHolder(view)
        }

        override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because createRecylerView only ever returns this ViewHolder.
            val holders = holder as ViewHolder
            val entity = getItem(position) as IcCardChargeEntity
        }
    }

    companion object {
        /**
         * URL_KEY names the intent extra that onCreate reads to choose the report title.
         */
        val URL_KEY = "URL_KEY"
        val URL_DATA_KEY = "URL_DATA_KEY"
        val URL_DETAIL_KEY = "URL_DETAIL_KEY"
        val OPTYPE: String = "opType"
        val AREA_NAME = "区域名称"
        val POINT_NAME = "计量点编号"

    }
}
