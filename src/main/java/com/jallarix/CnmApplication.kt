/*
 * Application subclass that holds process-wide state and starts the SDKs once per process.
 * onCreate first publishes the instance through the companion's application property, then sets up
 * crash reporting, push, Fresco, BLEReader, the factory-mode flag, the login SharedPreferences and
 * the map SDK. getuserKey and getdeviceId lazily copy stored values into fields, so they work only
 * after onCreate has assigned mShare. getProcessName supplies the process name that decides
 * whether this process uploads crash reports.
 */
package com.jallarix

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Process
import android.support.multidex.MultiDex
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.baidu.mapapi.SDKInitializer
import com.draneria.slidefinish.Slide
import com.ixreno.pos.sdk.blereader.BLEReader
import com.jallarix.util.AppConfig
import com.jallarix.util.UserInfo
import com.facebook.drawee.backends.pipeline.Fresco
import com.tencent.bugly.crashreport.CrashReport
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

public class CnmApplication : Application() {
    var mShare: SharedPreferences? = null
    var iscard: Boolean = false //是否读到卡
    var g_factory_mode: Boolean = false
    /**
     * These string fields start as "", and getuserKey and getdeviceId treat "" as not yet loaded.
     */
    var dataString: String = ""
    var devicename: String = "" //设备名称
    var userKey: String = ""
    var mFile01: String = ""
    var mFile02: String = ""
    var mFileOA: String = ""
    var mFile0A: String = ""
    var mFile0C: String = ""
    var mFile05: String = ""
    var mFile1E: String = ""
    var mFile08: String = ""
    var mFile15: String = ""
    var datajson: String = ""
    var deviceId: String = ""
    var usertype: String = ""

    override fun onCreate() {
        super.onCreate()
        // Assigned before any SDK setup, so code reached from here can already use application,
        // getApplication() or getInstance.
        application = this
        MultiDex.install(this)


        /**初始化bugly */
        val context = applicationContext
        val packageName = context.packageName
        val processName = getProcessName(Process.myPid())
        val strategy = CrashReport.UserStrategy(context)
        // Only the main process uploads: this is true when the name is unknown or equals
        // packageName, while a secondary process named packageName plus ":push" gets false.
        strategy.isUploadProcess = processName == null || processName == packageName
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy)

        /**初始化极光推送 */
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)


        /**初始化fresco */
        Fresco.initialize(this)

        BLEReader.getInstance().setApplication(application)
        // Defaults to false when the flag has never been saved.
        g_factory_mode = UserInfo.getUserInfo(applicationContext, UserInfo.KEY_FACTORY_MODE, false)


        mShare = getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)

        /**初始化百度地图*/
        SDKInitializer.initialize(applicationContext)

        // Right swipe closes a screen (com.draneria.slidefinish)
        Slide.instance.init(this)

    }


    companion object {
        // Kotlin callers read it both as a property and as getApplication(), as Java does
        @get:JvmName("application")
        var application: CnmApplication? = null

        fun getApplication(): CnmApplication? = application
    }

    fun getInstance(): CnmApplication {
        // The cast throws if onCreate has not yet set application.
        return application as CnmApplication
    }



    fun getuserKey(): String? {

        // When the stored value is also "", preferences are read again on every call; mShare!!
        // throws if this runs before onCreate.
        if(userKey=="")
        {
            userKey=mShare!!.getString(AppConfig.APPKEY,"")
        }


        return  userKey
    }

    fun getdeviceId(): String? {

        if(deviceId=="")
        {
            // Loaded lazily in the same way as userKey, with "" as the default when
            // AppConfig.DEVICEID is absent.
            deviceId=mShare!!.getString(AppConfig.DEVICEID,"")
        }


        return  deviceId
    }


       private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // cmdline holds the process's command line as NUL-separated text, and readLine returns
            // it as one line.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // The predicate it <= ' ' strips leading and trailing spaces and control
                // characters, including the NUL bytes that follow the name.
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            // Any read error is logged, and the method then falls through to return null.
            throwable.printStackTrace()
        } finally {
            try {
                // The reader is null if opening the file failed, so it is closed only when it
                // exists.
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

        }
        return null
    }
}
