/*
 * Gives a pager one page per fragment in the supplied list, in list order; a null list yields zero
 * pages.
 */
package com.jallarix.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MainFragmentAdapter(fragmentManager: FragmentManager, val mFragmentList: List<Fragment>?) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment? {
        return if (mFragmentList != null && mFragmentList.size >= position) mFragmentList[position] else null
    }

    override fun getCount(): Int {
        return if (mFragmentList != null) mFragmentList.size else 0
    }

}
