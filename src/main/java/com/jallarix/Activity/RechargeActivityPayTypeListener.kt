/*
 * Applies the pay type picked in the bottom dialog. It maps the checked label to an mPaytype code,
 * updates the recharge icon and label, saves the code in mShare under AppConfig.PAYTYPE and closes
 * the dialog.
 */
package com.jallarix.Activity

import android.widget.ImageView
import android.widget.TextView
import com.jallarix.R
import com.jallarix.dialog.ButtomDialogView
import com.jallarix.util.AppConfig

class RechargeActivityPayTypeListener(private val onClick: RechargeActivityOnClickListener) : ButtomDialogView.ButtomDialog {
    override fun getcheckend(checkid:String) {
        if (checkid == "支付宝") {
            // The activity is reached through the click listener that created this object.
            onClick.activity.mPaytype = "02"
            onClick.activity.findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.zhifubao)
            onClick.activity.findViewById<TextView>(R.id.tv_type_recharge).setText("支付宝")
        } else if (checkid == "微信") {
            onClick.activity.mPaytype = "03"
            onClick.activity.findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.weixin)
            onClick.activity.findViewById<TextView>(R.id.tv_type_recharge).setText("微信")
        } else if (checkid == "云闪付") {
            onClick.activity.mPaytype = "07"
            onClick.activity.findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.yunshanfu)
            onClick.activity.findViewById<TextView>(R.id.tv_type_recharge).setText("云闪付")
        } else {
            onClick.activity.mPaytype = "06"
            onClick.activity.findViewById<ImageView>(R.id.iv_type_recharge).setBackgroundResource(R.drawable.cztrue)
            onClick.activity.findViewById<TextView>(R.id.tv_type_recharge).setText("余额")
        }
        // commit() writes synchronously, so the stored pay type is saved before the dialog is
        // dismissed.
        onClick.activity.mShare!!.edit().putString(AppConfig.PAYTYPE, onClick.activity.mPaytype).commit()
        onClick.activity.buttomdialog!!.dismiss()
    }
}
