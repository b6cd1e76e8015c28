/*
 * Robolectric tests for three result screens. The first is a web page that loads the URL passed in
 * its extra, shows the title its engine reports and closes on back. The second is a list showing
 * each original and translated pair passed as parcelables. The third is a large result view whose
 * text starts at 120sp and shrinks until it fits, breaking lines only between words. Each screen
 * is started through an intent built on the Robolectric application and inspected with the helpers
 * inherited from PhoneTest.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteza.translate.activity.EnlargeTextActivity;
import com.solteza.translate.activity.LargeTransResultActivity;
import com.solteza.translate.activity.WebViewActivity;
import com.solteza.translate.bean.AsrResultBean;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class ResultPagesTest extends PhoneTest {

    @Test
    public void theWebPageLoadsItsUrlAndShowsTheTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.Companion.getKey(), "https://translator.example/terms.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the container, not by id, so the test needs
        // the web view at index 0.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.ll_webview_container)).getChildAt(0);
        assertEquals("https://translator.example/terms.html", shadowOf(web).getLastLoadedUrl());
        // The page's engine reports its title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Terms of use");
        assertEquals("Terms of use", text(page.getWindow().getDecorView(), R.id.tv_webview_title));
        click(page, R.id.iv_web_back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theEnlargedListShowsEachPair() {
        ArrayList<AsrResultBean> pairs = new ArrayList<>();
        // AsrResultBean takes the original first and the translation second, as the row checks
        // below confirm.
        pairs.add(new AsrResultBean("hello", "[zh] hello"));
        pairs.add(new AsrResultBean("thanks", "[zh] thanks"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnlargeTextActivity.class)
                .putParcelableArrayListExtra("asr_content", pairs);
        EnlargeTextActivity page = Robolectric.buildActivity(EnlargeTextActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.text_list);
        // Before layout a RecyclerView has no child views, so the list gets a 320 by 400 box
        // before its rows are counted.
        layOut(list, 320, 400);
        // Both rows fit in the 400 px height, so both are bound, and child 1 is the second pair.
        assertEquals(2, list.getChildCount());
        assertEquals("thanks", text(list.getChildAt(1), R.id.tv_orig_text));
        assertEquals("[zh] thanks", text(list.getChildAt(1), R.id.tv_trans_text));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theLargeResultShrinksToFit() {
        // At xxhdpi (density 3, font scale 1), 120sp is 360 px, the size that short text keeps.
        float largest = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 120,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        // The 0.5 px tolerance allows for rounding of the float text size.
        assertEquals(largest, shown("hi").getTextSize(), 0.5f);
        TextView longText = shown("[zh] good morning, how are you today? [zh] fine, thank you");
        assertEquals("[zh] good morning, how are you today? [zh] fine, thank you", longText.getText().toString());
        assertTrue(longText.getTextSize() < largest);
        // The laid-out text height must fit inside the view's height minus its top and bottom
        // padding.
        assertTrue(longText.getLayout().getHeight() <= longText.getHeight() - longText.getTotalPaddingTop() - longText.getTotalPaddingBottom());
        assertBrokenBetweenWords(longText);
        // A short phrase is checked as well, so breaking between words also holds when only a few
        // lines are needed.
        assertBrokenBetweenWords(shown("[zh] two coffees please"));
    }

    /**
     * Each line of the view ends between words and lies within its box.
     */
    private static void assertBrokenBetweenWords(TextView view) {
        Layout layout = view.getLayout();
        String text = view.getText().toString();
        for (int line = 0; line < layout.getLineCount(); line++) {
            int end = layout.getLineEnd(line);
            // A line ends between words when the character just before its end is a space, because
            // the layout keeps a breaking space on the line it ends. The last line ends at the
            // text length instead.
            assertTrue(text + " line " + line, end == text.length() || text.charAt(end - 1) == ' ');
            // getLineMax is the drawn width of the line, which must not exceed the width left
            // after padding.
            assertTrue(layout.getLineMax(line) <= view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight());
        }
    }

    /**
     * Opens the large result page with the text under "transText" and returns its result view,
     * laid out at the full screen size.
     */
    private static TextView shown(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LargeTransResultActivity.class).putExtra("transText", text);
        LargeTransResultActivity page = Robolectric.buildActivity(LargeTransResultActivity.class, intent).setup().get();
        TextView view = page.findViewById(R.id.tv_trans_result);
        DisplayMetrics screen = page.getResources().getDisplayMetrics();
        layOut(view, screen.widthPixels, screen.heightPixels);
        // Layout runs a second time, so the checks read the view after any size change from the
        // first pass has been laid out again.
        layOut(view, screen.widthPixels, screen.heightPixels);
        return view;
    }
}
