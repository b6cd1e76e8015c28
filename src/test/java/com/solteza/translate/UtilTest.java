/*
 * Robolectric tests for the shared helpers. They cover stored preferences with their defaults and
 * per-type handling, and the double back press that exits. They also cover the toast helper, which
 * skips empty text and reuses one toast, and MD5 as lowercase hex over UTF-8, with null for empty
 * or null input.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Toast;

import com.solteza.translate.activity.GuideActivity;
import com.solteza.universal.d.ExitUtil;
import com.solteza.universal.d.Md5Util;
import com.solteza.universal.d.SpUtil;
import com.solteza.universal.d.ToastUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * This class does not extend PhoneTest, so none of that class's setup runs here.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void spUtilKeepsEachTypeAndHasItsDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Auto-auto", SpUtil.getOrigLang(app));
        assertEquals("Chinese-zh", SpUtil.getResultLang(app));
        assertEquals("", SpUtil.getToken(app));
        assertFalse(SpUtil.isShowGuide(app));
        assertEquals(0, SpUtil.getVipLevel(app));
        // Float and Long values are written and read back with their own types.
        SpUtil.putValue(app, "f", 1.5f);
        SpUtil.putValue(app, "l", 7L);
        SpUtil.putValue(app, "d", 2.5d);
        assertEquals(1.5f, SpUtil.getValue(app, "f", 0f));
        assertEquals(7L, SpUtil.getValue(app, "l", 0L));
        // A Double is not written, and a Double default reads nothing.
        assertEquals("none", SpUtil.getValue(app, "d", "none"));
        assertNull(SpUtil.getValue(app, "d", 0d));
    }

    @Test
    public void exitNeedsASecondPressWithinTwoSeconds() throws Exception {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Field last = ExitUtil.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        // Setting the last press 2100 ms back puts it outside the two-second window. The first
        // call then counts as a first press, returning true without finishing. The second call,
        // made at once, falls inside the window and finishes the activity.
        last.setLong(null, System.currentTimeMillis() - 2100);
        assertTrue(ExitUtil.exitOnDoubleBack(activity));
        assertFalse(activity.isFinishing());
        assertTrue(ExitUtil.exitOnDoubleBack(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toastUtilReusesOneToastAndSkipsEmptyText() {
        Application app = RuntimeEnvironment.getApplication();
        ToastUtil.show(app, "");
        ToastUtil.show(app, null);
        // Empty text and null text both show nothing, so the toast count stays 0.
        assertEquals(0, ShadowToast.shownToastCount());
        ToastUtil.show(app, "one");
        Toast first = ShadowToast.getLatestToast();
        ToastUtil.show(app, "two");
        assertEquals("two", ShadowToast.getTextOfLatestToast());
        ToastUtil.show(app, "two");
        // After "one", "two" and "two" again, the latest toast is still the object first shown, so
        // one Toast is reused for every message.
        assertTrue(first == ShadowToast.getLatestToast());
    }

    @Test
    public void md5IsLowercaseHexOfUtf8AndNothingForEmptyText() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        // The Chinese input fixes the encoding as UTF-8, since another charset would produce other
        // bytes and another hash.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Md5Util.md5("中文"));
        assertNull(Md5Util.md5(""));
        assertNull(Md5Util.md5(null));
    }
}
