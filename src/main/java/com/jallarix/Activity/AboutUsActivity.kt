/*
 * Static contact page that sets the title and adds six fixed label and value rows through addItem,
 * with no request or input.
 */
package com.jallarix.Activity

import android.os.Bundle
import android.widget.TextView
import com.jallarix.R

class AboutUsActivity:BaseDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text="关于我们"
        addItem("公司地址", "示例省示例市示例路1号")
        addItem("全国服务热线", "400-000-0000")
        addItem("销售热线电话", "100-000-0000")
        addItem("技术支持","86-0000000000")
        addItem("联系传真","86-0000000001,0000002")
        addItem("电子邮箱","info@company.example")
    }
}
