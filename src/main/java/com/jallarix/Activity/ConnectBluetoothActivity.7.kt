package com.jallarix.Activity

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.ixreno.pos.sdk.blereader.BLEReader
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.R
import com.jallarix.entity.WriteCPU1Bean
import com.jallarix.util.Send10CardUtil
import com.jallarix.util.Send20CardUtil
import com.jallarix.util.Utils
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString
import java.io.ByteArrayInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call

class ConnectBluetoothActivity : BaseActivity() {
    companion object {
        var BLUE_CODE: Int = 0
        var USER_TYPE: String = ""
        var insert: ConnectBluetoothActivity? = null
    }

    private var MeterID: String = ""
    private var ICType: String = ""
    private var cardNo: String = ""
    internal var g_ota_pernext = 0
    internal var g_ota_timenext = 0

    // Message 1 shows the progress bar, message 2 hides it
    private var myhandler: Handler = Handler(Handler.Callback {
        when (it.what) {
            1 -> {
                // Every message 1 adds a new ProgressBar to the content view, and progressDialog
                // points at the newest one.
                progressDialog = createProgressBar(this@ConnectBluetoothActivity)
                progressDialog!!.visibility = View.VISIBLE
            }
            // Needs an earlier message 1, because progressDialog is dereferenced with !!.
            2 -> progressDialog!!.visibility = View.GONE
            else -> {
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        false
    })

    var logdata: String = ""

    private fun Write02txt(writeCPU1Bean: WriteCPU1Bean) {
        UIHelper.show(this@ConnectBluetoothActivity, logdata.length.toString())
        // Twelve digits, from year down to minute, sent as dataTime.
        val formatter = SimpleDateFormat("yyyyMMddHHmm")
        val datestr = formatter.format(Date())

        val mListString = HashMap<String, String>()
        SendData("120006001200000000", false)
        // A fixed 500 ms pause gives the reader time to answer before the next command goes out.
        // Nothing confirms that the reply has arrived.
        Thread.sleep(500)
        SendData("00A40000023f01")
        Thread.sleep(500)
        SendData("0020000006112233445566")
        Thread.sleep(500)
        // The shared reply buffer is cleared just before the command whose answer is read, so
        // replies to the earlier commands are not taken for this one.
        CnmApplication.getApplication()!!.dataString = ""
        SendData("805000020B01" + writeCPU1Bean.file02 + "123456789012")
        Thread.sleep(500)

        mListString["userId"] = mUserId
        mListString["file02"] = writeCPU1Bean.file02
        // The reply is cut to drop its first four and last four characters, so a reply shorter
        // than eight characters throws here. The last four are the status word checked elsewhere
        // against 9000.
        val chargeData = CnmApplication.getApplication()!!.dataString.substring(4, CnmApplication.getApplication()!!.dataString.length - 4)
        mListString["chargeData"] = chargeData
        mListString["cardNo"] = cardNo
        mListString["dataTime"] = datestr
        mListString["dataMac"] = ""

        var cmd = ""

        OkHttpUtils.request(
            this@ConnectBluetoothActivity, WebContant.getWSC_Card(),
            WebContant.getWriteCNCard02File(), mListString, object : RequestCallback {
                override fun onTread(responseStr: String) {
                    val cmdpath = (WebContant.getWriteCNCard02File() + "Result")
                    val mXmlParerString = XmlParerString("cmd", cmdpath)

                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    parser.parse(ByteArrayInputStream(responseStr.toByteArray()), mXmlParerString)
                    // cmd stays empty when the response has no result element, so the step below
                    // sends nothing to the card.
                    if (mXmlParerString.mResultStr != null) {
                        cmd = mXmlParerString.mResultStr!!
                    }
                }

                override fun onUiTread(responseStr: String) {
                    // cmd is filled by onTread and read here. An empty value means there is no
                    // server command to forward.
                    if (cmd != "") {
                        CnmApplication.getApplication()!!.dataString = ""
                        SendData(cmd)
                        // Waits 300 ms for the card's reply before it is read. A slower reply
                        // leaves dataString empty, and the step is skipped.
                        Thread.sleep(300)
                        if (CnmApplication.getApplication()!!.dataString != "") {
                            // A step counts as done only when the reply ends in 9000. Otherwise
                            // the chain stops here without a message.
                            val cmdstr = (CnmApplication.getApplication()!!.dataString).substring(CnmApplication.getApplication()!!.dataString.length - 4, CnmApplication.getApplication()!!.dataString.length)
                            if (cmdstr == "9000") {
                                // The writes are chained as 02 then 08 then 1e. Each one starts
                                // only after the previous card write ends in 9000.
                                Write08txt(writeCPU1Bean)
                            }
                        }
                    }
                }

                // With an empty failure handler, a network error ends the chain with no feedback.
                override fun onFailure(call: Call, e: IOException) {
                }

            }
        )
    }


    private fun Write08txt(writeCPU1Bean: WriteCPU1Bean) {
        UIHelper.show(this@ConnectBluetoothActivity, logdata.length.toString())
        val formatter = SimpleDateFormat("yyyyMMddHHmm")
        val datestr = formatter.format(Date())

        val mListString = HashMap<String, String>()
        SendData("00A40000020008")
        Thread.sleep(500)
        CnmApplication.getApplication()!!.dataString = ""
        SendData("0084000004")
        Thread.sleep(500)

        mListString["userId"] = mUserId
        mListString["file08"] = writeCPU1Bean.file08
        // Takes the eight characters after the first four of the reply. A reply shorter than
        // twelve characters throws.
        var random = CnmApplication.getApplication()!!.dataString.substring(4, 12)
        mListString["random"] = random
        mListString["cardNo"] = cardNo
        mListString["dataTime"] = datestr
        mListString["dataMac"] = ""

        var cmd = ""

        OkHttpUtils.request(
            this@ConnectBluetoothActivity, WebContant.getWSC_Card(),
            WebContant.getWriteCNCard08File(), mListString, object : RequestCallback {
                override fun onTread(responseStr: String) {
                    val cmdpath = (WebContant.getWriteCNCard08File() + "Result")
                    val mXmlParerString = XmlParerString("cmd", cmdpath)

                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    parser.parse(ByteArrayInputStream(responseStr.toByteArray()), mXmlParerString)
                    if (mXmlParerString.mResultStr != null) {
                        cmd = mXmlParerString.mResultStr!!
                    }
                }

                override fun onUiTread(responseStr: String) {
                    if (cmd != "") {
                        CnmApplication.getApplication()!!.dataString = ""
                        SendData(cmd)
                        Thread.sleep(300)
                        if (CnmApplication.getApplication()!!.dataString != "") {
                            val cmdstr = (CnmApplication.getApplication()!!.dataString).substring(CnmApplication.getApplication()!!.dataString.length - 4, CnmApplication.getApplication()!!.dataString.length)
                            if (cmdstr == "9000") {
                                Write1etxt(writeCPU1Bean)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                }

            }
        )
    }

    private fun Write1etxt(writeCPU1Bean: WriteCPU1Bean) {
        val formatter = SimpleDateFormat("yyyyMMddHHmm")
        val datestr = formatter.format(Date())

        val mListString = HashMap<String, String>()
        SendData("00A4000002001E")
        Thread.sleep(500)
        CnmApplication.getApplication()!!.dataString = ""
        SendData("0084000004")
        Thread.sleep(500)

        mListString["userId"] = mUserId
        mListString["file1e"] = writeCPU1Bean.file1E
        var random = CnmApplication.getApplication()!!.dataString.substring(4, 12)
        mListString["random"] = random
        mListString["cardNo"] = cardNo
        mListString["dataTime"] = datestr
        mListString["dataMac"] = ""

        var cmd = ""

        OkHttpUtils.request(this@ConnectBluetoothActivity, WebContant.getWSC_Card(),
            WebContant.getWriteCNCard1eFile(), mListString, object : RequestCallback {
                override fun onTread(responseStr: String) {
                    val cmdpath = (WebContant.getWriteCNCard1eFile() + "Result")
                    val mXmlParerString = XmlParerString("cmd", cmdpath)

                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    parser.parse(ByteArrayInputStream(responseStr.toByteArray()), mXmlParerString)
                    if (mXmlParerString.mResultStr != null) {
                        cmd = mXmlParerString.mResultStr!!
                    }
                }

                override fun onUiTread(responseStr: String) {
                    if (cmd != "") {
                        CnmApplication.getApplication()!!.dataString = ""
                        SendData(cmd)
                        Thread.sleep(300)
                        if (CnmApplication.getApplication()!!.dataString != "") {
                            val cmdstr = (CnmApplication.getApplication()!!.dataString).substring(CnmApplication.getApplication()!!.dataString.length - 4, CnmApplication.getApplication()!!.dataString.length)
                            if (cmdstr == "9000") {
                                UIHelper.show(this@ConnectBluetoothActivity, "写入2。0成功")
                            }
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                }

            }
        )
    }


    fun readCard() {
        CnmApplication.getApplication()!!.datajson = ""
        myhandler.sendEmptyMessage(1)
        // Blocks the calling thread for 2 s after asking for the progress bar, before the
        // connection is checked.
        Thread.sleep(2000)
        if (BLEReader.getInstance().isServiceConnected) {
            // An empty device name is treated like a lost connection and shows the same toast.
            if (CnmApplication.getApplication()!!.devicename != "") {
                findViewById<Button>(R.id.bt_onpen).setText(CnmApplication.getApplication()!!.devicename)

                // CNMCPU10 and CNMCPU20 share Send10CardUtil.ReadCard, CNMIC10 uses ReadCard442,
                // and CNMCPU30 and CNMCPU31 use Send20CardUtil. Any other type, including an empty
                // one, only shows a toast.
                if (ICType != "" && (ICType == "CNMCPU10" || ICType == "CNMCPU20")) {
                    Send10CardUtil().ReadCard(this@ConnectBluetoothActivity, MeterID)
                } else if (ICType != "" && ICType == "CNMIC10") {
                    Send10CardUtil().ReadCard442(this@ConnectBluetoothActivity, MeterID)
                } else if (ICType != "" && (ICType == "CNMCPU31" || ICType == "CNMCPU30")) {
                    Send20CardUtil().ReadCard(this@ConnectBluetoothActivity, MeterID)
                } else {
                    Utils.showToast(this@ConnectBluetoothActivity, "卡表不对应")
                }
            } else {
                Utils.showToast(this@ConnectBluetoothActivity, "蓝牙未连接")
            }

        } else {
            Utils.showToast(this@ConnectBluetoothActivity, "蓝牙未连接")
        }
        // Hides the bar on every path, including the not-connected ones.
        myhandler.sendEmptyMessage(2)

    }

    private fun updateMenu() {
        runOnUiThread {
            invalidateOptionsMenu()
        }
    }


    private fun createProgressBar(context: Context): ProgressBar {
        // The content view is a FrameLayout, so a centered child draws over the activity's layout.
        val layout = findViewById<View>(android.R.id.content) as FrameLayout
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        val mProgressBar = ProgressBar(context)
        mProgressBar.layoutParams = params
        mProgressBar.visibility = View.VISIBLE
        layout.addView(mProgressBar)
        return mProgressBar
    }

    private fun showProgressBar_BLEScan(state: Boolean) {
        runOnUiThread {
        }
    }

}
