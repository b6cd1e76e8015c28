/*
 * Drives the guide screen through its three pages and its two ways out. The first test pages
 * forward with next and watches the price tip show only on the last page. A third press of next
 * opens nothing until deliverPurchase hands the activity a paid purchase. After that the VIP level
 * is set, main is started and a RecordingBackend sees the purchase uploaded. The second test
 * leaves by continue on the last page, then by the back key on a fresh guide.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solteza.translate.activity.GuideActivity;
import com.solteza.translate.activity.MainActivity;
import com.solteza.universal.d.SpUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideActivityTest extends PhoneTest {

    @Test
    public void nextWalksThePagesThenSubscribesAndAPurchaseOpensMain() throws Exception {
        // The constructor sets the translate.backend property, so building it before the activity
        // sends the later upload to this server.
        RecordingBackend backend = new RecordingBackend();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        View tip = guide.findViewById(R.id.tv_tip);
        // The tip already holds its text on the first page but stays hidden until the third page,
        // index 2.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertEquals("Then $9.99, cancel anytime", text(guide.getWindow().getDecorView(), R.id.tv_tip));
        click(guide, R.id.btn_next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, tip.getVisibility());
        click(guide, R.id.btn_next);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, tip.getVisibility());

        click(guide, R.id.btn_next);
        // The guide flag is still set after this press; compare the second test, where continue
        // clears it.
        assertTrue(SpUtil.isShowGuide(guide));
        // Billing answers "unavailable" here: nothing is bought and the guide stays.
        assertNull(nextStarted(guide));
        assertEquals(0, SpUtil.getVipLevel(guide));

        // The purchase goes straight into the activity's BillingManager, so the level rises to 1
        // and main opens without any billing screen.
        deliverPurchase(guide, "vip_quarter");
        assertEquals(1, SpUtil.getVipLevel(guide));
        assertEquals(MainActivity.class.getName(), nextStarted(guide));
        assertTrue(guide.isFinishing());
        // The upload is answered off the test thread, so the test polls until the backend has
        // answered once.
        waitFor(() -> backend.answers.size() == 1);
        Map<String, String> upload = backend.fields.get(0);
        assertEquals("guide", upload.get("source"));
        // token-1 comes from the purchase JSON that deliverPurchase builds, and it reaches the
        // server inside verifyData.
        assertTrue(upload.get("verifyData").contains("token-1"));
        // The default RecordingBackend's billing check refuses every purchase, so the server says
        // errno 2 even though the app has already raised the level locally.
        assertEquals(Map.of("errno", 2, "errmsg", "purchase not paid"), backend.answers.get(0));
        // stopServers only stops the StubServers, so this extra server is stopped here.
        backend.stop();
    }

    @Test
    public void continueOnThePageThreeAndBackOpenMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        click(guide, R.id.btn_next);
        click(guide, R.id.btn_next);
        // Two presses of next reach the last page, where continue is pressed.
        click(guide, R.id.btn_continue);
        assertEquals(MainActivity.class.getName(), nextStarted(guide));
        assertTrue(guide.isFinishing());
        // Leaving by continue clears the guide flag.
        assertFalse(SpUtil.isShowGuide(guide));

        // A fresh guide is still on its first page, which shows that back there also opens main
        // rather than only closing.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), nextStarted(again));
        assertTrue(again.isFinishing());
    }
}
