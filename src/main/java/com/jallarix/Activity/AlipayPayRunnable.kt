/*
 * Runs the blocking Alipay payV2 call off the main thread with the entity's payUrl and posts the
 * result to the activity's mHandler as an SDK_PAY_FLAG message.
 */
package com.jallarix.Activity

import android.os.Message
import com.alipay.sdk.app.PayTask

class AlipayPayRunnable(private val callback: AlipayCallback) : Runnable {
    override fun run() {
   val alipay =  PayTask(callback.activity)
        val result = alipay.payV2(callback.rechangeEntity.element.payUrl,true)
        val msg = Message();
        msg.what = callback.activity.SDK_PAY_FLAG
        msg.obj = result
        callback.activity.mHandler.sendMessage(msg)
    }
}
