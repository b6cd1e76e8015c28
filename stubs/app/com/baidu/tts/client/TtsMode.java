package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK's engine mode; see SpeechSynthesizer.
 */
public enum TtsMode {
    ONLINE
}
