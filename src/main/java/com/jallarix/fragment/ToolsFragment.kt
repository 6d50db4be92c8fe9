/*
 * Shows the tools menu, where each row opens the settings, account, meter list, about or map
 * screen, and the logout row asks for confirmation first. On confirmation it calls
 * AppManager.finishAllActivity, starts LoginActivity, blanks the saved user id and password, and
 * clears the JPush alias and tags, with mAliasCallback logging the result. mShare is opened
 * through init in onCreateView, before onViewCreated attaches the listeners that use it.
 */
package com.jallarix.fragment

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import com.jallarix.Activity.AboutUsActivity
import com.jallarix.Activity.LoginActivity
import com.jallarix.Activity.MapActivity
import com.jallarix.Activity.MyAccountInfoActivity
import com.jallarix.Activity.SettingActivity
import com.jallarix.Activity.TableActivity.MyTableActivity
import com.jallarix.R
import com.jallarix.dialog.DialogDoubleBtn
import com.jallarix.util.AppConfig
import com.jallarix.util.AppManager

class ToolsFragment : Fragment() {
    /**
     * Login preferences, set in init and written only by the logout handler.
     */
    var mShare: SharedPreferences? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater!!.inflate(R.layout.tools_fragment, container, false)
        init()
        return view
    }

    private fun init() {
        mShare = activity!!.getSharedPreferences(
            AppConfig.SHARE_LOGIN_TAG, 0
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener {
            var intent: Intent? = null
            intent = Intent(activity, SettingActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_my_accountinfo).setOnClickListener {
            var intent = Intent(activity, MyAccountInfoActivity::class.java)
            // "mType" "2" is the only extra that any of these rows sends.
            intent.putExtra("mType", "2")
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_mytable).setOnClickListener {
            var intent = Intent(activity, MyTableActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_we).setOnClickListener {

            var intent = Intent(activity, AboutUsActivity::class.java)
            startActivity(intent)
        }


        requireView().findViewById<RelativeLayout>(R.id.rl_map).setOnClickListener {
            val intent = Intent(activity, MapActivity::class.java)
            startActivity(intent)
        }


        requireView().findViewById<RelativeLayout>(R.id.rl_out).setOnClickListener {
            DialogDoubleBtn(activity, object : DialogDoubleBtn.DialogClickLisetener {
                override fun DialogClick(`object`: Any?) {
                    AppManager.appManager.finishAllActivity()
                    val intent = Intent()
                    intent.setClass(
                        activity,
                        LoginActivity::class.java
                    )
                    startActivity(intent)
                    // The keys are overwritten with empty strings rather than removed, and each
                    // edit commits synchronously on its own.
                    mShare!!.edit().putString(AppConfig.SHARE_USERID, "").commit()
                    mShare!!.edit().putString(AppConfig.SHARE_PASSWORD, "").commit()
                    // Runs after the preferences are blanked, and its outcome arrives later in
                    // mAliasCallback.
                    cancleTagAndAlias()
                }
            }, "确定要退出登陆吗？").show(activity)

        }

    }

    /**
     * An empty alias and an empty tag set clear both in one JPush call. activity must still be
     * attached when this runs.
     */
    internal fun cancleTagAndAlias() {
        val set = HashSet<String>()
        JPushInterface.setAliasAndTags(activity, "", set, mAliasCallback)
    }

    //  极光推送别名 回调
    val mAliasCallback: TagAliasCallback = TagAliasCallback { code, alias, tags ->
        when (code) {
            // Every outcome, success included, is logged at error level under the tag "TAG".
            0 -> Log.e("TAG", "Set tag and alias success极光推送别名设置成功")
            // 6002 is the timeout code named in this message. The callback only logs, so it
            // schedules no retry.
            6002 -> Log.e(
                "TAG",
                "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试"
            )
            else -> Log.e("TAG", "极光推送设置失败，Failed with errorCode = $code")
        }
    }
}
