package com.solteza.translate.trans;

import android.app.Activity;

import com.solteza.translate.trans.callback.TransCallback;
import com.solteza.universal.d.Md5Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the Baidu general translation API. The system property translate.api points it at
 * another address, such as the stand-in server.
 */
public class TransClient {
    private static final String API_URL = "https://fanyi-api.baidu.com/api/trans/vip/translate";
    private static final OkHttpClient okHttpClient = new OkHttpClient();
    static {
        okHttpClient.dispatcher().setMaxRequests(1);
    }
    private final String appId;
    private final String secretKey;

    public TransClient(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }

    /**
     * Sends the text off the UI thread; the answer's body, or the failure, comes back on the
     * activity's UI thread. Requests go out one at a time in the order asked, so their answers
     * come back in that order too. sign is the MD5 of appid + q + salt + the secret key.
     */
    public void translate(String query, String from, String to, Activity activity, TransCallback callback) {
        String salt = String.valueOf(System.currentTimeMillis());
        FormBody body = new FormBody.Builder()
                .add("q", query)
                .add("from", from)
                .add("to", to)
                .add("appid", appId)
                .add("salt", salt)
                .add("sign", Md5Util.md5(appId + query + salt + secretKey))
                .build();
        Request request = new Request.Builder().url(System.getProperty("translate.api", API_URL)).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                activity.runOnUiThread(() -> callback.onResult(json));
            }
        });
    }
}
