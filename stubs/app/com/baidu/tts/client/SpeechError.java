package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK's error.
 */
public class SpeechError {
    public String description;

    public SpeechError(String description) {
        this.description = description;
    }
}
