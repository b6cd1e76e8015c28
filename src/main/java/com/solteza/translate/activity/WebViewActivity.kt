/*
 * Opens the URL passed under the "web_url" extra in a TranslateWebView built in code, and shows
 * each page title it reports in the header TextView. The back icon closes the screen.
 */
package com.solteza.translate.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.solteza.translate.R
import com.solteza.translate.view.TranslateWebView

/**
 * web展示
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置沉浸式状态栏
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        setContentView(R.layout.activity_web_view)
        val ivBack = findViewById<ImageView>(R.id.iv_web_back)
        val llRoot = findViewById<LinearLayout>(R.id.ll_webview_container)
        val tvTitle = findViewById<TextView>(R.id.tv_webview_title)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // The web view is created here rather than in the layout, and it fills the container.
        val webView = TranslateWebView(this)
        webView.layoutParams = layoutParams
        llRoot.addView(webView)
        val urlLink = intent.getStringExtra(urlKey)
        // The listener is attached before loadUrl so the first title reaches the header.
        webView.setOnTitleListener(TitleListener(tvTitle))
        // With no extra, nothing is loaded and the view stays blank.
        if (urlLink != null) {
            webView.loadUrl(urlLink)
        }
        ivBack.setOnClickListener {
            finish()
        }
    }

    companion object {
        private val urlKey = "web_url"

        /**
         * Lets callers build the intent with the same extra name this activity reads.
         */
        val key: String
            get() = urlKey
    }
}
