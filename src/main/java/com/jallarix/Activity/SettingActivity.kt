/*
 * Settings screen that shows the cache size and app version, and offers clearing the cache,
 * changing the password, checking for updates and cancelling the account. Click listeners are
 * attached once in onCreate through setListener. Account cancellation goes from a confirmation
 * dialog to cancel_account, a signed web request, XML parsing of the reply and, on success, a
 * logout that clears the saved credentials and the JPush alias and tags. The loading dialog built
 * in onCreate is shared by every later step that shows or dismisses it.
 */
package com.jallarix.Activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.dialog.DialogDoubleBtn
import com.jallarix.update.UpdateDao
import com.jallarix.util.AppConfig
import com.jallarix.util.AppManager
import com.jallarix.util.CleanDataUtils
import com.jallarix.util.DataCleanManager
import com.jallarix.util.JNITest
import com.jallarix.util.TimeUtil
import com.jallarix.util.Utils
import com.jallarix.util.WindowUiProxy
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParserResult
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.HashMap
import java.util.HashSet
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call

/**
 * 设置界面
 */
class SettingActivity : BaseActivity(), UpdateDao.IUpdateCallback {
    /**
     * Created in onCreate; the later `!!` uses assume onCreate has already run.
     */
    var dialog: WindowUiProxy? = null
    val dcManager = DataCleanManager(this)
    /**
     * One UpdateDao is reused for every update check; the listener is set again before each start.
     */
    val dao = UpdateDao()
    /**
     * Logs the JPush outcome by code: 0 is success, 6002 is the timeout case, and any other code
     * is logged with its number.
     */
    val mAliasCallback = TagAliasCallback { code, alias, tags ->
        when (code) {
            0 -> Log.e("TAG", "Set tag and alias success\u6781\u5149\u63a8\u9001\u522b\u540d\u8bbe\u7f6e\u6210\u529f")
            6002 -> Log.e("TAG", "Failed to set alias and tags due to timeout. Try again after 60s.\u6781\u5149\u63a8\u9001\u522b\u540d\u8bbe\u7f6e\u5931\u8d25\uff0c60\u79d2\u540e\u91cd\u8bd5")
            else -> Log.e("TAG", "\u6781\u5149\u63a8\u9001\u8bbe\u7f6e\u5931\u8d25\uff0cFailed with errorCode = $code")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.activity_setting, "设置")
        dialog = WindowUiProxy(this)
        dialog!!.createLoadingDialog(this)
        init()
        setListener()
        // Keeps the whole part before the first "." plus the last character, so "3.5K" becomes
        // "3K"; if the size has no ".", substring throws and the label keeps its layout text.
        try { // 显示缓存大小
            val cache = CleanDataUtils.getTotalCacheSize(this)
            val s = cache.substring(cache.length - 1, cache.length)
            val i = cache.indexOf(".")
            val str = cache.substring(0, i)
            (findViewById<View>(R.id.tv_cache) as TextView).setText(str + s)
        } catch (e: Exception) {
        }
    }

    /**
     * Empty override of the BaseActivity hook.
     */
    override fun ondes() {

    }

    private fun init() {
    }

    private fun setListener() {
        // Clears the cache, then reads and formats the size the same way as onCreate; any
        // exception prints a stack trace and leaves the label unchanged.
        findViewById<RelativeLayout>(R.id.rl_clean).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { // 清理缓存
                try {
                    CleanDataUtils.clearAllCache(this@SettingActivity)
                    val cache = CleanDataUtils.getTotalCacheSize(this@SettingActivity)
                    val s = cache.substring(cache.length - 1, cache.length);
                    val i = cache.indexOf(".")
                    val str = cache.substring(0, i)
                    Utils.showToast(this@SettingActivity, "清理缓存完成");
                    (findViewById<View>(R.id.tv_cache) as TextView).setText(str + s)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        });
        findViewById<RelativeLayout>(R.id.rl_up_pass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { // 修改密码
                val intent = Intent(this@SettingActivity, UpdatePasswordActivity::class.java)
                startActivity(intent)
            }
        });
        findViewById<RelativeLayout>(R.id.rl_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { // 检查更新
                // Registering this activity first lets UpdateDao report back through sucess below.
                dao.setListener(this@SettingActivity)
                dao.startVision(this@SettingActivity)
            }
        });
        findViewById<RelativeLayout>(R.id.rl_cancel_account).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { // 注销账号
                // cancel_account runs only from the dialog's confirm callback.
                DialogDoubleBtn(this@SettingActivity, object : DialogDoubleBtn.DialogClickLisetener {
                    override fun DialogClick(con: Any?) {
                        cancel_account()
                    }

                }, "确定要注销账号吗？").show(this@SettingActivity)

            }
        });
        (findViewById<View>(R.id.tv_version) as TextView).setText(getVersion(this@SettingActivity))


    }

    /**
     * UpdateDao callback, shown as a toast saying the installed version is the latest.
     */
    override fun sucess() {
        Utils.showToast(this@SettingActivity, "该版本为最新版本");
    }

    /**
     * 注销账号
     */
    internal fun cancel_account() {
        dialog!!.showingDilog("正在注销中。。")
        // The timestamp is sent as dataTime and is also an input to dataMac, so both must use this
        // same value.
        val dataTiem = TimeUtil.getTime2()
        val map: MutableMap<String, String> = HashMap()
        map["userId"] = mUserId
        map["dataTime"] = dataTiem
        val mac = JNITest.getMacByAppKey(mUserId, dataTiem, CnmApplication.getApplication()!!.getuserKey())
        map["dataMac"] = mac
        // Written by onTread and read by onUiTread, so the success check depends on onTread
        // finishing first.
        var strResult = ""
        OkHttpUtils.request(this@SettingActivity, WebContant.USER_WSDL, WebContant.CancellationAccount, map, object : RequestCallback {
            // A network failure only closes the loading dialog and shows no message.
            override fun onFailure(call: Call, e: IOException) {
                dialog!!.dismisLoadingDialog()
            }

            override fun onTread(response: String) {
                val stt = response
                // 解析xml数据
                val myXmlHandler = XmlParserResult("CancellationAccountResult")
                // Parser errors are not caught here, so a malformed reply leaves strResult empty.
                val sp = SAXParserFactory.newInstance().newSAXParser()
                val ins = ByteArrayInputStream(stt.toByteArray())
                sp.parse(ins, myXmlHandler) // 解析输入流
                strResult = myXmlHandler.mResultStr
            }

            override fun onUiTread(responseStr: String) {
                dialog!!.dismisLoadingDialog()
                // Only a result of "0" counts as success; any other value just closes the dialog
                // and stays on this screen.
                if (strResult == "0") {
                    UIHelper.show(this@SettingActivity, "注销成功")
                    // Every open activity is finished before the login screen starts, so back
                    // cannot return to a logged-in screen.
                    AppManager.appManager.finishAllActivity()
                    val intent = Intent()
                    intent.setClass(this@SettingActivity, LoginActivity::class.java)
                    startActivity(intent)
                    // Credentials are cleared by writing empty strings, each with its own
                    // synchronous commit.
                    mShare!!.edit().putString(AppConfig.SHARE_USERID, "").commit()
                    mShare!!.edit().putString(AppConfig.SHARE_PASSWORD, "").commit()
                    cancleTagAndAlias()
                }
            }

        })
    }

    /**
     * Returns the package versionName, or "0" if the lookup throws.
     */
    fun getVersion(activity: Activity): String { // 获取版本号
        try {
            val pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0)
            return pi.versionName.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0.toString()
    }

    private fun cancleTagAndAlias() { // 清空别名跟标签
        // An empty alias and an empty tag set are sent so the device stops receiving pushes
        // addressed to the account; mAliasCallback logs the result.
        val alias = ""
        val tags = HashSet<String>()
        // 调用JPush API设置Tag
        JPushInterface.setAliasAndTags(this@SettingActivity, alias, tags, mAliasCallback)
    }

}
