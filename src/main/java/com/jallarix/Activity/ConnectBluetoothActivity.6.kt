package com.jallarix.Activity

import com.alibaba.fastjson.JSON
import com.jallarix.BaseActivity
import com.jallarix.CnmApplication
import com.jallarix.Contant.WebContant
import com.jallarix.Interface.RequestCallback
import com.jallarix.entity.CheckCardEntity
import com.jallarix.entity.WriteCPU1Bean
import com.jallarix.webutil.OkHttpUtils
import com.jallarix.webutil.UIHelper
import com.jallarix.webutil.XmlParerString
import java.io.ByteArrayInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call
import org.json.JSONObject

/**
 * Drives the card exchanges over Bluetooth. Each step sends a command, sleeps, and then reads the
 * reply that CnmApplication.application.dataString collected.
 */
class ConnectBluetoothActivity : BaseActivity() {
    private var meterNo: String = ""
    private var logdata: String = ""
    private var MeterID: String = ""
    private var cardNo: String = ""
    private var result: CheckCardEntity? = null

    private var mFile01: String = ""
    private var mFile02: String = ""
    private var mFile05: String = ""
    private var mFile0A: String = ""
    private var mFile0C: String = ""
    private var mFileOA: String = ""
    private var mFile15: String = ""
    private var mFile1E: String = ""

    /**
     * First step of the 1.0 card write. It gets a random value from the card and asks the server
     * for a check command. Only if the card accepts that command does it go on to
     * WriteCPUV1File01.
     */
    private fun CheckCPU1File(f01: String, f02: String) {
        // Minute-resolution timestamp of 12 digits in the device's default time zone. It is
        // rebuilt for each request.
        val format = "yyyyMMddHHmm"
        val sdf = SimpleDateFormat(format)
        val dataTime_DAPI003: String = sdf.format(Date())
        val maps_APDI003: MutableMap<String, String> = HashMap()
        maps_APDI003["userId"] = mUserId //账号
        maps_APDI003["dataTime"] = dataTime_DAPI003 //日期及时间
        maps_APDI003["data"] = logdata //返回数据
        maps_APDI003["meterId"] = MeterID // 仪表编号
        maps_APDI003["cardNo"] = cardNo //卡编号
        val cmd0 = "00A40000023f02"
        SendData(cmd0)
        Thread.sleep(500)
        // The shared reply buffer is cleared before each command, so that after the sleep it holds
        // only that command's reply. The select reply above is never read.
        CnmApplication.application!!.dataString = ""
        val cmdRandom = "0084000008"
        SendData(cmdRandom)
        Thread.sleep(200)
        // The reply is taken with its first 4 and last 4 characters cut off, so a 24-character
        // reply yields 16 characters. A reply shorter than 8 characters makes substring throw.
        val randoma: String =
            CnmApplication.application!!.dataString.substring(4, CnmApplication.application!!.dataString.length - 4)
        maps_APDI003["random"] = randoma //随机数
        val dataJson: JSONObject = JSONObject().put("File0A", mFileOA).put("File01", mFile01).put("File02", mFile02)
        val str = dataJson.toString()
        maps_APDI003["dataJson"] = str
        var cmd = ""
        OkHttpUtils.request(this,
            WebContant.WSC_Card,
            WebContant.CheckCPUV1File,
            maps_APDI003,
            object : RequestCallback {
                override fun onTread(str: String) {
                    val strClassName1: String = WebContant.CheckCPUV1File + "Result"
                    val wrapper =
                        XmlParerString("cmd", strClassName1)
                    val factory = SAXParserFactory.newInstance()
                    val parser = factory.newSAXParser()
                    parser.parse(ByteArrayInputStream(str.toByteArray(Charsets.UTF_8)), wrapper)
                    // cmd stays empty when the server's XML has no result element. The empty cmd
                    // is still sent in onUiTread.
                    if (wrapper.mResultStr != null) {
                        cmd = wrapper.mResultStr!!
                    }
                }

                // Runs after onTread and relies on the cmd it filled in.
                override fun onUiTread(str: String) {
                    CnmApplication.application!!.dataString = ""
                    SendData(cmd)
                    Thread.sleep(500)
                    val dataString: String = CnmApplication.application!!.dataString
                    if (dataString == "") {
                        return
                    }
                    // The last 4 characters of the reply are the card status. Only a reply ending
                    // in 9000 goes on to write file 01.
                    val end = dataString.substring(
                        dataString.length - 4,
                        dataString.length
                    )
                    if (end != "9000") {
                        return
                    }else{
                        WriteCPUV1File01(f01,f02)
                    }
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    private fun WriteCPUV1File01(f01: String, f02: String) {
        val format = "yyyyMMddHHmm"
        val sdf = SimpleDateFormat(format)
        val dataTime_DAPI003: String = sdf.format(Date())
        val maps_APDI003: MutableMap<String, String> = HashMap()
        maps_APDI003["userId"] = mUserId //账号
        maps_APDI003["dataTime"] = dataTime_DAPI003 //日期及时间
        maps_APDI003["data"] = logdata //返回数据
        maps_APDI003["meterId"] = MeterID // 仪表编号
        maps_APDI003["cardNo"] = cardNo //卡编号
        maps_APDI003["file01"] = f01
        var cmdRandom = "0084000004"
        CnmApplication.application!!.dataString = ""
        SendData(cmdRandom)
        Thread.sleep(200)
        val randoma: String =
            CnmApplication.application!!.dataString.substring(4, 12)
        maps_APDI003["random"] = randoma //随机数
        val dataJson1: JSONObject = JSONObject().put("File0A", mFileOA).put("File01", mFile01).put("File02", mFile02)
        val str = dataJson1.toString()
        maps_APDI003["dataJson"] = str
        var writeCPU1Bean = WriteCPU1Bean()
        OkHttpUtils.request(this,
            WebContant.WSC_Card,
            WebContant.WriteCPUV1File01,
            maps_APDI003,
            object : RequestCallback {
                override fun onTread(str: String) {
                    if (str.contains("<resultJson>")) {
                        val dataJson: String =
                            str.substring(str.lastIndexOf("<resultJson>") + 12, str.indexOf("</resultJson>"))
                        // Adding 12 skips the "<resultJson>" tag itself. When the tag is missing,
                        // the activity's dataJson keeps whatever value it held before.
                        this@ConnectBluetoothActivity.dataJson = dataJson
                    }
                    if (str.contains("<cmdJson>")) {
                        val cmdJson: String =
                            str.substring(str.lastIndexOf("<cmdJson>") + 9, str.indexOf("</cmdJson>"))
                        writeCPU1Bean = JSON.parseObject(cmdJson, WriteCPU1Bean::class.java)
                    }
                }

                override fun onUiTread(str: String) {
                    // Both commands must be present. cmd02 is sent only after cmd01 answered 9000,
                    // so a failed cmd01 always reports the CMD1 error and never the CMD2 one.
                    if (writeCPU1Bean.cmd01 != "" && writeCPU1Bean.cmd02 != "") {
                        var jj01 = false
                        var jj02 = false
                        CnmApplication.application!!.dataString = ""
                        SendData(writeCPU1Bean.cmd01)
                        // Waits a fixed 200 ms for the reply to reach the shared buffer. A slower
                        // reply reads as empty and counts as a failure.
                        Thread.sleep(200)
                        val dataStringtest01: String = CnmApplication.application!!.dataString
                        if (dataStringtest01 != "") {
                            var end = CnmApplication.application!!.dataString.substring(
                                CnmApplication.application!!.dataString.length - 4,
                                CnmApplication.application!!.dataString.length
                            )
                            if (end == "9000") {
                                jj01 = true
                                CnmApplication.application!!.dataString = ""
                                SendData(writeCPU1Bean.cmd02)
                                Thread.sleep(200)
                                if (CnmApplication.application!!.dataString != "") {
                                    end = CnmApplication.application!!.dataString.substring(
                                        CnmApplication.application!!.dataString.length - 4,
                                        CnmApplication.application!!.dataString.length
                                    )
                                    if (end == "9000") {
                                        jj02 = true
                                    }
                                }
                            }
                        }
                        if (!jj01) {
                            UIHelper.show(this@ConnectBluetoothActivity, "返回1.0写卡参数CMD1错误")
                            return
                        }
                        if (!jj02) {
                            UIHelper.show(this@ConnectBluetoothActivity, "返回1.0写卡参数CMD2错误")
                            return
                        }
                    } else {
                        UIHelper.show(this@ConnectBluetoothActivity, "返回1.0写卡参数CMD1，CMD2为空")
                        return
                    }
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    /**
     * Reads the 2.0 card data through the server, then hands the returned JSON to Write20Card.
     */
    private fun Read20Card(keystring: String) {
        val format = "yyyyMMddHHmm"
        val sdf = SimpleDateFormat(format)
        val dataTime_DAPI003: String = sdf.format(Date())
        val maps_APDI003: MutableMap<String, String> = HashMap()
        maps_APDI003["userId"] = mUserId //账号
        maps_APDI003["appKey"] = keystring
        maps_APDI003["dataTime"] = dataTime_DAPI003 //日期及时间
        maps_APDI003["data"] = logdata //返回数据
        maps_APDI003["meterId"] = MeterID // 仪表编号
        val dataJson: JSONObject = JSONObject().put("File15", mFile15).put("File02", mFile02).put("File1E", mFile1E)
            .put("File05", mFile05).put("File0A", mFile0A).put("File0C", mFile0C)
        val str = dataJson.toString()
        maps_APDI003["dataJson"] = str
        maps_APDI003["dataMac"] = ""
        result = CheckCardEntity()
        OkHttpUtils.request(this,
            WebContant.WSC_Card,
            WebContant.ReadCPUV2CardData,
            maps_APDI003,
            object : RequestCallback {
                override fun onTread(str: String) {
                    if (str.contains("<resultJson>")) {
                        val resultJson: String =
                            str.substring(str.lastIndexOf("<resultJson>") + 12, str.indexOf("</resultJson>"))
                        this@ConnectBluetoothActivity.dataJson = resultJson
                    }
                }

                override fun onUiTread(str: String) {
                    // Chains straight into the write step with the key JSON returned by this read.
                    // When the response had no resultJson, the earlier dataJson is passed on.
                    Write20Card(this@ConnectBluetoothActivity.dataJson)
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }

    private fun Write20Card(keystring: String) {
        UIHelper.show(this, logdata.length.toString())
        val format = "yyyyMMddHHmm"
        val sdf = SimpleDateFormat(format)
        val dataTime_DAPI003: String = sdf.format(Date())
        val maps_APDI003: MutableMap<String, String> = HashMap()
        maps_APDI003["userId"] = mUserId //账号
        maps_APDI003["appKey"] = keystring
        maps_APDI003["dataTime"] = dataTime_DAPI003 //日期及时间
        maps_APDI003["data"] = logdata //返回数据
        // This request uses meterNo, whereas the other requests send MeterID.
        maps_APDI003["meterId"] = meterNo // 仪表编号
        maps_APDI003["money"] = "100"
        maps_APDI003["gas"] = "100"
        val dataJson: JSONObject = JSONObject().put("File15", mFile15).put("File02", mFile02).put("File1E", mFile1E)
            .put("File05", mFile05).put("File0A", mFile0A).put("File0C", mFile0C)
        // Here the server's key JSON goes under both appKey and dataJson, while the local card
        // files go under dataFile.
        maps_APDI003["dataJson"] = keystring
        val str = dataJson.toString()
        maps_APDI003["dataFile"] = str
        maps_APDI003["dataMac"] = ""
        var writeCPU1Bean = WriteCPU1Bean()
        OkHttpUtils.request(this,
            WebContant.WSC_Card,
            WebContant.WriteCPUV2CardData,
            maps_APDI003,
            object : RequestCallback {
                override fun onTread(str: String) {
                    if (str.contains("<resultJson>")) {
                        val cmdJson: String =
                            str.substring(str.lastIndexOf("<resultJson>") + 12, str.indexOf("</resultJson>"))
                        writeCPU1Bean = JSON.parseObject(cmdJson, WriteCPU1Bean::class.java)
                    }
                }

                override fun onUiTread(str: String) {
                    //保存卡文件
                    if (writeCPU1Bean.file02 != "" && writeCPU1Bean.file08 != "" && writeCPU1Bean.file1E != ""
                    ) {
                        Write02txt(writeCPU1Bean)
                    }
                }

                override fun onFailure(call: Call, e: IOException) {}
            })
    }
}
