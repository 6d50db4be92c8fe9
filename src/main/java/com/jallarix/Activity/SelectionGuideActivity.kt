/*
 * Shows the selection manual page in a WebView with a progress bar. onCreate sets the layout and
 * title, loads the fixed Url, and attaches the two client objects held as fields. The chrome
 * client turns page alerts into native dialogs and moves the progress value. The view client shows
 * the bar when a page starts and hides it when the page finishes. onDestroy clears the window's
 * views and then destroys the WebView.
 */
package com.jallarix.Activity

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import com.jallarix.BaseActivity
import com.jallarix.R

class SelectionGuideActivity : BaseActivity() {
    /**
     * Loaded only once, in onCreate; changing it afterwards does not change the page shown.
     */
    var Url = "https://www.vendor.example/WeiXin/PageSelection.aspx"
    private val webChromeClient = object : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(view.context)
            builder.setMessage(message)
                    .setPositiveButton("确定", null)
            builder.setCancelable(false)
            builder.create().show()
            // Confirming at once lets the page's script continue without waiting for the dialog
            // button, and returning true tells WebView the alert was handled, so it shows no
            // dialog of its own.
            result.confirm()
            return true
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            Log.i("webview", "网页标题:$title")
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // newProgress runs from 0 to 100, which matches the ProgressBar's default maximum.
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
            // Only this one exact address is cancelled with a toast; every other URL, including
            // ones that differ just by a trailing path, falls through to the default handling.
            if (url == "http://www.google.com/") {
                Toast.makeText(this@SelectionGuideActivity, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show()
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewHead2(R.layout.selection_guide, "选型手册")

        findViewById<WebView>(R.id.webview).loadUrl(Url)
        findViewById<WebView>(R.id.webview).setWebChromeClient(webChromeClient)
        findViewById<WebView>(R.id.webview).setWebViewClient(webViewClient)
        val webSettings = findViewById<WebView>(R.id.webview).settings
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

        // look the WebView up before its views are detached from the window
        val webView = findViewById<WebView>(R.id.webview)
        // Removing every child of the decor view detaches the WebView from the window before
        // destroy is called on it.
        var parent: ViewGroup = window.decorView as ViewGroup
        parent.removeAllViews()

        webView.destroy()
    }
}
