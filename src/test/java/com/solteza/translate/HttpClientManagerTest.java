/*
 * Checks HttpClientManager's two calls against a RecordingBackend. request posts an HttpBean's
 * body together with an MD5 sign of its fields, and getJson fetches JSON and reads it into a given
 * class. Both calls use one shared callback that appends each success object or error message to
 * results in arrival order, so the tests wait on the size of results. The second test shows that a
 * missing target class and a stopped server both reach onError with the same message.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;

import com.solteza.translate.activity.GuideActivity;
import com.solteza.translate.bean.BaseBean;
import com.solteza.translate.bean.MyUserInfoBean;
import com.solteza.universal.d.Md5Util;
import com.solteza.universal.http.HttpBean;
import com.solteza.universal.http.HttpCallback;
import com.solteza.universal.http.HttpClientManager;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HttpClientManagerTest extends PhoneTest {
    /**
     * Index n holds the nth answer, whether it is a parsed object or an error message.
     */
    private final List<Object> results = new ArrayList<>();
    private final HttpCallback<Object> callback = new HttpCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            results.add(o);
        }

        @Override
        public void onError(String msg) {
            results.add(msg);
        }
    };

    /**
     * These headers must be sent unchanged by both call styles, whatever the body holds.
     */
    private static void assertFixedHeaders(Headers headers) {
        assertEquals("package:com.solteza.translate,ver:1.0,lang:en", headers.getFirst("appinfo"));
        assertEquals("NormalModel:android,ver:15", headers.getFirst("deviceinfo"));
        assertEquals("9774d56d682e549c", headers.getFirst("deviceid"));
        assertEquals("android_translation", headers.getFirst("source-type"));
        assertEquals("", headers.getFirst("authorization"));
    }

    @Test
    public void requestSignsTheSortedBodyAndBothCallsSendTheFixedHeaders() throws Exception {
        RecordingBackend backend = new RecordingBackend();
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The null source shows that a null field is dropped: it is neither in the recorded fields
        // nor in the signed string.
        HttpBean bean = new HttpBean(activity).setUrl("https://api.example/uniapp/order/googleVerify")
                .setaClass(BaseBean.class).setActivity(activity)
                .addBody("verifySignature", "s").addBody("source", null).addBody("verifyData", "d=1");
        HttpClientManager.request(bean, callback);
        waitFor(() -> results.size() == 1);
        assertEquals(BaseBean.class, results.get(0).getClass());
        // The stand-in accepted the sign, so it went on to billing (errno 2), not "bad sign" (1).
        assertEquals(Map.of("errno", 2, "errmsg", "purchase not paid"), backend.answers.get(0));
        // The sign is the MD5 of the non-null fields as key=value pairs joined by & in key order.
        // Here that is verifyData=d=1&verifySignature=s, and the '=' inside the value is not
        // escaped.
        assertEquals(Map.of("verifyData", "d=1", "verifySignature", "s", "sign", Md5Util.md5("verifyData=d=1&verifySignature=s")),
                backend.fields.get(0));
        assertFixedHeaders(backend.headers.get(0));

        // getJson sends no body fields, so the backend records an empty map, yet it carries the
        // same fixed headers.
        HttpClientManager.getJson(activity, "https://server.example/uniapp//users/getUserInfo", activity, MyUserInfoBean.class, callback);
        waitFor(() -> results.size() == 2);
        // The answer is read into MyUserInfoBean, whose data reports VIP level 0.
        assertEquals(0, (int) ((MyUserInfoBean) results.get(1)).getData().getVipLevel());
        assertEquals(Map.of(), backend.fields.get(1));
        assertFixedHeaders(backend.headers.get(1));
        backend.stop();
    }

    @Test
    public void failuresAndUnparsedAnswersReachOnError() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Without a class to read it into, even a good answer is an error.
        HttpClientManager.getJson(activity, "https://server.example/uniapp//users/getUserInfo", activity, null, callback);
        waitFor(() -> results.size() == 1);
        // With the servers stopped the next request cannot connect, so it also ends in onError.
        servers.stop();
        HttpClientManager.request(new HttpBean(activity).setUrl("https://api.example/uniapp/order/googleVerify")
                .setaClass(BaseBean.class).setActivity(activity).addBody("source", "pay"), callback);
        waitFor(() -> results.size() == 2);
        // Both failures give the same fixed message, so the callback cannot tell them apart.
        assertEquals(List.of("数据请求失败", "数据请求失败"), results);
    }
}
