/*
 * Checks a remote service for a newer app version, offers it in a dialog, downloads the package on
 * a worker thread and hands it to the system installer. The caller sets an IUpdateCallback with
 * setListener, then calls startVision. startVision sends the installed versionCode and parses the
 * XML reply into mUpdateEntity and isMust. The reply either opens the dialog or reports back
 * through the listener. openDialog caches its views in fields that toUpdate, DownApk and the
 * handler later dereference with !!, so those methods assume the dialog has been shown. A
 * successful download launches the installer and then ends the process.
 */
package com.jallarix.update

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.entity.UpdateVersionEntity
import com.jallarix.util.CnmConstant
import com.jallarix.util.Utils
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString
import com.jallarix.webutil.XmlParserOneObject

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap

import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory

import okhttp3.Call
import okhttp3.OkHttpClient

import org.apache.http.HttpResponse
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.xml.sax.SAXException

class UpdateDao() : DialogUpdate.dialogClick, DialogProgress.IProgressFinishListener {


    /**
     * Requested only on API levels above 21. Inside this class, the download starts only from the
     * confirm button, so after a grant the user must press confirm again.
     */
    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    private val REQUEST_PERMISSION_CODE = 1
    var textView: TextView? = null
    var textView2: TextView? = null
    var view: View? = null
    var dialog_linear: LinearLayout? = null
    /**
     * update() builds the installer URI from this field, while DownApk writes to its parameter, so
     * callers must pass this same path.
     */
    private val downAdress = CnmConstant.NEW_APK_PATH
    private var myProgressBar: ProgressBar? = null
    var reg: RelativeLayout? = null
    private var tv_update: TextView? = null
    private var activity: Activity? = null
    /**
     * Compared against the exact string "True". The empty default lets the user cancel.
     */
    var isMust: String = ""
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates UpdateDao. Message 0 sets the progress to arg1; message 1 swaps the status text.
     * Both messages need openDialog to have filled the view fields.
     */
    internal var handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {

            when (msg.what) {
                0 -> myProgressBar!!.setProgress(msg.arg1)
                1 -> tv_update!!.setText("安装中，请稍等...")
            }
            super.handleMessage(msg)
        }

    }

    var errorInfo = ""

    private var mOkHttpClient: OkHttpClient? = null
    /**
     * Replaced only when parsing yields an object. Its url feeds toUpdate, and its
     * UpgradeAppVersionForAppResult decides whether the dialog opens.
     */
    var mUpdateEntity = UpdateVersionEntity()
    private var listener: IUpdateCallback? = null

    /**
     * Only stores errorInfo; the activity and listener are still set later.
     */
    constructor(errorInfo: String) : this() {
        this.errorInfo = errorInfo
    }


    interface IUpdateCallback {
        fun sucess()
        fun ondes()
    }


    /**
     * 打开更新对话框
     */
    fun openDialog() {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null)
        val layout: LinearLayout = view as LinearLayout
        val builder = AlertDialog.Builder(activity).create()
        // With cancelling disabled, back and outside taps do nothing, so the dialog closes only
        // through its two buttons.
        builder.setCancelable(false)
        builder.show()
        textView2 = layout.findViewById<View>(R.id.update_vision) as TextView
        textView = layout.findViewById<View>(R.id.update_content) as TextView
        dialog_linear = layout.findViewById<View>(R.id.dialog_linear) as LinearLayout
        reg = layout.findViewById<View>(R.id.reg) as RelativeLayout
        myProgressBar = layout.findViewById<View>(R.id.my_progress) as ProgressBar
        this@UpdateDao.view = layout.findViewById<View>(R.id.view)
        tv_update = layout.findViewById<View>(R.id.tv_update) as TextView
        // The window content is set after show(), replacing the AlertDialog's own layout with the
        // inflated one.
        val window = builder.window
        window!!.setContentView(layout)
        (layout.findViewById<View>(R.id.dialog_cancel) as TextView).setOnClickListener {
            // For a mandatory update, cancelling ends the process with System.exit; otherwise
            // sucess lets the caller continue without updating.
            if (isMust.equals("True")) {
                val am: ActivityManager = activity!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                am.killBackgroundProcesses("com.xincbshiper")
                System.exit(0)
                builder.dismiss()
            } else {
                listener!!.sucess()
                builder.dismiss()
            }

        }
        (layout.findViewById<View>(R.id.dialog_confirm) as TextView).setOnClickListener {
            // Strictly greater than 21, so API 22 and above check the storage permission first.
            if (Build.VERSION.SDK_INT > 21) {
                val permission: Int = ActivityCompat.checkSelfPermission(activity as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity as Activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE)
                } else {
                    toUpdate()
                }
            } else {
                toUpdate()
            }
        }
    }

    /**
     * Fires sucess then ondes once and clears the listener, so later calls do nothing.
     */
    fun donext() {
        if (listener != null) {
            listener!!.sucess()
            listener!!.ondes()
            listener = null
        }
    }

    fun startVision(activity: Activity) {
        // Returns before storing activity, and dereferences listener with !!, so setListener must
        // already have been called.
        if (!Utils.networkIsAvailable(activity)) {
            Utils.showToast(activity, "当前网络不可用")
            listener!!.sucess()
            return
        }
        this.activity = activity
        val map = HashMap<String, String>()
        // Sends the versionCode as text, which is "0" when the lookup fails.
        map.put("oldverCode", getVersion(activity))
        map.put("systemName", "AndroidApp")
        OkHttpUtils.request(activity, WebContant.WSF_Version, WebContant.UpgradeAppVersion, map, object : RequestCallback {
            @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
            override fun onTread(responseStr: String) {
                val `object` = XmlParserOneObject<UpdateVersionEntity>(UpdateVersionEntity::class.java, "UpgradeAppVersionForAppResponse")
                val factory = SAXParserFactory.newInstance()
                val parser = factory.newSAXParser()
                parser.parse(ByteArrayInputStream(responseStr.toByteArray()), `object`)
                // A null result keeps the previous entity, so stale values from an earlier check
                // can remain.
                if (`object`.oneObject != null) {
                    mUpdateEntity = `object`.oneObject as UpdateVersionEntity
                }
                val obs = XmlParerString("isMust", "UpgradeAppVersionForAppResponse")
                val p = SAXParserFactory.newInstance().newSAXParser()
                p.parse(ByteArrayInputStream(responseStr.toByteArray()), obs)
                if (obs.mResultStr != null) {
                    isMust = obs.mResultStr!!
                }

            }

            override fun onUiTread(responseStr: String) {
                // Only the value "1" shows the dialog. Any other value, including the default,
                // goes to donext.
                if (mUpdateEntity.UpgradeAppVersionForAppResult.equals("1")) {
                    openDialog()
                } else {
                    donext()
                }
            }

            // A failed request is treated like "no update", and the caller simply continues.
            override fun onFailure(call: Call, e: IOException) {
                listener!!.sucess()
            }

        })
    }


    /**
     * Runs on a new thread. contentLength is negative when the server sends no length, and toInt
     * truncates sizes above Int.MAX_VALUE, so the bar's maximum is only meaningful for known,
     * moderate sizes.
     */
    fun DownApk(url: String, downAdress: String) {
        object : Thread() {

            override fun run() {
                val client = DefaultHttpClient()
                val get = HttpGet(url)
                var response: HttpResponse
                try {
                    response = client.execute(get)
                    val entity = response.entity
                    val length = entity.contentLength
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.connect()
                    myProgressBar!!.max = length.toInt()
                    val `is` = entity.content
                    if (`is` != null) {
                        val file = File(downAdress)
                        val fileOutputStream = FileOutputStream(file)
                        try {
                        // Progress is the running byte total. For a 2500-byte body, the reads
                        // return 1024, 1024 and 452, so progress goes 1024, 2048, 2500.
                        val buf = ByteArray(1024)
                        var ch = -1
                        var count = 0
                        do {
                            ch = `is`.read(buf)
                            if (ch == -1) {
                                break
                            }
                            count += ch
                            fileOutputStream.write(buf, 0, ch)
                            myProgressBar!!.progress = count
                        } while (true)
                        // Starts the installer while still inside the try block. update() ends the
                        // process on both API branches.
                        update()
                        fileOutputStream.flush()
                        } finally {
                        fileOutputStream.close()
                        }
                    }
                    down()
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity?.runOnUiThread {
                        UIHelper.show(activity, "下载出错")
                        reg!!.visibility = View.GONE
                        textView2!!.visibility = View.VISIBLE
                        textView!!.visibility = View.VISIBLE
                        dialog_linear!!.visibility = View.VISIBLE
                        view!!.visibility = View.VISIBLE
                    }
                }

            }

        }.start()
    }


    /**
     * Sends an empty message 0, whose arg1 is 0, so the handler resets the bar to 0.
     */
    fun down() {
        object : Thread() {

            override fun run() {
                handler.sendEmptyMessage(0)
            }

        }.start()
    }

    /**
     * API 24 and above must share the file through FileProvider with a read grant. The authority
     * "com.jallarix" has to match a provider declared in the manifest, or getUriForFile throws.
     * Older versions pass a plain file URI.
     */
    private fun update() {
        handler.sendEmptyMessage(1)
        if (Build.VERSION.SDK_INT >= 24) {//Android N 及以上通过 FileProvider 提供安装包
            val fileUri = FileProvider.getUriForFile(activity!!, "com.jallarix", File(downAdress))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
            activity!!.startActivity(intent)
            System.exit(0)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.fromFile(File(downAdress)), "application/vnd.android.package-archive")
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity!!.startActivity(intent)
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    /**
     * Must be called before startVision, because several paths dereference the listener with !!.
     */
    fun setListener(listener: IUpdateCallback) {
        this.listener = listener
    }


    /**
     * 得到当前APP版本号
     */
    fun getVersion(activity: Activity): String {
        // Any exception, including a missing package, makes the method return "0".
        val versionCode: Int
        try {
            versionCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
            return versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0.toString()
    }

    /**
     * Empty; the class takes no action on this callback.
     */
    fun onSuccess(what: Int, `object`: Any) {}

    /**
     * Hides the text and buttons and shows the progress area, then downloads from the
     * server-supplied url. It needs openDialog to have run first.
     */
    fun toUpdate() {
        textView2!!.visibility = View.GONE
        textView!!.visibility = View.GONE
        dialog_linear!!.visibility = View.GONE
        view!!.visibility = View.GONE
        reg!!.visibility = View.VISIBLE
        DownApk(mUpdateEntity.url, downAdress)
    }


    var ver_url = ""
    /**
     * ver_url is stored every time, but DialogUpdate opens only for error code "100000" and only
     * when an activity has been stored.
     */
    fun onError(what: Int, errorCode: String, errorInfo: String, ver_url: String) {
        this.ver_url = ver_url
        if (activity != null && errorCode == "100000") {
            DialogUpdate(activity!!, this, ver_url).show(activity!!)
        }
    }

    /**
     * Both DialogUpdate callbacks are empty, so clicks in that dialog trigger nothing here.
     */
    override fun DialogClick(`object`: Any?) {
    }

    override fun Dismiss(`object`: Any?) {}


    private fun loadProgressDialog(downUrl: String, fileName: String) {
        val dialog = DialogProgress(activity, downUrl, fileName)
        dialog.setListener(this)
        dialog.show(0, activity)
    }


    /**
     * Shows the message and exits immediately, so the toast may not stay visible.
     */
    override fun onProgressErrorer() {
        UIHelper.show(activity, "下载出错")
        System.exit(0)
    }


    /**
     * 进度条下载完成事件监听
     */
    override fun onProgressFinish(type: Int, downPath: String) {
    }

    /**
     * 系统安装APK
     */
    private fun installApk(downAdress: String) {

        if (activity != null)
            UIHelper.closeLoadingDialog(activity as UIHelper.WindowsPopListner)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse("file://" + downAdress), "application/vnd.android.package-archive")
        activity!!.startActivity(intent)
        System.exit(0)
    }

    /**
     * Runs one ping to an external host and blocks in waitFor, so it should not be called on the
     * main thread. Exit status 0 means reachable; IO errors or interruption return false.
     */
    fun isNetworkOnline(): Boolean {
        val runtime = Runtime.getRuntime()
        var ipProcess: Process? = null
        var status = -1
        try {
            ipProcess = runtime.exec("ping -c 1 " + "www.baidu.com")
            status = ipProcess!!.waitFor()
            Log.i("Avalible", "Process:" + status)
            return if (status == 0) true else false
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Empty; cancelling from DialogUpdate has no effect in this class.
     */
    override fun clickCannecl() {}
}
