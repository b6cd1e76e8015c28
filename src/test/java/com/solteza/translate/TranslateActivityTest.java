package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.solteza.translate.activity.TranslateActivity;
import com.solteza.translate.speech.SpeechPlayer;
import com.solteza.universal.d.SpUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TranslateActivityTest extends PhoneTest {

    @Test
    public void translatesItsTextAndThePopupChangesTheLanguages() {
        SpUtil.setOrigLang(RuntimeEnvironment.getApplication(), "English-en");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class).putExtra("str_ocr", "good morning");
        TranslateActivity page = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        assertEquals("English", text(root, R.id.tv_title_sel_origin_lan));
        assertEquals("Chinese", text(root, R.id.tv_title_sel_result_lan));
        assertEquals("good morning", text(root, R.id.trans_et_orig_text));
        waitFor(() -> "[zh] good morning\n".equals(text(root, R.id.trans_et_result_text)));

        click(page, R.id.tv_title_sel_result_lan);
        pickInPopup("French");
        assertEquals("French", text(root, R.id.tv_title_sel_result_lan));
        assertEquals("French-fra", SpUtil.getResultLang(page));
        waitFor(() -> "[fra] good morning\n".equals(text(root, R.id.trans_et_result_text)));

        grant(TranslateFragmentTest.PLAY_PERMISSIONS);
        click(page, R.id.iv_origin_play_voice);
        File wav = new File(page.getCacheDir(), "tts/0.wav");
        waitFor(() -> wav.length() > 1000 && SpeechPlayer.getSynthesizer() == null);

        click(page, R.id.btn_trans_finish);
        assertTrue(page.isFinishing());
    }
}
