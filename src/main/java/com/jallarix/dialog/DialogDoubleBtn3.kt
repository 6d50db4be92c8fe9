/*
 * Builds a two-button dialog whose confirm button works only after a consent checkbox is ticked,
 * beside text with two clickable agreement links. createView inflates the layout, sizes the title
 * to its text, wires both buttons to onClick and applies any label text set earlier. onClick sends
 * cancel to the second listener and confirm to the first, gating confirm on the checkbox.
 * setSpannableText attaches the link spans, and each one opens SelectionWebviewActivity with a url
 * and a name extra.
 */
package com.jallarix.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.jallarix.Activity.SelectionWebviewActivity
import com.jallarix.R
import com.jallarix.util.Utils

/**
 * Description: 两个按钮加两个回调的弹窗
 */

class DialogDoubleBtn3 : BaseDialogCreater, View.OnClickListener {
    /**
     * Confirm callback. It is cleared after any click that is not blocked, so it runs at most
     * once.
     */
    protected var lisetener: DialogClickLisetener? = null
    //取消添加的回调
    protected var lisetener2: DialogClickLisetener2? = null
    protected lateinit var name: String
    /**
     * Passed as-is to both callbacks. It stays null when the four-argument constructor with two
     * listeners is used.
     */
    protected var `object`: Any? = null
    protected var dialog_cancel: TextView? = null
    protected var dialog_confirm: TextView? = null
    protected var confirmString: String? = null
    protected var dialog_cancelString: String? = null
    var context: Context? = null
    var cb_check: CheckBox? =null

    /**
     * The cancel listener can only be set here. The other constructor leaves it null, so cancel
     * then just closes the dialog.
     */
    constructor(context: Context?, listener: DialogClickLisetener?, listener2: DialogClickLisetener2?, name: String) : super() {
        this.context = context
        this.name = name
        this.lisetener = listener
        this.lisetener2 = listener2
    }

    /**
     * Read only inside createView, so it has to be called before the view is built.
     */
    fun setConfirm(confirm: String?) {
        this.confirmString = confirm
    }

    fun setdialog_cancel(confirm: String?) {
        this.dialog_cancelString = confirm
    }

    /**
     * Uses dialog_cancel, which is only assigned in createView. Calling this earlier throws.
     */
    fun setdialog_cancelvisable() {
        dialog_cancel!!.visibility = View.GONE
    }

    /**
     * Like setdialog_cancelvisable, this needs createView to have run, because both buttons are
     * non-null asserted.
     */
    fun setTextstyle() {
        dialog_cancel!!.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        dialog_confirm!!.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    constructor(context: Context?, listener: DialogClickLisetener?, dataString: String, `object`: Any?) : super() {
        this.context = context
        this.name = dataString
        this.`object` = `object`
        this.lisetener = listener
    }

    /**
     * Cancel dismisses the dialog, calls destroy, then notifies lisetener2, and falls through to a
     * second destroy below. Any other view id is treated as confirm.
     */
    override fun onClick(v: View) {
        if (v.id == dialog_cancel!!.id) {
            clickCanecl()
            destroy()
            lisetener2?.DialogClick2(`object`)
        } else {
            // With no confirm listener set, the checkbox is not checked at all and the dialog
            // simply closes.
            if (lisetener != null) {
                // An unchecked box shows a toast and returns early, so the dialog stays open and
                // the listener is kept.
                if (cb_check!!.isChecked){
                lisetener!!.DialogClick(`object`)
                }else{
                    Utils.showToast(context!!,"请勾选登陆相关服务选项");
                    return;
                }
            }
        }
        lisetener = null
        destroy()
    }

    fun clickCanecl() {
        dialog.dismiss()
    }

    @SuppressLint("NewApi")
    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_order3, null)

        // The title view is only sized when name is non-empty. Otherwise the layout's defaults
        // apply.
        if (!TextUtils.isEmpty(name)) {
            val tvTitle = view.findViewById<TextView>(R.id.update_content)
            tvTitle.text = name
            val length = name.length
            val ems: Int
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 16) {
                ems = tvTitle.maxEms
            } else {
                ems = 20
            }
            // 按每行最大字符数估算所需行数
            var max = 1
            // Estimates the line count as length divided by ems, rounded up. For example, with ems
            // 20 and 45 characters, index goes 45, 25, 5 while max goes 1, 2, 3, so minLines is 3.
            var index = length
            while (index > ems) {
                index -= ems
                max++
            }
            tvTitle.minLines = max

            // Measuring with UNSPECIFIED specs gives the height the minLines setting needs. That
            // height is then fixed into the layout params.
            tvTitle.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val lp = tvTitle.layoutParams
            lp.height = tvTitle.measuredHeight
            tvTitle.layoutParams = lp
        }

        val readAgree = view.findViewById<TextView>(R.id.readAgree)
        val style = SpannableStringBuilder()
        //设置文字
        style.append("我已阅读并同意《用户服务协议》及《隐私政策》")
        //设置部分文字点击事件
        val ss = setSpannableText(style, 7, 15, 16, 22);
        // ClickableSpan only gets taps when LinkMovementMethod is set on the TextView.
        readAgree.movementMethod = LinkMovementMethod.getInstance()
        readAgree.text = ss
        //设置点击高亮颜色
        readAgree.highlightColor =ContextCompat.getColor(context, R.color.transparent)
        // This must be assigned here, because onClick non-null asserts cb_check on confirm.
        cb_check = view.findViewById(R.id.cb_check)
        dialog_cancel = view.findViewById(R.id.dialog_cancel)
        dialog_cancel!!.setOnClickListener(this)
        dialog_confirm = view.findViewById(R.id.dialog_confirm)
        dialog_confirm!!.setOnClickListener(this)
        // An empty or null label keeps the layout's own text.
        if (!TextUtils.isEmpty(confirmString)) {
            dialog_confirm!!.text = confirmString
        }
        if (!TextUtils.isEmpty(dialog_cancelString)) {
            dialog_cancel!!.text = dialog_cancelString
        }

        return view
    }

    interface DialogClickLisetener {
        fun DialogClick(`object`: Any?)
    }

    interface DialogClickLisetener2 {
        fun DialogClick2(`object`: Any?)
    }

    /**
     * The indices are character offsets with an exclusive end. In the 22-character consent text, 7
     * to 15 covers the first bracketed title and 16 to 22 covers the second, leaving the
     * connecting character at 15 unlinked.
     */
    fun setSpannableText(style: SpannableStringBuilder, startA: Int, endA: Int, startB: Int, endB: Int): SpannableStringBuilder {


        val clickableSpanA = object : ClickableSpan() {
            //设置点击事件
            override fun onClick(widget: View) {

                val intent = Intent(context, SelectionWebviewActivity::class.java)
                intent.putExtra("url", "https://www.app-docs.example/Doc/PageUserServiceAgreement.html")
                intent.putExtra("name", "《用户服务协议》")
                context!!.startActivity(intent)
            }

            //设置颜色及下划线
            override fun updateDrawState(ds: TextPaint) {
                // super sets the link colour and underline. Both are then overridden just after.
                super.updateDrawState(ds)
                ds.isUnderlineText = false//去掉下划线
                //设置颜色
                ds.color = ContextCompat.getColor(context!!, R.color.sms_false)
            }
        }

        val clickableSpanB = object : ClickableSpan() {
            //设置点击事件
            override fun onClick(widget: View) {
                val intent = Intent(context, SelectionWebviewActivity::class.java)
                intent.putExtra("url", "https://www.app-docs.example/Doc/PagePrivacy.html")
                intent.putExtra("name", "《隐私政策》")
                context!!.startActivity(intent)
            }

            //设置颜色及下划线
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false//去掉下划线
                //设置颜色
                ds.color = ContextCompat.getColor(context!!, R.color.sms_false)
            }
        }
        //根据下标实现
        style.setSpan(clickableSpanA, startA, endA, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        style.setSpan(clickableSpanB, startB, endB, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return style
    }

}
