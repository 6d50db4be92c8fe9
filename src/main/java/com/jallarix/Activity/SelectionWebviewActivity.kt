/*
 * Shows a page whose address and optional title come from the launching intent's "url" and "name"
 * extras, in a WebView with a progress bar. The chrome client shows page alerts as native dialogs
 * and updates the progress value. The view client shows and hides the bar as pages start and
 * finish, and it hands links in the weixin, alipays and upwrp schemes to other apps. onCreate sets
 * the layout, title and Url, then loads the page and attaches the clients. onDestroy destroys the
 * WebView.
 */
package com.jallarix.Activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.jallarix.BaseActivity
import com.jallarix.R

class SelectionWebviewActivity : BaseActivity() {
    /**
     * Default address, replaced in onCreate by the intent's url extra before anything is loaded.
     */
    var Url = "https://www.vendor.example/WeiXin/PageSelection.aspx"
    private val webChromeClient = object : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(view.context)
            builder.setMessage(message)
                    .setPositiveButton("确定", null)
            builder.setCancelable(false)
            builder.create().show()
            // Confirms immediately, so the page script resumes before the user dismisses the
            // dialog.
            result.confirm()
            return true
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            Log.i("webview", "网页标题:$title")
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            findViewById<ProgressBar>(R.id.progressbar).progress = newProgress
        }

    }
    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.i("webview", "拦截url:$url")
            if (url == "http://www.google.com/") {
                Toast.makeText(this@SelectionWebviewActivity, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show()
                return true
            }
            try{
                if (url.startsWith("weixin://") //微信
                        || url.startsWith("alipays://") //支付宝
                        || url.startsWith("upwrp://")
                )
                {//银联
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    this@SelectionWebviewActivity.startActivity(intent)
                    return true
                }else{
                   return super.shouldOverrideUrlLoading(view, url)
                }
            }catch ( e :Exception){
                Toast.makeText(this@SelectionWebviewActivity, "未安装相应的支付应用", Toast.LENGTH_LONG).show()
                return true
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.selection_guide, "消息")
        // Unless the name extra is present, the title view keeps the title that was given to
        // setContentViewHead2.
        intent.getStringExtra("name")?.let {
            findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("name")}
        Url = intent.getStringExtra("url")
        findViewById<WebView>(R.id.webview).loadUrl(Url)
        findViewById<WebView>(R.id.webview).setWebChromeClient(webChromeClient)
        findViewById<WebView>(R.id.webview).setWebViewClient(webViewClient)
        val webSettings =  findViewById<WebView>(R.id.webview).settings
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.savePassword = true
        webSettings.saveFormData = true
        webSettings.javaScriptEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WebView>(R.id.webview).destroy()
    }
}
