package com.solteza.translate.app;

import android.provider.Settings;

/**
 * The phone's part, which Robolectric picks up by this name in place of MyApp: a real device has
 * an Android id, Robolectric's has none until it is given one. MyApp starts as usual.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }
}
