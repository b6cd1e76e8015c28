/*
 * Keeps navigation inside the view and reports each page title to a single listener, which can be
 * set or replaced at any time.
 */
package com.solteza.translate.view;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that opens links inside itself and hands each page title to its TitleListener.
 */
public class TranslateWebView extends WebView {
    private TitleListener titleListener;

    public interface TitleListener {
        void onTitleReceived(String title);
    }

    public TranslateWebView(Context context) {
        super(context);
        // With a WebViewClient set, clicked links load in this view instead of opening another
        // app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that arrive before a listener is set are dropped.
                if (titleListener != null) {
                    titleListener.onTitleReceived(title);
                }
            }
        });
    }

    public void setOnTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }
}
