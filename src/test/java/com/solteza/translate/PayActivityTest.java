/*
 * Checks the pay screen. The price line follows the chosen plan, and the banner has three pages. A
 * delivered purchase is uploaded to a RecordingBackend with source pay. The terms and privacy rows
 * open the web page, and back closes the screen. findText searches the whole view tree for an
 * exact text, which lets the test wait until a banner page with a given caption is bound.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solteza.translate.activity.PayActivity;
import com.solteza.translate.activity.WebViewActivity;
import com.solteza.universal.d.SpUtil;
import com.youth.banner.Banner;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PayActivityTest extends PhoneTest {

    @Test
    public void plansPriceBannerAndAPurchaseThatIsUploaded() throws Exception {
        RecordingBackend backend = new RecordingBackend();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        View root = pay.getWindow().getDecorView();
        // The default plan's price line shows before any radio button is pressed.
        assertEquals("Then $9.99, cancel anytime", text(root, R.id.tv_price));
        Banner<?, ?> banner = pay.findViewById(R.id.banner);
        assertEquals(3, banner.getRealCount());
        // Banner pages are bound after setup, so the test polls the tree for the caption instead
        // of reading it at once.
        waitFor(() -> findText(root, "Voice translation"));

        click(pay, R.id.radio_6);
        assertEquals("Then $17.99, cancel anytime", text(root, R.id.tv_price));
        // Pressing pay alone does not change the level; only the purchase delivered below raises
        // it.
        click(pay, R.id.btn_pay);
        assertEquals(0, SpUtil.getVipLevel(pay));
        deliverPurchase(pay, "vip_half_year");
        assertEquals(1, SpUtil.getVipLevel(pay));
        waitFor(() -> backend.answers.size() == 1);
        assertEquals("pay", backend.fields.get(0).get("source"));
        // signature-1 comes from deliverPurchase and reaches the upload as verifySignature.
        assertEquals("signature-1", backend.fields.get(0).get("verifySignature"));
        // The default RecordingBackend's billing check refuses the purchase, so errno 2 comes back
        // even though the local level is already 1.
        assertEquals(Map.of("errno", 2, "errmsg", "purchase not paid"), backend.answers.get(0));
        backend.stop();
    }

    @Test
    public void termsAndPrivacyOpenTheWebPageAndBackCloses() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        click(pay, R.id.layout_term);
        // Each getNextStartedActivity call removes the intent it returns, so the privacy check
        // below sees only the next one.
        Intent terms = shadowOf(pay).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://translator.example/terms.html", terms.getStringExtra(WebViewActivity.Companion.getKey()));
        click(pay, R.id.layout_privacy);
        assertEquals("https://translator.example/privacy.html",
                shadowOf(pay).getNextStartedActivity().getStringExtra(WebViewActivity.Companion.getKey()));
        click(pay, R.id.btn_back);
        assertTrue(pay.isFinishing());
    }

    /**
     * Depth-first search that returns true as soon as any TextView in the subtree shows exactly
     * the given text; a view that is not a group ends its branch.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
