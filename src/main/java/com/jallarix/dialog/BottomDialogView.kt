/*
 * Shows a filter panel as a full-width dialog at the bottom of the screen. onCreate sizes the
 * window, adds each view in mViewList to ly_addinfo, and wires the cancel, confirm, clear and
 * search handlers. Typing in search_et filters mListAdapter. Tapping an entry writes its text into
 * the edit view for keyString, stores it in mListstring under that key and hides ly_add. Confirm
 * sends mListstring to the PriorityListener; cancel puts the chart activities back to landscape.
 * setResultData dereferences mListAdapter, which onCreate creates when absent.
 */
package com.jallarix.dialog

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallarix.Activity.BarChartActivity
import com.jallarix.Activity.BarLineChartActivity
import com.jallarix.BaseDialog
import com.jallarix.R
import com.jallarix.adapter.FilterListAdapter

/**
 * @explain:条件筛选器
 */
class BottomDialogView
/**
 * 构造器
 * param context 上下文
 * param iscancelable 物理键（返回）是否可取消
 * param isBackCancelable 点击空白处是否可取消
 */
    (
    context: Activity,
    private val iscancelable: Boolean,//物理键（返回）是否可取消
    isBackCancelable: Boolean,
    var ID: String,
    private val listener: PriorityListener
) : BaseDialog(context, R.style.MyDialog) {
    private var isBackCancelable: Boolean = isBackCancelable//点击空白处是否可取消
    var ly_add: FrameLayout? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popupwindow_item)
        setCancelable(iscancelable)
        setCanceledOnTouchOutside(isBackCancelable)
        val window = getWindow()
        // The attributes are changed and then assigned back to the window so that the full width
        // and wrapped height take effect.
        val wl = window!!.attributes
        window.setGravity(Gravity.BOTTOM)
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = wl
        ly_add = findViewById<FrameLayout>(R.id.ly_add)
        // An empty listener makes the panel clickable, so taps on it are consumed rather than
        // passing to views beneath.
        ly_add!!.setOnClickListener(View.OnClickListener { })
        //取消条件选择
        findViewById<View>(R.id.bt_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The safe calls mean that an activity whose insert reference is null is skipped
                // and the dialog still closes.
                BarLineChartActivity.insert?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                BarChartActivity.insert?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                dismiss()
            }
        })
        //确认时条件选择
        findViewById<View>(R.id.bt_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Hands over every key-to-text choice recorded by the list-tap handler, one entry
                // per key, the latest tap winning.
                listener.refreshPriorityUI(mListstring)
                dismiss()
            }
        })

        //筛选
        inflay(ly_add!!)

        for (i in 0 until mViewList.size)
        //实例化每个条件布局
            findViewById<LinearLayout>(R.id.ly_addinfo).addView(mViewList.get(i))

        //清除键盘输入数据
        findViewById<ImageView>(R.id.iv_qingchu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<EditText>(R.id.search_et).setText("")
                findViewById<ImageView>(R.id.iv_qingchu).setVisibility(View.GONE)
            }
        })
        //输入
        findViewById<EditText>(R.id.search_et)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    // The clear icon is visible only while the search text is non-empty.
                    if (findViewById<EditText>(R.id.search_et).getText().toString().length == 0) {
                        findViewById<ImageView>(R.id.iv_qingchu).setVisibility(View.GONE)
                    } else {
                        findViewById<ImageView>(R.id.iv_qingchu).setVisibility(View.VISIBLE)
                    }

                    //筛选列表
                    mListAdapter!!.filterList("$editable")
                    // The adapter is attached again after each filter so the list shows the
                    // narrowed entries.
                    filter_listview!!.setAdapter(mListAdapter)
                }
            })
        // The adapter is created only when none exists, so its data and listener carry over if
        // onCreate runs again.
        if (mListAdapter == null) {
            mListAdapter = FilterListAdapter(context)
        }
        mListAdapter!!.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                // Any exception, such as a sender that is not a TextView, is swallowed and leaves
                // the field and map unchanged.
                try {
                    val tv = v as TextView
                    val str = tv.getText().toString()
                    // For example, with keyString "地址" and a tapped entry "A", the address field
                    // shows "A" with the cursor at the end, and mListstring maps "地址" to "A".
                    getEditView(keyString).setText(Editable.Factory.getInstance().newEditable(str))
                    getEditView(keyString).setSelection(str.length)
                    getEditView(keyString).requestFocus()
                    mListstring.put(keyString, str)
                    ly_add!!.setVisibility(View.GONE)
                } catch (e: Exception) {
                }

            }
        })
    }

    /**
     * 设置数据
     * @param keyString 分类名
     * @param context
     * @param strList 列表
     * @param keyname 关键字
     */
    fun setResultData(
        keyString: String,
        context: Context,
        strList: List<String>,
        keyname: String
    ) {
        // The key decides which edit view and map entry later list taps update.
        this.keyString = keyString
        mListAdapter!!.setDataList(strList)
        filter_listview!!.setAdapter(mListAdapter)
    }

    interface PriorityListener {

        /**
         * Receives the collected selections once per confirm, just before the dialog closes.
         */
        fun refreshPriorityUI(mlist: Map<String, String>)
    }

    companion object {
        val STARDAY = "开始时间"
        val ENDDAY = "结束时间"
        val STARTTIME = "开始时分"
        val ENDTIME = "结束时分"
        val AREA_ID = "区域编号"
        val AREA_NAME = "区域名称"
        val ORG_ID = "公司编号"
        val POINT_CODE = "计量点编号"
        val POINT_NAME = "计量点名称"
        val CUSTOMER = "客户名称"
        val GPRS_CODE = "采集仪编号"
        val GPRS_NAME = "采集仪名称"
        val PRODUCT_FAC = "生产厂商"
        val ALARMINFO = "报警信息"
        val ADDRESS = "地址"
        val MOBILE = "手机号"
        val IDCARD = "卡号"
        val ID_CARD = "铭牌号"
        val PERSION = "负责人"
    }
}
