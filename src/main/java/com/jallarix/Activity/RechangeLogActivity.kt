/*
 * Shows the rechangelog layout below a header whose title is a fixed Chinese notice string.
 */
package com.jallarix.Activity

import android.os.Bundle
import com.jallarix.BaseActivity
import com.jallarix.R

class RechangeLogActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.rechangelog, "充值须知")
    }


}
