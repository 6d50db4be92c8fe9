/*
 * Builds a log tab of buttons that open record, alarm, system info, selection guide and dynamic
 * password screens. Which record and alarm screens open, and which extras they get, depends on the
 * user type and code read lazily from login shared preferences. The dynamic password button's
 * visibility comes from a tab list held by HomeFragment.insert, which must be set before this view
 * is created. Each onCreateView publishes the instance in the companion insert, so other code can
 * call setvisable/setunvisable on the most recently created view.
 */
package com.jallarix.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.jallarix.Activity.GetDynamicPasswordActivity
import com.jallarix.Activity.SelectionGuideActivity
import com.jallarix.Activity.TableActivity.AlarmRecordActivity
import com.jallarix.Activity.TableActivity.AlarmRecordDetailActivity
import com.jallarix.Activity.TableActivity.OnlineRecordActivity
import com.jallarix.Activity.TableActivity.RemoteOperationActivity
import com.jallarix.Activity.TableActivity.RemoteRecordActivity
import com.jallarix.Activity.TableActivity.SystemInfoActivity
import com.jallarix.Contant.WebContant
import com.jallarix.R
import com.jallarix.entity.HomeBottonEntity
import com.jallarix.util.AppConfig
import com.jallarix.webutil.UIHelper

@SuppressLint("ValidFragment")
class LogFragment : Fragment() {
    /**
     * Opened in onViewCreated only when still null; getUserTypeString and getCoDeString use !! on
     * it, so they need onViewCreated to have run.
     */
    var mShare: SharedPreferences? = null
    /**
     * Taken from HomeFragment's current instance each time the view is created, not kept as a
     * separate copy of the data.
     */
    var mBottonList: HomeBottonEntity? = null
    /**
     * Empty means not yet loaded; if the stored value is also empty, every later call reads
     * preferences again.
     */
    var userType = ""
    var code = ""
    var mUserId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Overwritten by every view creation, so insert always refers to the last instance
        // inflated.
        insert = this
        return inflater.inflate(R.layout.log_fragment, container, false)
    }

    /**
     * 动态密码按钮显示
     */
    fun setvisable() {
        // view!! throws if this is called before onCreateView returns or after the view is gone.
        if (view!!.findViewById<Button>(R.id.bt_Dynamic_password) != null)
            view!!.findViewById<Button>(R.id.bt_Dynamic_password).visibility = View.VISIBLE
    }

    /**
     * 动态密码按钮隐藏
     */
    fun setunvisable() {
        if (view!!.findViewById<Button>(R.id.bt_Dynamic_password) != null){
            view!!.findViewById<Button>(R.id.bt_Dynamic_password).visibility = View.GONE
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mShare == null)
            mShare = activity!!.getSharedPreferences(AppConfig.SHARE_LOGIN_TAG,
                    0)
        // This read is outside the try below, so a null HomeFragment.insert is not turned into a
        // toast.
        mBottonList = HomeFragment.insert!!.mBottonList

        try {
            // Scans for the tab with ID "700000". If its index list contains "700100", the dynamic
            // password button is shown. If that list is empty, the button is hidden. With no such
            // tab, the layout's own visibility stays. Any error while scanning only shows a toast.
            if (mBottonList!!.list0.size != 0) {
                var i = 0
                val length0 = mBottonList!!.list0.size
                while (i < length0) {
                    if (((mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).tabID == "700000")) {
                        if ((mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.size != 0) {
                            var j = 0
                            val length = (mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.size
                            // E.g. Index ["700200", "700100"] shows the button at j = 1; Index
                            // ["700200"] changes nothing, because only an empty list hides it.
                            while (j < length) {
                                if (((mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.get(j) != null)) {
                                    if (((mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.get(j) as String) == "700100") {
                                        setvisable()
                                    }
                                }
                                j++
                            }
                        } else {
                            setunvisable()
                        }
                    }
                    i++
                }
            }
        } catch (e: Exception) {
            UIHelper.show(context, "出错了")
        }

        // Fills the code and userType fields before any click listener reads them; the return
        // values are not used here.
        getCoDeString()
        getUserTypeString()
        this.view!!.findViewById<Button>(R.id.tv_remote).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var intent = Intent()

                if (userType == "1111") {
                    intent = Intent(activity, RemoteRecordActivity::class.java)// 实时记录
                    intent.putExtra(RemoteRecordActivity.CODE, code)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY,
                            WebContant.AppRechargeRecordDetailListForApp)
                } else if (userType == "2222") {
                    intent = Intent(activity, RemoteOperationActivity::class.java)// 运维登录
                    intent.putExtra(RemoteOperationActivity.URL_KEY,
                            WebContant.appRechargeRecord)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY,
                            WebContant.AppRechargeRecordDetailListForApp)
                } else {
                    intent = Intent(activity, RemoteOperationActivity::class.java)
                    intent.putExtra(RemoteOperationActivity.URL_KEY,
                            WebContant.appRechargeRecord)
                    intent.putExtra(OnlineRecordActivity.URL_DETAIL_KEY,
                            WebContant.AppRechargeRecordDetailListForApp)
                }
                // Every branch also passes the detail URL and the user type.
                intent.putExtra(RemoteOperationActivity.USER_TYPE, userType)
                startActivity(intent)
            }
        })
        this.view!!.findViewById<Button>(R.id.tv_alarm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent()
                // Type 1111 opens alarm details for its code. Every other type opens the alarm
                // list with the query URL.
                if (userType == "1111") {
                    intent.setClass(activity, AlarmRecordDetailActivity::class.java)

                    intent.putExtra(OnlineRecordActivity.CODE, code)
                } else {
                    intent.setClass(activity, AlarmRecordActivity::class.java)
                    intent.putExtra(AlarmRecordActivity.URL_KEY,
                            WebContant.SelectAlarmInfoByCondition)
                }
                intent.putExtra(AlarmRecordActivity.USER_TYPE, userType)
                startActivity(intent)
            }
        })
        this.view!!.findViewById<Button>(R.id.tv_system).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, SystemInfoActivity::class.java)
                intent.putExtra(AlarmRecordActivity.USER_TYPE, userType)
                startActivity(intent)
            }
        })
        this.view!!.findViewById<Button>(R.id.bt_Selection_Guide).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, SelectionGuideActivity::class.java)
                startActivity(intent)
            }
        })
        this.view!!.findViewById<Button>(R.id.bt_Dynamic_password).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, GetDynamicPasswordActivity::class.java)
                startActivity(intent)
            }
        })

    }

    /**
     * 获取用户类型
     */
    fun getUserTypeString(): String {
        // Caches the first non-empty value in the field.
        if (userType.length == 0) {
// 1111 用户登录
// 2222 运维登录
// 3333运营登录
            userType = mShare!!.getString(AppConfig.USERTYPE, "")
        }
        return userType
    }

    /**
     * 获取用户CODE
     */
    fun getCoDeString(): String {
        if (code.length == 0) {
            // Caches the code the same way as the user type, with an empty string as the default.
            code = mShare!!.getString(AppConfig.CODE, "")
        }
        return code
    }

    /**
     * Holds a static reference to the last created fragment; the lint warnings about static field
     * leaks and fragment constructors are suppressed here and on the class.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        var insert: LogFragment? = null
    }
}
