/*
 * Robolectric tests for the translation area on the main page. Text in the source box is
 * translated into the result box as it changes. An unreadable answer keeps the last result, while
 * a failed request empties it and shows a toast. The language pickers store their choice and
 * translate again. The copy buttons fill the clipboard, and the play buttons speak once the listed
 * permissions are granted.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.solteza.translate.activity.MainActivity;
import com.solteza.translate.speech.SpeechPlayer;
import com.solteza.universal.d.SpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class TranslateFragmentTest extends PhoneTest {

    /**
     * These are the permissions the play buttons need. TranslateActivityTest grants the same set
     * before it plays.
     */
    static final String[] PLAY_PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Opens the main page through MainActivityTest.launch and sets the whole text at once, unlike
     * the key-by-key test.
     */
    private MainActivity typed(String words) {
        MainActivity main = MainActivityTest.launch();
        ((EditText) main.findViewById(R.id.trans_et_orig_text)).setText(words);
        return main;
    }

    /**
     * Waits until the result box equals the given text exactly, trailing newline included.
     */
    private static void waitForResult(MainActivity main, String result) {
        View root = main.getWindow().getDecorView();
        waitFor(() -> result.equals(text(root, R.id.trans_et_result_text)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void textTypedKeyByKeyIsTranslatedIntoTheResultBox() throws Exception {
        MainActivity main = MainActivityTest.launch();
        Editable box = ((EditText) main.findViewById(R.id.trans_et_orig_text)).getText();
        // The phrases cover one word, several words, two lines and Chinese. Each line is prefixed
        // with "[zh] " and the result ends with a newline, so "one\ntwo" gives "[zh] one\n[zh]
        // two\n".
        for (String phrase : new String[]{"hello", "how are you", "where is the station", "thank you", "one\ntwo", "你好世界"}) {
            // The box is emptied one character at a time, as with backspace, so each deletion is a
            // separate edit.
            while (box.length() > 0) {
                box.delete(box.length() - 1, box.length());
            }
            for (char key : phrase.toCharArray()) {
                // Typing key by key makes every prefix an edit of its own. The final result must
                // still match the whole phrase, so the answer for the last edit is the one that
                // stays.
                box.append(key);
            }
            waitForTranslations();
            assertEquals(("[zh] " + phrase).replace("\n", "\n[zh] ") + "\n", text(main.getWindow().getDecorView(), R.id.trans_et_result_text));
        }
        // The result buttons must lie fully on a 360dp by 640dp screen after all the phrases have
        // been shown.
        assertWholeOnScreen(main, R.id.iv_result_play_voice, R.id.iv_result_copy_txt);
    }

    @Test
    public void anUnreadableAnswerKeepsTheResultAndAFailedRequestEmptiesItAndSaysSo() throws Exception {
        MainActivity main = typed("hello");
        waitForResult(main, "[zh] hello\n");
        HttpServer errorPage = translationsAnsweredWithAnErrorPage();
        EditText box = main.findViewById(R.id.trans_et_orig_text);
        // The appended "!" starts a translation that gets the error page, and the earlier result
        // is kept.
        box.append("!");
        waitForTranslations();
        assertEquals("[zh] hello\n", text(main.getWindow().getDecorView(), R.id.trans_et_result_text));

        errorPage.stop(0);
        // With the error page stopped, the next edit's request fails and the result box empties.
        box.append("?");
        waitForResult(main, "");
        assertEquals("Translation failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickersSaveTheChoiceAndTranslateAgain() {
        MainActivity main = typed("hello");
        View root = main.getWindow().getDecorView();
        // The titles start at Auto and Chinese, the defaults that UtilTest checks for SpUtil.
        assertEquals("Auto", text(root, R.id.tv_title_sel_origin_lan));
        assertEquals("Chinese", text(root, R.id.tv_title_sel_result_lan));
        waitForResult(main, "[zh] hello\n");

        click(main, R.id.tv_title_sel_result_lan);
        pickInPopup("English");
        assertEquals("English", text(root, R.id.tv_title_sel_result_lan));
        assertEquals("English-en", SpUtil.getResultLang(main));
        waitForResult(main, "[en] hello\n");

        click(main, R.id.tv_title_sel_origin_lan);
        pickInPopup("Japanese");
        assertEquals("Japanese", text(root, R.id.tv_title_sel_origin_lan));
        // Japanese is stored with the code "jp".
        assertEquals("Japanese-jp", SpUtil.getOrigLang(main));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void copyButtonsCopyAndPlayButtonsSpeakOnceAllowed() {
        MainActivity main = typed("hello");
        waitForResult(main, "[zh] hello\n");
        assertWholeOnScreen(main, R.id.iv_result_play_voice, R.id.iv_result_copy_txt);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        click(main, R.id.iv_origin_copy_txt);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        click(main, R.id.iv_result_copy_txt);
        // The result copy button copies the result box exactly, trailing newline included.
        assertEquals("[zh] hello\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(main, R.id.iv_result_play_voice);
        // refusePending refuses the pending permission request, so nothing is spoken and the
        // synthesizer stays null.
        refusePending(main);
        assertEquals("Permission refused: the text can't be read aloud", ShadowToast.getTextOfLatestToast());
        assertNull(SpeechPlayer.getSynthesizer());

        grant(PLAY_PERMISSIONS);
        click(main, R.id.iv_result_play_voice);
        // Once the permissions are granted, playing writes tts/0.wav, and the wait ends when the
        // synthesizer has been released.
        File wav = new File(main.getCacheDir(), "tts/0.wav");
        waitFor(() -> wav.length() > 1000 && SpeechPlayer.getSynthesizer() == null);
    }
}
