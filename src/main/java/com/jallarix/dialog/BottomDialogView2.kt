/*
 * Shows a full-width dialog at the bottom of the screen with a searchable list of choices. Typing
 * in search_et filters mListAdapter and shows or hides the clear icon. Tapping a row stores its
 * text under keyString in mListstring, passes the whole map to the PriorityListener and closes the
 * dialog. Confirm reports the map unchanged, while cancel closes the dialog and empties the
 * adapter. setResultData supplies the key and the rows, and onCreate attaches the row-click
 * handler.
 */
package com.jallarix.dialog

import android.app.Activity
import android.content.Context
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

import com.jallarix.BaseDialog
import com.jallarix.R
import com.jallarix.adapter.FilterListAdapter

/**
 * iscancelable controls whether the back key cancels the dialog, and isBackCancelable controls
 * whether a touch outside it does.
 */
class BottomDialogView2(
    context: Activity,
    private val iscancelable: Boolean,
    private var isBackCancelable: Boolean,
    id: String,
    private val listener: PriorityListener
) : BaseDialog(context, R.style.MyDialog) {
    var ID: String
    var ly_add: FrameLayout? = null

    /**
     * Receives the full key-to-choice map after each row pick and each confirm, not only the
     * latest change.
     */
    interface PriorityListener {
        fun refreshPriorityUI(
            mlist: Map<String, String>
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popupwindow_item)
        setCancelable(iscancelable)
        setCanceledOnTouchOutside(isBackCancelable)
        val window = window
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the dialog span the
        // screen's lower edge at the height of its content.
        window!!.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        ly_add =findViewById<View>(R.id.ly_add) as FrameLayout
        // Consume clicks on the container so they do nothing
        ly_add!!.setOnClickListener { }

        // Cancel closes the dialog and discards the listed rows without calling the listener.
        findViewById<View>(R.id.bt_cancel).setOnClickListener{
            dismiss()
            mListAdapter!!.clear()
            mListAdapter!!.notifyDataSetChanged()
        }

        //确定按钮注册事件
        findViewById<View>(R.id.bt_confirm).setOnClickListener {
            // Confirm sends mListstring as it already stands and adds no new pick.
            listener.refreshPriorityUI(mListstring)
            dismiss()
        }
        inflay(ly_add!!)
        for (view in mViewList) {
            (findViewById<View>(R.id.ly_addinfo) as LinearLayout).addView(view)
        }

        findViewById<View>(R.id.btn_finish).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.iv_qingchu).setOnClickListener {
            (findViewById<View>(R.id.search_et) as EditText).setText("")
            (findViewById<View>(R.id.iv_qingchu) as ImageView).visibility = View.GONE
        }
        (findViewById<View>(R.id.search_et) as EditText).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun afterTextChanged(editable: Editable?) {
                // The clear icon is visible only while the field has text: typing "a" shows it,
                // and deleting back to "" hides it.
                if ((findViewById<View>(R.id.search_et) as EditText).text.toString().length == 0) {
                    (findViewById<View>(R.id.iv_qingchu) as ImageView).visibility = View.GONE
                } else {
                    (findViewById<View>(R.id.iv_qingchu) as ImageView).visibility = View.VISIBLE
                }
                // The adapter is filtered by the new text and then reassigned to filter_listview.
                mListAdapter!!.filterList(editable.toString())
                filter_listview!!.adapter=mListAdapter
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // An adapter is created only if none exists, so an existing one keeps its rows and gets
        // the new click handler.
        if (mListAdapter==null) {
            mListAdapter = FilterListAdapter(context)
        }
        mListAdapter!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // If the clicked view is not a TextView, the cast throws, the catch ends the
                    // click and nothing is reported.
                    val textView= v as TextView
                    val tv_gender = textView.text.toString()
                    // A later pick under the same keyString replaces the earlier one, so the map
                    // holds one choice per key.
                    mListstring[keyString] = tv_gender
                    listener.refreshPriorityUI(mListstring)
                    ly_add!!.visibility = View.GONE
                    dismiss()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Sets the key that later row clicks write under, loads strList into the adapter and rebinds
     * the list. The context and keyname arguments are not read here.
     */
    fun setResultData(
        keyString: String,
        context: Context,
        strList: List<String>,
        keyname: String
    ) {
        this.keyString=keyString
        mListAdapter!!.setDataList(strList)
        filter_listview!!.adapter=mListAdapter
    }

    fun setly_addinfoVisable() {
        (findViewById<View>(R.id.ly_addinfo) as LinearLayout).visibility =
            View.GONE
    }

    /**
     * Empties the adapter the same way cancel does but leaves the dialog open.
     */
    fun clearAdapter() {
        mListAdapter!!.clear()
        mListAdapter!!.notifyDataSetChanged()
    }

    companion object {
        val POINT_CODE = "计量点编号"
        val POINT_NAME = "计量点名称"
        val ADDRESS = "地址"
        val IDCARD = "卡号"
        val GPRS_CODE = "采集仪编号"
        val GPRS_NAME = "采集仪名称"
        val MOBILE = "手机号"
        val AREA_ID = "区域编号"
        val AREA_NAME = "区域名称"
        val PERSION = "负责人"
        val PRODUCT_FAC = "生产厂商"
        val ID_CARD = "铭牌号"
        val CUSTOMER = "客户名称"
        val STARTTIME = "开始时分"
        val ENDTIME = "结束时分"
        val STARDAY = "开始时间"
        val ENDDAY = "结束时间"
        val ORG_ID = "公司编号"
        val ALARMINFO = "报警信息"
    }

    init {
        ID = id
    }
}
