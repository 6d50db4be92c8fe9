package com.jallarix.Activity

import android.view.View

/**
 * Click listener whose onClick has an empty body, so attaching it produces no action.
 */
class ConnectBluetoothClickListener:View.OnClickListener {
    override fun onClick(view: View?) {
    }



}
