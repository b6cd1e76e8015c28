/*
 * Drives MainActivity's voice tab under Robolectric. Recognized lines come from a text file named
 * by the translate.asr.input property. The tests check the rows and their translations, the
 * listening indicator, what happens on leaving, the microphone refusal toast, and the flag
 * pickers. Each test sets the property itself, and the @After method clears it.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import asr.ui.AsrFragment;
import com.solteza.translate.activity.LargeTransResultActivity;
import com.solteza.translate.activity.MainActivity;
import com.solteza.translate.adapter.AsrResultAdapter;
import com.solteza.translate.bean.AsrResultBean;
import com.solteza.universal.d.SpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AsrFragmentTest extends PhoneTest {

    private static MainActivity voiceTab() {
        // Stored before MainActivity launches, so the screen reads it at start.
        SpUtil.setVipLevel(RuntimeEnvironment.getApplication(), 1);
        MainActivity main = MainActivityTest.launch();
        click(main, R.id.main_btn_audio);
        return main;
    }

    @After
    public void quiet() {
        // Clears the input so a later test does not hear this test's file.
        System.clearProperty("translate.asr.input");
    }

    @Test
    public void heardLinesAndTheirTranslationsAddRowsAndATapShowsThemLarge() throws Exception {
        File speech = File.createTempFile("speech", ".txt");
        // Each line of the file becomes one recognized line.
        Files.writeString(speech.toPath(), "hello\ngood morning\n");
        System.setProperty("translate.asr.input", speech.getPath());
        MainActivity main = voiceTab();
        grant(Manifest.permission.RECORD_AUDIO);
        click(main, R.id.iv_start_country);
        View indicator = main.findViewById(R.id.load_voice_start);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_audio_trans_hint).getVisibility());

        RecyclerView list = main.findViewById(R.id.asr_recyclerview);
        List<AsrResultBean> rows = ((AsrResultAdapter) list.getAdapter()).getResults();
        // Each line gives two rows: one with its text and an empty translation as soon as it is
        // heard, and one added when its translation comes back.
        waitFor(() -> rows.size() == 4);
        List<String> seen = new ArrayList<>();
        for (AsrResultBean row : rows) {
            seen.add(row.getOrigText() + "=" + row.getTransText());
        }
        // The two untranslated rows come first, in the order heard; the translated rows can arrive
        // in either order, hence containsAll.
        assertEquals(List.of("hello=", "good morning="), seen.subList(0, 2));
        assertTrue(seen.containsAll(List.of("hello=[zh] hello", "good morning=[zh] good morning")));

        indicator.performClick();
        // A tap on the indicator hides it.
        assertEquals(View.GONE, indicator.getVisibility());

        // A RecyclerView creates no child views until it has been measured and laid out.
        layOut(list, 320, 400);
        list.getChildAt(0).performClick();
        Intent large = shadowOf(main).getNextStartedActivity();
        assertEquals(LargeTransResultActivity.class.getName(), large.getComponent().getClassName());
        String all = large.getStringExtra("transText");
        // Equal lengths mean the two translations are joined with nothing between or around them.
        assertEquals("[zh] hello".length() + "[zh] good morning".length(), all.length());
        assertTrue(all.contains("[zh] hello") && all.contains("[zh] good morning"));
    }

    @Test
    public void leavingTheVoiceTabWhileListeningStopsTheRecognizer() throws Exception {
        File speech = File.createTempFile("speech", ".txt");
        Files.writeString(speech.toPath(), "hello\n");
        System.setProperty("translate.asr.input", speech.getPath());
        SpUtil.setVipLevel(RuntimeEnvironment.getApplication(), 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.main_btn_audio);
        grant(Manifest.permission.RECORD_AUDIO);
        List<AsrResultBean> rows = ((AsrResultAdapter) ((RecyclerView) main.findViewById(R.id.asr_recyclerview)).getAdapter()).getResults();
        View indicator = main.findViewById(R.id.load_voice_start);
        main.findViewById(R.id.iv_start_country).performClick();
        // Up to the start of recognition, before the recognizer's first result is handed on.
        while (indicator.getVisibility() != View.VISIBLE) {
            // Runs main-thread tasks one at a time, so the test stops exactly when the indicator
            // shows.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The screen is left through pause, stop and destroy before any result arrives.
        controller.pause().stop().destroy();
        idle();
        // No row was added after the screen was destroyed.
        assertEquals(0, rows.size());
    }

    @Test
    public void aRefusedMicrophoneToasts() {
        MainActivity main = voiceTab();
        click(main, R.id.iv_start_country);
        // Declines the pending microphone request.
        refusePending(main);
        assertEquals("Voice translation needs the microphone permission", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.load_voice_start).getVisibility());
    }

    @Test
    public void flagsPickLanguagesAndSwapOnlyForChineseOrEnglish() {
        MainActivity main = voiceTab();
        AsrFragment voice = (AsrFragment) MainActivityTest.fragment(main, AsrFragment.class);
        ImageView start = main.findViewById(R.id.iv_start_country);
        ImageView end = main.findViewById(R.id.iv_end_country);

        start.performLongClick();
        idle();
        pickOnWheel(voice.getChildFragmentManager(), 0);
        // Wheel position 0 on the start side shows the flag_beijing flag.
        assertEquals(R.drawable.flag_beijing, imageResource(start));

        end.performClick();
        idle();
        pickOnWheel(voice.getChildFragmentManager(), 1);
        assertEquals(R.drawable.flag_hong_kong, imageResource(end));
        ShadowToast.reset();
        click(main, R.id.iv_voice_lan_change);
        // Swapping these two languages raises no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Swapped, the target's flag sits on the start side.
        end.performClick();
        idle();
        pickOnWheel(voice.getChildFragmentManager(), 2);
        assertEquals(R.drawable.flag_austrialia, imageResource(start));
        click(main, R.id.iv_voice_lan_change);
        // With this pair, the swap is refused with a toast.
        assertEquals("Only Chinese or English can be swapped", ShadowToast.getTextOfLatestToast());
    }
}
