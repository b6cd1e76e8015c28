package com.solteza.translate.trans.callback;

/**
 * Both run on the UI thread: onResult with the API's answer as it came, onError with why the
 * request failed.
 */
public interface TransCallback {
    void onResult(String result);

    void onError(String msg);
}
