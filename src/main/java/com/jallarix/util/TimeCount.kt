/*
 * Count-down timer that disables a TextView, shows the remaining seconds on grey on each tick, and
 * re-enables it with its prompt text on blue when the count ends.
 */
package com.jallarix.util

import android.graphics.Color
import android.os.CountDownTimer
import android.widget.TextView

/**
 * 类描述：倒计时，用于获取验证码按钮
 */
class TimeCount(
    millisInFuture: Long,//总时长
    countDownInterval: Long,//计时的时间间隔
    private val textView: TextView//显示倒计时的控件
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() { //计时完毕时触发
        textView.setEnabled(true)
        textView.setText("获取验证码")
        textView.setBackgroundColor(Color.parseColor("#1890FF"))
    }

    override fun onTick(millisUntilFinished: Long) { //计时过程显示
        textView.setEnabled(false)
        // Integer division truncates, so 59,500 ms shows as 59.
        textView.setText((millisUntilFinished / 1000).toString() + "S后重新获取")
        textView.setBackgroundColor(Color.parseColor("#D9D9D9"))
    }
}
