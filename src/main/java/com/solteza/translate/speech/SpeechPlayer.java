/*
 * Reads Chinese or English text aloud with Baidu's online speech synthesizer, using one static
 * instance at a time. speak splits the text at punctuation, creates and configures the shared
 * synthesizer, registers a listener and queues each piece, cutting long English pieces into word
 * chunks. The listener compares started utterances with queued ones and calls stop after the last
 * one finishes or on any error. stop halts, releases and clears the static field. Because speak
 * returns early while that field is set, a new call is ignored until the previous playback has
 * been stopped.
 */
package com.solteza.translate.speech;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.solteza.universal.d.ToastUtil;

import java.util.List;
import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SpeechPlayer {
    /**
     * A non-null value means a playback is in progress, which blocks further speak calls.
     */
    private static SpeechSynthesizer synthesizer;

    public static final Companion Companion = new Companion(null);

    public static final SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public static final void setSynthesizer(SpeechSynthesizer speechSynthesizer) {
        synthesizer = speechSynthesizer;
    }

    public static void speak(Context context, String content, String lanType) {
        Companion.speak(context, content, lanType);
    }

    public static void stop() {
        Companion.stop();
    }


    public static final class Companion {
        private Companion() {

        }

        public final void speak(@NotNull final Context context, @NotNull String content, final @NotNull String lanType) {
            if (!("zh".equals(lanType) || "en".equals(lanType))) {//仅支持中文和英文语音
                return;
            }
            // A request that arrives while another is still playing is dropped, not queued.
            if (getSynthesizer() != null) {
                return;
            }
            if (TextUtils.isEmpty(content))
                return;

            // Splits on ASCII and full-width punctuation and removes the marks, so adjacent marks
            // give empty pieces that the loop skips. For example, "Hi! How are you?" yields "Hi",
            // " How are you" and an empty piece.
            Pattern pattern = Pattern.compile("[.,?!;。，？！；、]");
            final List list = StringsKt.split(content, pattern, 0);
            setSynthesizer(SpeechSynthesizer.getInstance());
            SpeechSynthesizer synthesizer = getSynthesizer();
            if (synthesizer != null) {
                synthesizer.setContext(context);
            }
            // IntRef holders let the anonymous listener change the counts. speakCount rises once
            // per queued segment and startCount once per onSpeechStart.
            final Ref.IntRef speakCount = new Ref.IntRef();
            speakCount.element = 0;
            final Ref.IntRef startCount = new Ref.IntRef();
            startCount.element = 0;
            if (synthesizer != null) {
                synthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
                @Override
                public void onSynthesizeStart(@Nullable String utteranceId) {

                }

                @Override
                public void onSynthesizeDataArrived(@Nullable String utteranceId, @Nullable byte[] audioData, int progress, int engineType) {

                }

                @Override
                public void onSynthesizeFinish(@Nullable String utteranceId) {

                }

                @Override
                public void onSpeechStart(@Nullable String utteranceId) {
                   ++startCount.element;

                }

                @Override
                public void onSpeechProgressChanged(@Nullable String utteranceId, int progress) {

                }

                @Override
                public void onSpeechFinish(@Nullable String utteranceId) {
                  // 所有分段都已开始播放时释放合成器
                  if (startCount.element==speakCount.element){
                        // With three segments queued, a finish that comes while startCount is 1 or
                        // 2 leaves the synthesizer alive. The finish after the third start sees 3
                        // equal 3 and releases it, which lets speak run again.
                        SpeechPlayer.Companion.stop();
                  }
                }

                @Override
                public void onError(@Nullable String utteranceId, @Nullable SpeechError error) {

                    Log.e("SpeechPlayer",utteranceId+"----"+((error!=null)?error.description:null));
                    // Any utterance error stops playback and drops the segments still queued.
                    SpeechPlayer.Companion.stop();
                }
            });
            }
            if (synthesizer != null) {
                synthesizer.setAppId("YOUR_APP_ID");
                synthesizer.setApiKey("YOUR_API_KEY",
                        "YOUR_SECRET_KEY");
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
                synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "15");
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
                synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
                // Credentials, parameters and the listener are all set before initTts, and
                // segments are queued only after it.
                synthesizer.initTts(TtsMode.ONLINE);
            }
            for (String str : (List<String>) list) {
                // Pieces of 60 or more characters are never spoken whole: English ones are
                // chunked, and any other language stops all playback and shows a format-error
                // toast.
                if (str.length() >= 60) {
                    if ("en".equals(lanType)) {
                        // 英文长句按单词拼成约50个字符的小段分别朗读
                        List words = StringsKt.split(str, new String[]{" "}, false, 0);
                        StringBuilder builder = new StringBuilder();
                        for (Object word : words) {
                            builder.append((String) word + " ");
                            // A chunk is spoken once appending a word and a space takes it past 50
                            // characters. For example, with thirteen five-letter words each append
                            // adds 6: the ninth word brings the chunk to 54 and it is spoken, and
                            // the last four words, 24 characters, are spoken after the loop.
                            if (builder.length() > 50) {
                                ++speakCount.element;
                                // The synthesizer is read again for each chunk, so once a stop
                                // clears the field the remaining chunks are skipped.
                                final SpeechSynthesizer chunkSynthesizer = getSynthesizer();
                                if (chunkSynthesizer != null) {
                                    chunkSynthesizer.speak(builder.toString());
                                }
                                StringsKt.clear(builder);
                            }
                        }
                        // 最后一个单词刚好结束了一段时，没有剩余的内容要读
                        if (builder.length() == 0) continue;
                        ++speakCount.element;
                        final SpeechSynthesizer restSynthesizer = getSynthesizer();
                        if (restSynthesizer != null) {
                            restSynthesizer.speak(builder.toString());
                        }
                    } else {
                        // After this stop the field is null, so later pieces in the loop find no
                        // synthesizer and are not spoken.
                        stop();
                        ToastUtil.show(context, "内容格式错误");
                    }
                    continue;
                }
                if (!TextUtils.isEmpty(str)) {
                    ++speakCount.element;
                    final SpeechSynthesizer sentenceSynthesizer = getSynthesizer();
                    if (sentenceSynthesizer != null) {
                        sentenceSynthesizer.speak(str);
                    }
                }
            }
        }

        /**
         * Stop runs before release. With no synthesizer set, this method only writes null.
         */
        public final void stop() {
            final SpeechSynthesizer stopSynthesizer = getSynthesizer();
            if (stopSynthesizer != null) {
                stopSynthesizer.stop();
            }
            final SpeechSynthesizer releaseSynthesizer = getSynthesizer();
            if (releaseSynthesizer != null) {
                releaseSynthesizer.release();
            }
            setSynthesizer(null);
        }

        /**
         * The marker argument is ignored; the static Companion field is built through this
         * constructor with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
