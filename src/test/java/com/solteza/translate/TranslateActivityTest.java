/*
 * Robolectric tests for the translate page, opened with text under "str_ocr". The page shows the
 * stored languages and translates the text into the result box. It changes the target through the
 * language popup, stores the choice and translates again. Once permissions are granted, it reads
 * the source aloud into a WAV file. When answers fail, it keeps or empties the result. A
 * phone-sized configuration checks that the result buttons and finish lie fully on screen.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.solteza.translate.activity.TranslateActivity;
import com.solteza.translate.speech.SpeechPlayer;
import com.solteza.universal.d.SpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslateActivityTest extends PhoneTest {

    private static TranslateActivity open(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class).putExtra("str_ocr", text);
        return Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
    }

    @Test
    public void translatesItsTextAndThePopupChangesTheLanguages() {
        // Languages are stored as "Name-code", and the titles show only the name. The result
        // language is left at its Chinese default.
        SpUtil.setOrigLang(RuntimeEnvironment.getApplication(), "English-en");
        TranslateActivity page = open("good morning");
        assertWholeOnScreen(page, R.id.iv_result_play_voice, R.id.iv_result_copy_txt, R.id.btn_trans_finish);
        View root = page.getWindow().getDecorView();
        assertEquals("English", text(root, R.id.tv_title_sel_origin_lan));
        assertEquals("Chinese", text(root, R.id.tv_title_sel_result_lan));
        assertEquals("good morning", text(root, R.id.trans_et_orig_text));
        // The expected result prefixes each translated line with the target code and ends with a
        // newline.
        waitFor(() -> "[zh] good morning\n".equals(text(root, R.id.trans_et_result_text)));

        click(page, R.id.tv_title_sel_result_lan);
        pickInPopup("French");
        assertEquals("French", text(root, R.id.tv_title_sel_result_lan));
        assertEquals("French-fra", SpUtil.getResultLang(page));
        waitFor(() -> "[fra] good morning\n".equals(text(root, R.id.trans_et_result_text)));

        grant(TranslateFragmentTest.PLAY_PERMISSIONS);
        click(page, R.id.iv_origin_play_voice);
        // Speaking writes tts/0.wav in the cache. The wait needs the file to be past 1000 bytes
        // and the synthesizer to be released, which marks the end of speaking.
        File wav = new File(page.getCacheDir(), "tts/0.wav");
        waitFor(() -> wav.length() > 1000 && SpeechPlayer.getSynthesizer() == null);

        click(page, R.id.btn_trans_finish);
        assertTrue(page.isFinishing());
    }

    @Test
    public void anUnreadableAnswerKeepsTheResultAndAFailedRequestEmptiesItAndSaysSo() throws Exception {
        TranslateActivity page = open("good morning");
        View root = page.getWindow().getDecorView();
        waitFor(() -> "[zh] good morning\n".equals(text(root, R.id.trans_et_result_text)));
        HttpServer errorPage = translationsAnsweredWithAnErrorPage();
        click(page, R.id.tv_title_sel_result_lan);
        pickInPopup("French");
        waitForTranslations();
        // While translations get an error page, the French request's answer cannot be read, and
        // the previous Chinese result stays.
        assertEquals("[zh] good morning\n", text(root, R.id.trans_et_result_text));

        // With the error page stopped, the Japanese request fails outright, which empties the
        // result and shows the toast.
        errorPage.stop(0);
        click(page, R.id.tv_title_sel_result_lan);
        pickInPopup("Japanese");
        waitFor(() -> text(root, R.id.trans_et_result_text).isEmpty());
        assertEquals("Translation failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theResultButtonsAndFinishLieOnAPhoneScreen() {
        // The same on-screen check runs at 360dp by 640dp xxhdpi.
        assertWholeOnScreen(open("good morning"), R.id.iv_result_play_voice, R.id.iv_result_copy_txt, R.id.btn_trans_finish);
    }
}
