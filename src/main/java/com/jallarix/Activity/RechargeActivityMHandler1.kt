/*
 * Turns a payment result message into UI actions. It builds a PayResult from the message's map
 * and, on status "9000", destroys dialogDoubleBtn and calls lunxun. On any other status it
 * dismisses the loading dialog and shows a text chosen by the status.
 */
package com.jallarix.Activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.jallarix.pay.PayResult

class RechargeActivityMHandler1 (private val activity: RechargeActivity) : Handler(){
    @SuppressLint("HandlerLeak")
    override fun handleMessage(msg: Message) {
        val payResult = PayResult(msg.obj as Map<String, String>)
        val resultInfo = payResult.result
        val resultStatus = payResult.resultStatus
        if (TextUtils.equals(resultStatus, "9000")) {
            if (activity.dialogDoubleBtn != null) {
                activity.dialogDoubleBtn!!.destroy()
            }
            activity.lunxun()
        } else {
            activity.dialog!!.dismisLoadingDialog()
            // Status "6001" shows no text at all, and any status other than 4000, 6001 and 8000
            // shows 支付错误.
            if (resultStatus.equals("4000")) {
                activity.showtext("支付失败")
            } else if (resultStatus.equals("6001")) {
            } else if (resultStatus.equals("8000")) {
                activity.showtext("支付结果确认中")
            } else {
                activity.showtext("支付错误")
            }
        }
    }
}
