/*
 * Runs the blocking Alipay payV2 call with the activity's payUrl field, not an entity's, and posts
 * the result to mHandler under SDK_PAY_FLAG.
 */
package com.jallarix.Activity

import android.os.Message
import com.alipay.sdk.app.PayTask

class ShowDialogPayRunnable(private val callback: RechargeActivityShowDialog1) : Runnable {
    override fun run() {
   val alipay =  PayTask(callback.activity)
        val result = alipay.payV2(callback.activity.payUrl,true)
        val msg = Message();
        msg.what = callback.activity.SDK_PAY_FLAG
        msg.obj = result
        callback.activity.mHandler.sendMessage(msg)
    }
}
