/*
 * Robolectric tests for the splash screen. One second after launch it opens the guide on first
 * run, or the main page once the guide flag is set. At start it fetches the VIP level from the
 * backend and stores it, and it keeps the stored level when the request fails. A purchase that a
 * backend accepts as paid makes the next splash store level 1.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.solteza.translate.activity.GuideActivity;
import com.solteza.translate.activity.MainActivity;
import com.solteza.translate.activity.PayActivity;
import com.solteza.translate.activity.SplashActivity;
import com.solteza.translate.app.MyApp;
import com.solteza.universal.d.SpUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends PhoneTest {

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void opensGuideOnFirstRunAndMainOnceTheGuideIsDone() {
        // TestMyApp extends MyApp, so this check also holds with the test application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        SplashActivity splash = launch();
        // 900 ms is not enough for anything to start. The next 100 ms reaches the one-second mark,
        // and the guide starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(null, nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GuideActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());

        // With the guide flag set, the next launch skips the guide.
        SpUtil.setShowGuide(splash, true);
        SplashActivity again = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void storesTheVipLevelThatTheBackendAnswers() {
        // Level 1 is stored first, so reaching 0 proves the backend's answer was written.
        SpUtil.setVipLevel(RuntimeEnvironment.getApplication(), 1);
        SplashActivity splash = launch();
        waitFor(() -> SpUtil.getVipLevel(splash) == 0);
    }

    @Test
    public void aPaidPurchaseMakesTheDeviceVip() throws Exception {
        // The one exception: billing here answers unpaid, so this backend is told it paid.
        servers.backend.stop();
        // This predicate counts a purchase as paid only when its verifySignature field is
        // "signature-1".
        RecordingBackend paid = new RecordingBackend(purchase -> "signature-1".equals(purchase.get("verifySignature")));
        try {
            PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
            click(pay, R.id.btn_pay);
            deliverPurchase(pay, "vip_quarter");
            waitFor(() -> paid.answers.size() == 1);
            // The level is reset to 0, so a later 1 can only come from the splash's request.
            SpUtil.setVipLevel(pay, 0);
            SplashActivity splash = launch();
            waitFor(() -> SpUtil.getVipLevel(splash) == 1);
        } finally {
            // Stopping the backend in finally means a failed wait does not leave it running.
            paid.stop();
        }
    }

    @Test
    public void aFailedRequestLeavesTheLevel() throws Exception {
        servers.stop();
        SpUtil.setVipLevel(RuntimeEnvironment.getApplication(), 1);
        SplashActivity splash = launch();
        // A failed request gives no signal, so the test waits, then runs the main looper past the
        // one-second splash delay before checking that the level is still 1.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, SpUtil.getVipLevel(splash));
    }
}
