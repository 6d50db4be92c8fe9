/*
 * On click, builds and shows a ButtomDialogView from pay_buttom_dialog, wired to a
 * RechargeActivityPayTypeListener holding this listener, and calls setdialogdismis when mType is
 * "3" and ChargeType isn't "1".
 */
package com.jallarix.Activity

import android.view.View
import com.jallarix.R
import com.jallarix.dialog.ButtomDialogView

class RechargeActivityOnClickListener(val activity: RechargeActivity) : View.OnClickListener{
    override fun onClick(v: View?){
        activity.buttomdialog = ButtomDialogView(activity, View.inflate(activity, R.layout.pay_buttom_dialog, null), false, false, RechargeActivityPayTypeListener(this))
        activity.buttomdialog!!.show()
        if (activity.mType == "3" &&activity. ChargeType != "1") {
            activity.buttomdialog!!.setdialogdismis()
        }
    }
}
