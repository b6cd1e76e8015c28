/*
 * Shows each page title received from a TranslateWebView in the given TextView.
 */
package com.solteza.translate.activity

import android.widget.TextView
import com.solteza.translate.view.TranslateWebView

internal class TitleListener(val tvContent: TextView) : TranslateWebView.TitleListener {
    override fun onTitleReceived(title: String) {
        tvContent.text = title
    }

}
