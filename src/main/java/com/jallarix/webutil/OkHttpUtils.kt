/*
 * Sends SOAP calls over OkHttp to a web service and turns the server's result code into a message
 * for the user. `request` builds an envelope from a method name and string parameters through
 * `createRequestBody` and posts it to `WebUrl` plus a path. It hands the reply to a
 * `RequestCallback` twice: first on OkHttp's worker thread (`onTread`), then on the main thread.
 * On the main thread, `getresult` first parses the `<methodName>Result` element with a SAX handler
 * and shows any mapped message, and only then does `onUiTread` run. `isNetworkOnline` is a
 * separate, blocking reachability check that runs a ping process.
 */
package com.jallarix.webutil

import android.content.Context
import android.util.Log
import com.jallarix.Interface.RequestCallback
import com.jallarix.util.Utils
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.xml.parsers.SAXParserFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.runOnUiThread

/**
 * A singleton with no mutable state of its own; each call to `request` builds its own client,
 * request and call objects.
 */
object OkHttpUtils {

    // Settings (system properties jallarix.webUrl / jallarix.imageUrl), read on each use; today's addresses by default
    val WebUrl get() = System.getProperty("jallarix.webUrl", "https://www.meter-service.example/WRCServer/")
    /**
     * The image base address is read the same way as `WebUrl`; `request` itself only ever uses
     * `WebUrl`.
     */
    val ImageUrl get() = System.getProperty("jallarix.imageUrl", "https://www.meter-service.example/")

    /**
     * body将要请求的方法名 与 参数表
     * */
    private fun createRequestBody(mothodName: String, properties: Map<String, String>): String {
        // Opens the envelope by declaring the i, d, c and v prefixes that the parameter elements
        // and `c:root` refer to. The method name is inserted unescaped, so it must already be a
        // valid XML element name, and it must match the name sent in the SOAPAction header.
        val head = "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<v:Header />\n" +
                "<v:Body>\n" +
                "<" + mothodName + " xmlns=\"http://tempuri.org/\" id=\"o0\" c:root=\"1\">\n"
        val ender = "</" + mothodName + ">\n" +
                "</v:Body>\n" +
                "</v:Envelope>"

        // Gets one element per map entry, in the map's iteration order; an empty map gives an
        // empty method element between `head` and `ender`.
        var center = ""
        for ((key, value) in properties) {
            // 参数值转义，避免破坏XML结构
            val escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            // Every value is sent typed as an XML Schema string; for example, key `userId` with
            // value `42` gives `<userId i:type="d:string">42</userId>`.
            val s = String.format("<%s i:type=\"d:string\">%s</%s>\n", key, escaped, key)
            center += s
        }

        return head + center + ender
    }

    /**
     * 请求网络调用回调接口
     * */
    fun request(context: Context?, requestUrl:String,methodName: String, params: Map<String, String>, callback: RequestCallback) {
        Log.d("zzz", params.toString())
        var requestBody = createRequestBody(methodName, params)
        // The envelope string is encoded using the charset in the media type, here UTF-8, which
        // matches the Content-Type header set below.
        val body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), requestBody)
        // A fresh client per call, with a 5-second connect timeout and a 20-second read timeout;
        // no connection pool is shared between requests.
        val client = OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).connectTimeout(5, TimeUnit.SECONDS).build()
        // `requestUrl` is appended directly to `WebUrl`. The default `WebUrl` ends in a slash, so
        // `requestUrl` works as a relative service path.
        val request = Request.Builder()
                .url(WebUrl + requestUrl)
                .header("Content-Type", "text/xml; charset=utf-8")
                .addHeader("SOAPAction", "http://tempuri.org/" + methodName)
                .addHeader("User-Agent", "kSOAP/2.0")
                .post(body)
                .build()
        // The SOAPAction header above must equal the namespace plus the same method name used in
        // the envelope's method element.
        val call = client.newCall(request)
        // `enqueue` returns at once, and both callbacks arrive on an OkHttp background thread,
        // which is why every UI step below goes through `runOnUiThread`.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // On a network failure, `callback` gets a new `IOException` with a fixed message
                // instead of the original `e`, and then the same text is shown through `UIHelper`;
                // `context` must not be null here.
                context!!.runOnUiThread{
                    callback.onFailure(call,IOException("服务器请求失败!"))
                    UIHelper.show(context,"服务器请求失败")
                }
            }
            override fun onResponse(call: Call, response: Response) {
                // `string()` reads the whole body into memory and can be consumed only once, so
                // the result is kept and passed on. The HTTP status code is not checked, so an
                // error response body goes down the same path as a normal one.
                val responseStr = response.body()!!.string()
                Log.d("zzz", responseStr)
                try {
                    // `onTread` runs on the worker thread, before any UI step. If it throws, a
                    // data-error message is posted, but processing still continues to `getresult`
                    // and `onUiTread` below.
                    callback.onTread(responseStr)
                }catch (ex:Exception){
                    context!!.runOnUiThread {Utils.showToast(context, "数据异常") }
                }
                // On the main thread, `getresult` runs before `onUiTread`, so any status message
                // is shown first. `onUiTread` is called whatever the result code was.
                context!!.runOnUiThread {
                    //一般返回是数据，这里处理和状态吗处理
                    getresult(responseStr,context, methodName)
                    callback.onUiTread(responseStr)
                }
            }
        })

    }

    //检测网络状态
    fun isNetworkOnline(): Boolean {
        // Blocks the calling thread until the ping process exits, so it must not be called on the
        // main thread. Exit value 0 means ping got at least one reply.
        val runtime = Runtime.getRuntime()
        try {
            val ipProcess = runtime.exec("ping -c 1 www.baidu.com")
            val exitValue = ipProcess.waitFor()
            Log.i("Avalible", "Process:" + exitValue)
            return exitValue == 0
        } catch (e: IOException) {
            // If the ping cannot be started or the wait is interrupted, the method falls through
            // and reports offline.
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 全局状态码处理
     * */
    fun getresult(responseStr:String, context: Context?, methodName:String) {
        // Stays empty unless a result code maps to text, and an empty value means no message is
        // shown at the end.
        var errorInfo=""
        // An empty body shows a fixed "empty return" message and skips parsing; `context` must not
        // be null for this.
        if(responseStr.isEmpty()){
            UIHelper.show(context!!,"返回为空")
            return
        }
        // The names are built from the method name; for `GetUser` they are `GetUserResult` and
        // `GetUserResponse`. They are passed to `XmlParerString`, whose `mResultStr` is read after
        // parsing.
        val endTag = methodName+"Result" // 服务器返回的结果
        var initStr =methodName+"Response"
        //开始解析XML文件
        val sp = XmlParerString(endTag,initStr)
        //SAX解析XML文件
        val spf = SAXParserFactory.newInstance()
        // 禁止解析外部实体
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false)
        // Both features must be set on the factory before `newSAXParser` below, because that
        // parser is built with the factory's settings at that moment.
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        val parser = spf.newSAXParser()
        // The response text is turned back into UTF-8 bytes so the parser reads it as a stream.
        val `is` = ByteArrayInputStream(responseStr.toByteArray(Charsets.UTF_8))
        // Malformed XML makes parse throw; the exception is caught here and no status message is
        // shown.
        try {
            parser.parse(`is`, sp)
        } catch (e: Exception) {
            Log.e("zzz", "parse failed", e)
            return
        }
        // A null result (no value captured) or exactly "0" counts as success and shows nothing.
        // Matches are exact string comparisons, so "00" or " 0" would fall into the chain below.
        if (sp.mResultStr != null&&sp.mResultStr!="0"){
            // The branches are tested from top to bottom, and the first equal code decides
            // `errorInfo`; no later branch is reached after a match.
            if (sp.mResultStr == "-4") {
                errorInfo = "上次充值命令未执行";
            }
            else if (sp.mResultStr == "-3") {
                errorInfo = "购气次数不正确";
            }
            else if (sp.mResultStr == "-5") {
                errorInfo = "上次远程命令正在执行";
            }
            else if (sp.mResultStr == "40001004") {
                // This code maps to an empty message, so a response with it shows nothing.
                errorInfo = "";
            }
            else if (sp.mResultStr == "53") {
                errorInfo = "MAC错误";
            }
            else if (sp.mResultStr == "40001014") {
                errorInfo = "操作失败";
            }
            else if (sp.mResultStr == "55") {
                errorInfo = "请求过期";
            }
            else if (sp.mResultStr == "40001012") {
                errorInfo = "卡表不对应";
            }
            else if (sp.mResultStr == "900") {
                errorInfo = "异常";
            }
            else if (sp.mResultStr == "107") {
                errorInfo = "注册的用户名已经存在";
            }
            else if (sp.mResultStr == "40001003") {
                errorInfo = "密码错误";
            }
            else if (sp.mResultStr == "40001002") {
                errorInfo = "登陆失败，该用户已经冻结";
            }
            else if (sp.mResultStr == "40001001") {
                errorInfo = "登陆失败，没有该用户";
            }
            else if (sp.mResultStr == "8") {
                errorInfo = "数据库执行异常";
            }
            else if (sp.mResultStr == "99") {
                errorInfo = "创建订单异常";
            }
            else if (sp.mResultStr == "98") {
                errorInfo = "获取远程命令失败";
            }
            else if (sp.mResultStr == "-6") {
                errorInfo = "余额不足";
            }
            else if (sp.mResultStr == "-2") {
                errorInfo = "气表状态不允许操作";
            }
            else if (sp.mResultStr == "-1") {
                // For -1, only these two methods get a message; for any other `methodName`,
                // `errorInfo` stays empty and nothing is shown.
                if (methodName == "CreateRemoteChargeForApp") {
                    errorInfo = "命令未下发";
                } else if (methodName == "CreateICBillForApp") {
                    errorInfo = "该表具未选择采集仪";
                }
            }
            else if (sp.mResultStr == "30003000") {
                errorInfo = "非本系统卡";
            }
            else if (sp.mResultStr == "2") {
                errorInfo = "没有卡";
            }
            else if (sp.mResultStr == "3") {
                errorInfo = "读写卡器配置不对";
            }
            else if (sp.mResultStr == "4") {
                errorInfo = "读卡失败";
            }
            else if (sp.mResultStr == "5") {
                errorInfo = "写卡失败";
            }
            else if (sp.mResultStr == "6") {
                errorInfo = "非示例公司表具的卡或IC卡芯片插反了";
            }
            else if (sp.mResultStr == "7") {
                errorInfo = "密码错误";
            }
            else if (sp.mResultStr == "8") {
                errorInfo = "卡已报废";
            }
            else if (sp.mResultStr == "9") {
                errorInfo = "新卡（全新的未使用过的卡）";
            }
            else if (sp.mResultStr == "10") {
                errorInfo = "新用户卡 （已制作成用户卡，但还未开户的卡）";
            }
            else if (sp.mResultStr == "11") {
                errorInfo = "购气量超购气上限或者不正确";
            }
            else if (sp.mResultStr == "12") {
                errorInfo = "卡号、用户号超范围";
            }
            else if (sp.mResultStr == "13") {
                errorInfo = "购气次数不对";
            }
            else if (sp.mResultStr == "14") {
                errorInfo = "非用户卡（除用户卡以外的其他功能卡，如调价卡、清零卡等）";
            }
            else if (sp.mResultStr == "15") {
                errorInfo = "退气时购气次数不对";
            }
            else if (sp.mResultStr == "16") {
                errorInfo = "退气时卡内无气量可退";
            }
            else if (sp.mResultStr == "17") {
                errorInfo = "气表类型MeterType不对";
            }
            else if (sp.mResultStr == "18") {
                errorInfo = "报警量超范围";
            }
            else if (sp.mResultStr == "19") {
                errorInfo = "补卡次数不对";
            }
            else if (sp.mResultStr == "20") {
                errorInfo = "卡内还有气量";
            }
            else if (sp.mResultStr == "34") {
                errorInfo = "老系统卡片";
            }
            else if (sp.mResultStr == "106") {
                errorInfo = "公司代号不匹配";
            }
            else if (sp.mResultStr == "22") {
                errorInfo = "售气方式不对";
            }
            else if (sp.mResultStr == "23") {
                errorInfo = "充值限超范围";
            }
            else if (sp.mResultStr == "24") {
                errorInfo = "透支限超范围";
            }
            else if (sp.mResultStr == "26") {
                errorInfo = "用户号不对";
            }
            else if (sp.mResultStr == "27") {
                errorInfo = "区域代号不对";
            }
            else if (sp.mResultStr == "28") {
                errorInfo = "操作类型不对";
            }
            else if (sp.mResultStr == "29") {
                errorInfo = "卡类型不正确";
            }
            else if (sp.mResultStr == "30") {
                errorInfo = "该卡未注册，或注册信息与卡片不符";
            }
            else if (sp.mResultStr == "40001015") {
                errorInfo = "表不支持远传";
            }
            else if (sp.mResultStr == "40001016") {
                // For these two methods, the code is silent; for every other method, it reports an
                // order that has already been used.
                if (methodName == "GetAutoCheckNumForApp" || methodName == "GetAutoPassWordForApp") {
                    errorInfo = "";
                } else {
                    errorInfo = "订单已被使用";
                }
            }
            else if (sp.mResultStr == "-98") {
                errorInfo = "获取远程命令失败";
            }
            else if (sp.mResultStr == "-7") {
                errorInfo = "表不支持远传";
            }
            else if (sp.mResultStr == "1") {
                // Code 1 produces a message only for these two methods, and it is silent for all
                // others.
                if (methodName == "CreateSaleChargeForApp" || methodName == "CreateRemoteChargeForApp") {
                    errorInfo = "返回错误1";
                }
            }
            else if (sp.mResultStr == "40001020") {
                errorInfo = "第三方下单失败";
            }
            else if (sp.mResultStr == "30016") {
                errorInfo = "退气时卡内无气量可退";
            }
            else if (sp.mResultStr == "30015") {
                errorInfo = "退气时购气次数不对";
            }
            else if (sp.mResultStr == "30014") {
                errorInfo = "非用户卡（除用户卡以外的其他功能卡，如调价卡、清零卡等）";
            }
            else if (sp.mResultStr == "30013") {
                errorInfo = "购气次数不对";
            }
            else if (sp.mResultStr == "30012") {
                errorInfo = "卡号、用户号超范围";
            }
            else if (sp.mResultStr == "30011") {
                errorInfo = "购气量超购气上限或者不正确";
            }
            else if (sp.mResultStr == "30010") {
                errorInfo = "新用户卡 （已制作成用户卡，但还未开户的卡）";
            }
            else if (sp.mResultStr == "30009") {
                errorInfo = "新卡（全新的未使用过的卡）";
            }
            else if (sp.mResultStr == "30008") {
                errorInfo = "卡已报废";
            }
            else if (sp.mResultStr == "30007") {
                errorInfo = "密码错误";
            }
            else if (sp.mResultStr == "30006") {
                errorInfo = "非示例公司表具的卡或IC卡芯片插反了";
            }
            else if (sp.mResultStr == "30005") {
                errorInfo = "写卡失败";
            }
            else if (sp.mResultStr == "30004") {
                errorInfo = "读卡失败";
            }
            else if (sp.mResultStr == "30003") {
                errorInfo = "读写卡器配置不对";
            }
            else if (sp.mResultStr == "30002") {
                errorInfo = "没有卡";
            }
            else if (sp.mResultStr == "30001") {
                errorInfo = "卡片核对不符（卡号、用户号或者区域不匹配）";
            }
            else if (sp.mResultStr == "30016") {
                errorInfo = "退气时卡内无气量可退";
            }
            else if (sp.mResultStr == "30017") {
                errorInfo = "气表类型MeterType不对";
            }
            else if (sp.mResultStr == "30018") {
                errorInfo = "报警量超范围";
            }
            else if (sp.mResultStr == "30019") {
                errorInfo = "补卡次数不对";
            }
            else if (sp.mResultStr == "30020") {
                errorInfo = "卡内还有气量";
            }
            else if (sp.mResultStr == "30021") {
                errorInfo = "单价不对";
            }
            else if (sp.mResultStr == "30022") {
                errorInfo = "售气方式不对";
            }
            else if (sp.mResultStr == "30042") {
                errorInfo = "时长超范围";
            }
            else if (sp.mResultStr == "30041") {
                errorInfo = "阶梯价周期超范围";
            }
            else if (sp.mResultStr == "30040") {
                errorInfo = "阶梯用量超范围";
            }
            else if (sp.mResultStr == "30037") {
                errorInfo = "参数解析不正确，或个数不匹配";
            }
            else if (sp.mResultStr == "30034") {
                errorInfo = "老系统卡片";
            }
            else if (sp.mResultStr == "30031") {
                errorInfo = "刚补卡的卡不能退购";
            }
            else if (sp.mResultStr == "30030") {
                errorInfo = "该卡未注册，或注册信息与卡片不符";
            }
            else if (sp.mResultStr == "30029") {
                errorInfo = "卡类型不正确";
            }
            else if (sp.mResultStr == "30028") {
                errorInfo = "操作类型不对";
            }
            else if (sp.mResultStr == "30027") {
                errorInfo = "区域代号不对";
            }
            else if (sp.mResultStr == "30026") {
                errorInfo = "用户号不对";
            }
            else if (sp.mResultStr == "30025") {
                errorInfo = "不能连续退气";
            }
            else if (sp.mResultStr == "30024") {
                errorInfo = "透支限超范围";
            }
            else if (sp.mResultStr == "30044") {
                errorInfo = "时间不正确";
            }
            else if (sp.mResultStr == "30046") {
                errorInfo = "校验口令错误";
            }
            else if (sp.mResultStr == "30047") {
                errorInfo = "金额单位错误";
            }
            else if (sp.mResultStr == "30048") {
                errorInfo = "其他参数不正确";
            }
            else if (sp.mResultStr == "30098") {
                errorInfo = "串口初始化失败";
            }
            else if (sp.mResultStr == "30099") {
                errorInfo = "其他";
            }
            else if (sp.mResultStr == "30101") {
                errorInfo = "注册码不存在";
            }
            else if (sp.mResultStr == "30102") {
                errorInfo = "注册码解密失败";
            }
            else if (sp.mResultStr == "30103") {
                errorInfo = "注册码与加密因子不匹配";
            }
            else if (sp.mResultStr == "30104") {
                errorInfo = "注册码版本不对";
            }
            else if (sp.mResultStr == "30106") {
                errorInfo = "公司代号不匹配";
            }
            else if (sp.mResultStr == "1010") {
                errorInfo = "当前表正在充值，请稍后再试";
            }
            else if (sp.mResultStr == "40001030") {
                errorInfo = "当前表正在充值，请稍后再试";
            }
            else if (sp.mResultStr == "40001021") {
                errorInfo = "第三方账号不存在";
            }
            else {
                errorInfo =  ""
            }
        }

        // This is the only place a status message is shown; `context` must not be null when
        // `errorInfo` is non-empty.
        if(errorInfo.isNotEmpty()){
            UIHelper.show(context!!,errorInfo)
        }
    }
}
