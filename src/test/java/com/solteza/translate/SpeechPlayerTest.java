package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.solteza.translate.speech.SpeechPlayer;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SpeechPlayerTest extends PhoneTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int spoken() {
        String[] files = new File(app.getCacheDir(), "tts").list();
        return files == null ? 0 : files.length;
    }

    /**
     * Speaks and waits until the player has released its synthesizer; the number of WAV files
     * that this made.
     */
    private int speak(String text, String lang) {
        File[] old = new File(app.getCacheDir(), "tts").listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        SpeechPlayer.speak(app, text, lang);
        waitFor(() -> SpeechPlayer.getSynthesizer() == null);
        return spoken();
    }

    @Test
    public void onlyChineseAndEnglishAreSpokenASegmentEachBetweenPunctuation() {
        SpeechPlayer.speak(app, "bonjour", "fra");
        assertNull(SpeechPlayer.getSynthesizer());
        assertEquals(3, speak("one, two. three", "en"));
        assertEquals(2, speak("你好，世界", "zh"));
    }

    @Test
    public void longEnglishIsSpokenInChunksAndLongChineseIsRefused() {
        // 25 words of 5 characters: chunks close past 50 characters, 11 words each, then the rest.
        assertEquals(3, speak("word word word word word word word word word word word word word word word "
                + "word word word word word word word word word word", "en"));
        // 22 words: the last word closes the second chunk, and nothing is left over.
        assertEquals(2, speak("word ".repeat(21) + "word", "en"));
        assertEquals(0, speak("这是一个非常长的中文句子没有任何标点符号所以它的长度会超过六十个字符这是一个非常长的中文句子没有任何标点符号所以它的长度会超过六十个字符", "zh"));
        assertEquals("内容格式错误", ShadowToast.getTextOfLatestToast());
    }
}
