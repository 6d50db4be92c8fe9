/*
 * Base FragmentActivity for filter-list screens. It registers itself with AppManager, shows
 * base_filter_list_layout, reads the logged-in user id from SharedPreferences and reports resume
 * and pause to MobclickAgent. Data reaches the list through setResultData, which forwards it to
 * filterListFragment.
 */
package com.jallarix.Activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.jallarix.R
import com.jallarix.fragment.FilterListFragment
import com.jallarix.util.AppConfig
import com.jallarix.util.AppManager
import com.umeng.analytics.MobclickAgent

open class BaseFilterFragmentActivity : FragmentActivity() {
    lateinit var mUserId: String
    /**
     * Must be assigned before setResultData is called, or a lateinit access exception is thrown.
     */
    lateinit var filterListFragment: FilterListFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.appManager.addActivity(this)
        setContentView(R.layout.base_filter_list_layout)
        val sp = getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, MODE_PRIVATE)
        // Falls back to an empty string when no user id has been stored.
        mUserId = sp.getString(AppConfig.SHARE_USERID, "")
        AppManager.appManager.addActivity(this)
    }

    /**
     * 将数据传递给筛选列表Fragment
     */
    fun setResultData(keyString: String, context: Context, strList: List<String>) {
        filterListFragment.setAdapterData(keyString, context, strList)
    }

    override fun onBackPressed() {
        // Finishes only when at most one fragment is present; otherwise the press is swallowed,
        // because super is not called.
        if (supportFragmentManager.fragments.size<=1){
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    fun showListFragment(){
    }
}
