/*
 * Shows the rechange_information layout below a header with an empty title.
 */
package com.jallarix.Activity

import android.os.Bundle
import com.jallarix.BaseActivity
import com.jallarix.R

class Rechangeinformation : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.rechange_information, "")
    }
}
