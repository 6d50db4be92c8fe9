/*
 * Shows a recharge-failed screen. It turns an error code from the intent extra ERROTEXT into a
 * readable reason and shows that reason under a fixed retry message. On creation it registers
 * itself in the static insert field and blanks the rollback string and pay URL held by any
 * registered RechargeActivity. Its only button just finishes this screen. On destroy it clears
 * insert and, if a ConnectBluetoothActivity instance is registered, it also finishes
 * RechargeActivity.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.jallarix.BaseActivity
import com.jallarix.R

class WriteErroActivity : BaseActivity() {
    companion object {
        /**
         * Set in onCreate and reset to null in onDestroy, so it is non-null only while this screen
         * lives between those two calls.
         */
        var insert: WriteErroActivity? = null
        /**
         * Key of the intent extra that holds the code passed to getdata; it is a var, so changing
         * it changes the key the sender must use too.
         */
        var ERROTEXT = "errotext"
    }

    /**
     * Holds the reason text that getdata writes; it stays empty until getdata runs in onCreate.
     */
    var erro: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.write_erro, "充值失败")
        insert = this
        // The null-safe call skips the reset when no RechargeActivity instance is registered.
        RechargeActivity.insert?.let {
            it.mRollBackStr = ""
            it.payUrl = ""
        }

        // The retry message is fixed; only tv_text2 below depends on the code received.
        findViewById<TextView>(R.id.tv_text).text = "一不小心充值失败\n了，再试一次吧TAT"
        findViewById<Button>(R.id.bt_recharge).setOnClickListener {
            finish()
        }

        val errotext = intent.getStringExtra(ERROTEXT)

        // This must run before tv_text2 is filled, because that text reads erro only once and is
        // never refreshed.
        getdata(errotext)

        findViewById<TextView>(R.id.tv_text2).text = "错误原因:$erro"
    }

    /**
     * The code is matched as an exact string and the first matching branch wins. For example,
     * "1005" sets the over-limit message, while an unlisted code such as "777" falls through to
     * else. Codes from different sources can share a message, such as "13" and "30013".
     */
    fun getdata(code: String) {
        when (code) {
            "40001016" -> erro = "订单已被使用"
            "40001015" -> erro = "表不支持远传"
            "40001021" -> erro = "第三方账号不存在"
            "40001020" -> erro = "第三方下单失败"
            "98" -> erro = "获取远程命令失败"
            "-98" -> erro = "获取远程命令失败"
            "99" -> erro = "创建订单异常"
            "8" -> erro = "数据库执行异常"
            "1010" -> erro = "当前表正在充值，请稍后再试"
            "1005" -> erro = "充值超上限"
            "40001004" -> erro = "没有数据"
            "53" -> erro = "MAC错误"
            "40001014" -> erro = "操作失败"
            "55" -> erro = "请求过期"
            "40001012" -> erro = "卡表不对应"
            "107" -> erro = "注册的用户名已经存在"
            "40001003" -> erro = "密码错误"
            "40001002" -> erro = "登陆失败，该用户已经冻结"
            "40001001" -> erro = "登陆失败，没有该用户"
            "-7" -> erro = "表不支持远传"
            "-6" -> erro = "余额不足"
            "-5" -> erro = "上次远程命令正在执行"
            "-4" -> erro = "上次充值命令未执行"
            "-3" -> erro = "购气次数不正确"
            "-2" -> erro = "气表状态不允许操作"
            "-1" -> erro = "该表具未选择采集仪"
            "900" -> erro = "异常"

            "30003000" -> erro = "非本系统卡"
            "2" -> erro = "没有卡"
            "3" -> erro = "读写卡器配置不对"
            "4" -> erro = "读卡失败"
            "5" -> erro = "写卡失败"
            "6" -> erro = "非示例厂商的卡或IC卡芯片插反了"
            "8" -> erro = "卡已报废"
            "9" -> erro = "新卡（全新的未使用过的卡）"
            "10" -> erro = "新用户卡 （已制作成用户卡，但还未开户的卡）"
            "11" -> erro = "购气量超购气上限或者不正确"
            "12" -> erro = "卡号、用户号超范围"
            "13" -> erro = "购气次数不对"
            "14" -> erro = "非用户卡（除用户卡以外的其他功能卡，如调价卡、清零卡等）"
            "15" -> erro = "退气时购气次数不对"
            "16" -> erro = "退气时卡内无气量可退"
            "17" -> erro = "气表类型MeterType不对"
            "18" -> erro = "报警量超范围"
            "19" -> erro = "补卡次数不对"
            "20" -> erro = "卡内还有气量"
            "34" -> erro = "老系统卡片"
            "106" -> erro = "公司代号不匹配"
            "22" -> erro = "售气方式不对"
            "23" -> erro = "充值限超范围"
            "24" -> erro = "透支限超范围"
            "26" -> erro = "用户号不对"
            "27" -> erro = "区域代号不对"
            "28" -> erro = "操作类型不对"
            "29" -> erro = "卡类型不正确"
            "30" -> erro = "该卡未注册，或注册信息与卡片不符"

            "30016" -> erro = "退气时卡内无气量可退"
            "30015" -> erro = "退气时购气次数不对"
            "30014" -> erro = "非用户卡（除用户卡以外的其他功能卡，如调价卡、清零卡等）"
            "30013" -> erro = "购气次数不对"
            "30012" -> erro = "卡号、用户号超范围"
            "30011" -> erro = "购气量超购气上限或者不正确"
            "30010" -> erro = "新用户卡 （已制作成用户卡，但还未开户的卡）"
            "30009" -> erro = "新卡（全新的未使用过的卡）"
            "30008" -> erro = "卡已报废"
            "30007" -> erro = "密码错误"
            "30006" -> erro = "非示例厂商的卡或IC卡芯片插反了"
            "30005" -> erro = "写卡失败"
            "30004" -> erro = "读卡失败"
            "30003" -> erro = "读写卡器配置不对"
            "30002" -> erro = "没有卡"
            "30001" -> erro = "卡片核对不符（卡号、用户号或者区域不匹配）"

            "30016" -> erro = "退气时卡内无气量可退"
            "30017" -> erro = "气表类型MeterType不对"
            "30018" -> erro = "报警量超范围"
            "30019" -> erro = "补卡次数不对"
            "30020" -> erro = "卡内还有气量"
            "30021" -> erro = "单价不对"
            "30022" -> erro = "售气方式不对"

            "30042" -> erro = "时长超范围"
            "30041" -> erro = "阶梯价周期超范围"
            "30040" -> erro = "阶梯用量超范围"
            "30037" -> erro = "参数解析不正确，或个数不匹配"
            "30034" -> erro = "老系统卡片"
            "30031" -> erro = "刚补卡的卡不能退购"
            "30030" -> erro = "该卡未注册，或注册信息与卡片不符"
            "30029" -> erro = "卡类型不正确"
            "30028" -> erro = "操作类型不对"
            "30027" -> erro = "区域代号不对"
            "30026" -> erro = "用户号不对"
            "30025" -> erro = "不能连续退气"
            "30024" -> erro = "透支限超范围"

            "30044" -> erro = "时间不正确"
            "30047" -> erro = "金额单位错误"
            "30046" -> erro = "校验口令错误"
            "30048" -> erro = "其他参数不正确"

            "30098" -> erro = "串口初始化失败"
            "30099" -> erro = "其他"

            "30101" -> erro = "注册码不存在"
            "30102" -> erro = "注册码解密失败"
            "30103" -> erro = "注册码与加密因子不匹配"
            "30104" -> erro = "注册码版本不对"
            "30106" -> erro = "公司代号不匹配"

            "40001030" -> erro = "不允许第三方售气"
            else -> {
                // An unlisted code is shown raw, so tv_text2 then reads the reason label followed
                // by the code itself.
                erro = code
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        insert = null
        // RechargeActivity is closed only when a ConnectBluetoothActivity is also registered;
        // otherwise it stays open behind this screen.
        if (ConnectBluetoothActivity.insert != null) {
            RechargeActivity.insert?.run {
                finish()
            }
        }
    }
}
