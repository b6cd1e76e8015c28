/*
 * Sends HTTP requests through one lazily built OkHttp client and hands results back on the UI
 * thread. getJson sends a GET, and request sends a form POST built from an HttpBean, adding an MD5
 * sign field over its parameters and optionally showing a shared LoadingDialog. Both enqueue the
 * call, parse the body with Gson into the caller's class and pass the outcome to deliverResult,
 * which needs an activity to reach the callback.
 */
package com.solteza.universal.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.solteza.universal.d.AppInfoUtil;
import com.solteza.universal.d.DebugUtil;
import com.solteza.universal.d.Md5Util;
import com.solteza.universal.d.ScreenUtils;
import com.solteza.universal.d.SpUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpClientManager {
    /**
     * Built once by getClient and shared by all calls; both public methods call getClient before
     * using it.
     */
    private static OkHttpClient okHttpClient;
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One dialog instance shared by every request that asks for loading, created on first use and
     * dismissed in deliverResult.
     */
    private static LoadingDialog loadingDialog;
    /**
     * Hosts listed here fail hostname verification; with the array empty as initialized, that
     * check rejects nothing.
     */
    private static String[] excludedHosts = new String[]{};    //HostnameVerifier

    /**
     * 创建okhttp实例
     */
    private static OkHttpClient getClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder mOkBuilder = new OkHttpClient.Builder();
            // Connections must open within 10 seconds, while reads may wait up to 5 minutes.
            mOkBuilder.connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(5L, TimeUnit.MINUTES)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            if (TextUtils.isEmpty(hostname)) {
                                return false;
                            }
                            if (Arrays.asList(excludedHosts).contains(hostname)) {
                                return false;
                            }
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });
            okHttpClient = mOkBuilder.build();
        }
        return okHttpClient;

    }

    /**
     * Sends the same fixed headers HttpBean sets, but builds them here directly, so changes to
     * either set must be mirrored. It is a GET, with no body and no sign field.
     */
    public static void getJson(Context context, String url, final Activity activity, final Class aClass, final HttpCallback callback) {
        getClient();
        Request.Builder builder = new Request.Builder();
        builder.addHeader("appinfo", "package:" + AppInfoUtil.getPackageName(context) + ",ver:" + AppInfoUtil.getVersionName(context) + ",lang:" + Locale.getDefault().getLanguage());
        builder.addHeader("deviceinfo", "NormalModel:android,ver:" + ScreenUtils.getSystemVersion());
        builder.addHeader("deviceid", ScreenUtils.getDeviceId(context));
        builder.addHeader("authorization", SpUtil.getToken(context));
        builder.addHeader("source-type", "android_translation");

        Request request = builder
                .url(backendUrl(url))
                .get()
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("HttpClientManager", "----->onFailure:" + e.getMessage());
                // No bean is passed, so no loading dialog is dismissed; with a null activity
                // deliverResult drops the result and the callback never runs.
                deliverResult(activity, callback, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                Log.e("HttpClientManager", "----->onResponse:" + jsonData);
                try {
                    Gson gson = new Gson();
                    Object result = null;
                    // With no class given, result stays null, so even a successful response
                    // reaches the callback as onError.
                    if (aClass != null) {
                        result = gson.fromJson(jsonData, aClass);
                    }
                    deliverResult(activity, callback, result, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(activity, callback, null, null);
                }
            }
        });
    }

    /**
     * 请求网络
     **/
    public static void request(final HttpBean httpBean, final HttpCallback callback) {
        getClient();
        // The dialog shows only when the bean carries an activity that is not finishing; that
        // activity's fragment manager hosts it.
        if (httpBean.isShowLoading()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog();
            }
            if (httpBean.getActivity() != null && !httpBean.getActivity().isFinishing()) {
                loadingDialog.showDialog(httpBean.getActivity().getSupportFragmentManager());
            }
        }
        FormBody.Builder body = new FormBody.Builder();
        // Values are non-null because addBody skips nulls, and the key-sorted TreeMap yields
        // entries in ascending key order, joined below as key=value pairs with "&".
        if (httpBean.getReqBody() != null) {
            Set<Map.Entry<String, Object>> entrySet = httpBean.getReqBody().entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
            Map.Entry<String, Object> entry = null;
            StringBuilder stringBuilder = new StringBuilder();
            while (iterator.hasNext()) {
                entry = iterator.next();
                // An empty key is sent as the form field "key", while the sign string below keeps
                // the key as it is.
                body.add(TextUtils.isEmpty(entry.getKey()) ? "key" : entry.getKey(), TextUtils.isEmpty(entry.getValue().toString()) ? "" : entry.getValue().toString());//添加自定义参数
                if (TextUtils.isEmpty(stringBuilder.toString())) {
                    stringBuilder.append(entry.getKey() + "=" + entry.getValue().toString());
                } else {
                    stringBuilder.append("&" + entry.getKey() + "=" + entry.getValue().toString());
                }
            }
            // The sign field is added after all parameters and is the MD5 of the joined string;
            // with no parameters, as when addBody was never called, no sign is sent.
            if (!TextUtils.isEmpty(stringBuilder.toString()))
                body.add("sign", Md5Util.md5(stringBuilder.toString()));

        }
        Request.Builder builder = new Request.Builder();
        builder.post(body.build())
                .url(backendUrl(httpBean.getUrl()));
        if (httpBean.getHeader() != null) {
            Set<Map.Entry<String, Object>> entrySet = httpBean.getHeader().entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
            Map.Entry<String, Object> entry = null;
            while (iterator.hasNext()) {
                entry = iterator.next();
                // An empty header value is sent as two spaces.
                builder.addHeader(TextUtils.isEmpty(entry.getKey()) ? "key" : entry.getKey(),
                        TextUtils.isEmpty(entry.getValue().toString()) ? "  " : entry.getValue().toString());//添加自定义参数
            }
        }
        if (httpBean.getActivity() != null) {
            builder.tag(httpBean.getActivity().getClass().getName());
        }
        Request request = builder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("HttpClientManager", "----->onFailure:" + e.getMessage());
                // Without an activity the callback hears of it here, off the UI thread, as in
                // onResponse.
                if (httpBean.getActivity() != null) {
                    deliverResult(httpBean.getActivity(), callback, null, httpBean);
                } else {
                    callback.onError("background");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into one string, and the HTTP status is not checked, so a
                // response with any status code goes on to parsing.
                String jsonData = response.body().string();
                if (DebugUtil.isDebuggable(httpBean.getActivity()))
                    Log.e("HttpClientManager", "----->onResponse:" + jsonData);
                // Parsing happens only when there is an activity; a Gson exception, or a null
                // result from an empty body, is passed to deliverResult as an error.
                if (httpBean.getActivity() != null)
                    try {
                        Gson gson = new Gson();
                        Object result = gson.fromJson(jsonData, httpBean.getaClass());
                        deliverResult(httpBean.getActivity(), callback, result, httpBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        deliverResult(httpBean.getActivity(), callback, null, httpBean);
                    }
                else
                    callback.onError("background");
            }
        });
    }

    /**
     * The system property translate.backend, when set, is a base address that takes the place of
     * the URL's scheme and host.
     */
    private static String backendUrl(String url) {
        String base = System.getProperty("translate.backend");
        return base == null ? url : base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    private static void deliverResult(Activity activity, final HttpCallback callback, final Object data, final HttpBean httpBean) {
        // With no activity there is no UI thread to post to, so the result is dropped and the
        // callback is never called.
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissal is tied to the bean's showLoading flag, so getJson, which passes no
                // bean, never dismisses the shared dialog.
                if (httpBean != null && httpBean.isShowLoading() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Null data stands for a network failure, a parse error or a body that parsed to
                // null; all of them reach onError with the same fixed message.
                if (data == null) {
                    callback.onError("数据请求失败");
                } else {
                    callback.onSuccess(data);
                }
            }
        });
    }


}
