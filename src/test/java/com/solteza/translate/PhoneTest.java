/*
 * Base for the app's Robolectric tests. It starts StubServers before each test and stops them
 * after, and it gives helpers that act as a user or as an outside system would. Clicks, deliveries
 * and permission answers are followed by idle, so main-thread work they post runs before the
 * assertions. waitFor polls for work done on other threads. Some helpers reach private fields by
 * reflection: TransClient's OkHttpClient and an activity's billingManager. RecordingBackend and
 * translationsAnsweredWithAnErrorPage point the app at their own servers through system
 * properties, and layOut, assertWholeOnScreen and text read views back.
 */
package com.solteza.translate;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.solteza.stubs.StubServers;
import com.solteza.translate.speech.BillingManager;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solteza.stubs.BackendServer;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.solteza.translate.trans.TransClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the app on Robolectric with both stand-in servers started and the settings pointing at
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    /**
     * A test may stop it early to make later requests fail, and stopServers still stops it at the
     * end.
     */
    protected StubServers servers;

    @Before
    public void startServers() throws Exception {
        servers = new StubServers(0, 0);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    protected static void idle() {
        // Runs only the tasks already due on the main looper and does not wait for other threads;
        // waitFor covers those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for 30 seconds at most.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline, because the awaited work runs on real threads outside the
        // looper's clock.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idling first lets callbacks posted to the main thread by background work run before
            // the condition is read.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The real sleep gives background threads time between polls; at 20 ms the 30 s
                // limit allows about 1500 polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until TransClient has no request running or waiting, then lets the UI take the answers.
     */
    protected static void waitForTranslations() throws Exception {
        // The field is static (get(null)), so every TransClient request goes through this one
        // client and its dispatcher.
        Field client = TransClient.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        // Zero running plus zero queued calls means every request has ended, and the final idle
        // then delivers the callbacks they posted.
        waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        idle();
    }

    /**
     * Points the translation setting at a server that answers with an HTML error page; the server.
     */
    protected static HttpServer translationsAnsweredWithAnErrorPage() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
            // Sends an HTML body with status 502 where the app reads the translation answer.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        // stopServers does not stop this server, so the caller stops the one returned.
        System.setProperty("translate.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the listener at once, and idle then runs anything it posted.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The class name of the next activity that the given one started, or null.
     */
    protected static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent is removed from the queue, so a second call returns the next intent or null;
        // it must name a component.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Answers the activity's pending permission request as the user would: all refused.
     */
    protected static void refusePending(Activity activity) {
        // The permission request shows up as a started activity, and removing it keeps it out of
        // later nextStarted checks.
        shadowOf(activity).getNextStartedActivity(); // Android's permission dialog
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // -1 is PackageManager.PERMISSION_DENIED, given here for every permission asked.
        java.util.Arrays.fill(results, -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * Delivers a paid purchase to the activity's BillingManager, as the billing library would.
     */
    protected static void deliverPurchase(AppCompatActivity activity, String sku) throws Exception {
        // getDeclaredField looks only at the activity's runtime class, so the field must be
        // declared there and not in a superclass.
        Field field = activity.getClass().getDeclaredField("billingManager");
        field.setAccessible(true);
        // An unacknowledged purchase of the given product with token-1 and signature-1, values the
        // tests look for in uploads; response code 0 is BillingClient's OK.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "signature-1");
        ((BillingManager) field.get(activity)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        idle();
    }

    /**
     * A JPEG file of the given words in black on white, for the OCR tests (needs native graphics).
     */
    protected static File textImage(String words, int width, int height) throws Exception {
        // Black anti-aliased text at size 64 on white, starting 20 px from the left with its
        // baseline at mid-height.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        canvas.drawText(words, 20, height / 2f, paint);
        // The caller owns the temp file; it is written as a JPEG at quality 90.
        File file = File.createTempFile("words", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The backend stand-in, recording what each request sent and what it answered.
     */
    protected static class RecordingBackend extends BackendServer {
        /**
         * Copy-on-write lists, because the server thread adds to them while the test thread reads.
         * Each request adds one entry to each list, so index n is the same request in all three.
         */
        final List<Map<String, String>> fields = new CopyOnWriteArrayList<>();
        final List<Headers> headers = new CopyOnWriteArrayList<>();
        final List<Object> answers = new CopyOnWriteArrayList<>();

        RecordingBackend() throws Exception {
            // The default billing check refuses every purchase.
            this(purchase -> false);
        }

        RecordingBackend(java.util.function.Predicate<Map<String, String>> billing) throws Exception {
            super(0, billing);
            // Points the app's backend setting at this server as soon as the server exists.
            System.setProperty("translate.backend", address());
        }

        @Override
        protected Object answer(HttpExchange exchange, Map<String, String> request) {
            // A sorted copy of the fields, taken before the base class answers.
            fields.add(new TreeMap<>(request));
            headers.add(exchange.getRequestHeaders());
            // answers is filled last, so once answers.size() reaches n, the fields and headers for
            // those n requests are already recorded.
            Object answer = super.answer(exchange, request);
            answers.add(answer);
            return answer;
        }
    }

    /**
     * Picks the named language in the LanguagePopup on screen, as a tap on its row.
     */
    protected static void pickInPopup(String name) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerview);
        // Laid out tall so that every row is a child to search.
        layOut(list, 320, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_language);
            // Only visible language views count, so label rows are skipped; if no row matches, the
            // test fails with the name.
            if (row.getVisibility() == View.VISIBLE && name.contentEquals(row.getText())) {
                row.performClick();
                idle();
                return;
            }
        }
        fail(name);
    }

    /**
     * Drags the wheel of the LanguagePickerDialog on screen by the given rows, then taps OK.
     */
    protected static void pickOnWheel(FragmentManager manager, int rows) {
        // The dialog's view is found by the fragment tag ExchangeIntegralDialog.
        View root = manager.findFragmentByTag("ExchangeIntegralDialog").getView();
        View wheel = root.findViewById(R.id.wheel_view);
        layOut(wheel, 300, 200);
        long now = SystemClock.uptimeMillis();
        // The drag assumes 40 px per row, going up from y 100. For 6 rows, endY is 100 - 6 * 40 =
        // -140. The wheel itself decides where a longer drag stops.
        float endY = 100 - rows * 40;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, endY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, endY, 0));
        root.findViewById(R.id.tv_confirm).performClick();
        idle();
    }

    protected static void layOut(View view, int width, int height) {
        // EXACTLY specs force the given size, whatever the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Each view lies whole on the screen: none of it cut off, at the height that it asks for.
     */
    protected static void assertWholeOnScreen(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            int height = view.getHeight();
            Rect shown = new Rect();
            boolean visible = view.getGlobalVisibleRect(shown);
            // Measuring with UNSPECIFIED gives the height the view wants with no limit. That
            // height must equal both its laid-out height and the visible part of it.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The resource entry name is the failure message, so a failure names the view.
            assertTrue(activity.getResources().getResourceEntryName(id),
                    visible && shown.height() == height && height == view.getMeasuredHeight());
        }
    }

    protected static int imageResource(ImageView view) {
        // The Robolectric shadow reports which resource id the drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
