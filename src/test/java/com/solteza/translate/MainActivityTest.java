/*
 * Runs MainActivity with its tab fragments and checks the gates in front of voice and camera, the
 * drawer's links and the double back press to exit. The VIP level kept in SpUtil decides the gate.
 * At level 0 both the voice button and the camera tab open PayActivity and the first tab stays
 * checked. At level 1 voice switches to AsrFragment, and the camera asks for its permission before
 * CameraActivity opens. launch builds the activity and runs pending main-thread work so the
 * fragments are attached, and fragment then looks an attached fragment up by type.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import asr.ui.AsrFragment;
import com.solteza.translate.activity.CameraActivity;
import com.solteza.translate.activity.MainActivity;
import com.solteza.translate.activity.PayActivity;
import com.solteza.translate.activity.WebViewActivity;
import com.solteza.translate.translation.TranslateFragment;
import com.solteza.universal.d.ExitUtil;
import com.solteza.universal.d.SpUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends PhoneTest {

    static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs queued fragment transactions, so the fragment lookups below find the tab
        // fragments attached.
        idle();
        return main;
    }

    static Fragment fragment(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // The type is the failure message, naming the fragment that was not attached.
        throw new AssertionError(type);
    }

    @Test
    public void voiceAndCameraOpenPayWhileVipIsZero() {
        MainActivity main = launch();
        assertTrue(fragment(main, TranslateFragment.class).isResumed());
        click(main, R.id.main_btn_audio);
        assertEquals(PayActivity.class.getName(), nextStarted(main));
        // The first tab is still checked and the voice fragment is not resumed, so the tap opened
        // the pay screen instead of switching tabs.
        assertTrue(((RadioButton) main.findViewById(R.id.main_rb_first)).isChecked());
        assertFalse(fragment(main, AsrFragment.class).isResumed());
        click(main, R.id.main_rb_second);
        assertEquals(PayActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void vipOpensTheVoiceTabAndTheCameraOnceItsPermissionIsGranted() {
        // The level is written on the application before launch, so the activity finds it already
        // set when it starts.
        SpUtil.setVipLevel(org.robolectric.RuntimeEnvironment.getApplication(), 1);
        MainActivity main = launch();
        click(main, R.id.main_btn_audio);
        assertTrue(fragment(main, AsrFragment.class).isResumed());
        // Showing voice hides the translate fragment rather than removing it, and tapping the
        // first tab hides voice in turn.
        assertTrue(fragment(main, TranslateFragment.class).isHidden());
        click(main, R.id.main_rb_first);
        assertTrue(fragment(main, AsrFragment.class).isHidden());

        click(main, R.id.main_rb_second);
        // The camera is asked for while its permission is not granted, so the pending request is
        // answered as refused. The app then shows a toast and starts nothing.
        refusePending(main);
        assertEquals("The camera needs the camera permission", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(main));
        // Once the permission is granted, the same tap starts CameraActivity.
        grant(Manifest.permission.CAMERA);
        click(main, R.id.main_rb_second);
        assertEquals(CameraActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void drawerLinksAvatarAndBackTwice() throws Exception {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.main_drawlayout);
        click(main, R.id.iv_first_avatar);
        // The phone draws frames while the drawer slides in.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms, one second in all, each followed by a draw, give the slide time
        // to finish before isDrawerOpen is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(frame);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        click(main, R.id.tv_set_email);
        // getNextStartedActivity removes the intent it returns, so each link is checked in the
        // order it was clicked.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@translator.example", mail.getDataString());
        click(main, R.id.tv_set_yinshi);
        assertEquals("https://translator.example/privacy.html",
                shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.Companion.getKey()));
        click(main, R.id.tv_set_xukexieyi);
        Intent licence = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), licence.getComponent().getClassName());
        assertEquals("https://translator.example/license.html", licence.getStringExtra(WebViewActivity.Companion.getKey()));

        // ExitUtil keeps the last back-press time in a static field that outlives a single test.
        // Zeroing it makes the first press here count as a first press.
        Field last = ExitUtil.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // The first back press only shows the toast, and the second, sent right after it, finishes
        // the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
