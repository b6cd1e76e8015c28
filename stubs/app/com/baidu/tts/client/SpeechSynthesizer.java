package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Baidu TTS SDK, a cloud engine and the speaker: each speak() hands its text to
 * espeak-ng (Debian), in order, which writes one WAV file per utterance under the app's cache
 * (tts/), with a Mandarin voice for Chinese text, else English. There is no speaker here, so the
 * file is the playing. The callbacks run on the main thread; stop() drops what is still waiting.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";

    private static SpeechSynthesizer instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private SpeechSynthesizerListener listener;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * The cloud's credentials: there is no cloud here.
     */
    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    /**
     * Voice settings of the cloud engine; espeak-ng keeps its own.
     */
    public void setParam(String key, String value) {
    }

    public void initTts(TtsMode mode) {
    }

    public void speak(String text) {
        String id = String.valueOf(utterances++);
        ExecutorService queue = worker;
        File wav = new File(context.getCacheDir(), "tts/" + id + ".wav");
        queue.execute(() -> {
            post(queue, () -> listener.onSynthesizeStart(id));
            try {
                wav.getParentFile().mkdirs();
                String voice = text.matches(".*[\\u4e00-\\u9fff].*") ? "cmn" : "en";
                Process process = new ProcessBuilder("espeak-ng", "-v", voice, "-w", wav.getPath(), text)
                        .redirectErrorStream(true).start();
                String output = new String(process.getInputStream().readAllBytes());
                if (process.waitFor() != 0) {
                    post(queue, () -> listener.onError(id, new SpeechError(output.trim())));
                    return;
                }
                byte[] audio = Files.readAllBytes(wav.toPath());
                post(queue, () -> {
                    listener.onSynthesizeDataArrived(id, audio, 100, 0);
                    listener.onSynthesizeFinish(id);
                    listener.onSpeechStart(id);
                    listener.onSpeechProgressChanged(id, 100);
                    listener.onSpeechFinish(id);
                });
            } catch (IOException | InterruptedException e) {
                post(queue, () -> listener.onError(id, new SpeechError(String.valueOf(e.getMessage()))));
            }
        });
    }

    /**
     * Runs the callback on the main thread unless stop() dropped its utterance meanwhile.
     */
    private void post(ExecutorService queue, Runnable callback) {
        mainHandler.post(() -> {
            if (!queue.isShutdown()) {
                callback.run();
            }
        });
    }

    public void stop() {
        worker.shutdownNow();
        worker = Executors.newSingleThreadExecutor();
    }

    public synchronized void release() {
        worker.shutdownNow();
        instance = null;
    }
}
