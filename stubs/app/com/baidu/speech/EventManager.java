package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu speech SDK, the microphone and a cloud recogniser: on "asr.start" it
 * "hears" the lines of the text file that the system property translate.asr.input names, and sends
 * them to its listeners on the main thread as "asr.partial" events with the recogniser's JSON: for
 * each line, one interim result (partial_result) per word heard so far, then the whole line as
 * the final result (final_result); "asr.stop" ends it. With no such setting it hears nothing.
 */
public class EventManager {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean listening;

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.stop".equals(name)) {
            listening = false;
        } else if ("asr.start".equals(name)) {
            listening = true;
            String input = System.getProperty("translate.asr.input");
            if (input == null) {
                return;
            }
            try {
                for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
                    String[] words = line.split(" ");
                    for (int heard = 1; heard <= words.length + 1; heard++) {
                        boolean last = heard > words.length;
                        String text = last ? line : String.join(" ", Arrays.copyOf(words, heard));
                        String json = new Gson().toJson(Map.of("results_recognition", Collections.singletonList(text),
                                "result_type", last ? "final_result" : "partial_result"));
                        mainHandler.post(() -> {
                            if (listening) {
                                for (EventListener listener : listeners) {
                                    listener.onEvent("asr.partial", json, new byte[0], 0, 0);
                                }
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // A microphone that can't be opened hears nothing.
            }
        }
    }
}
