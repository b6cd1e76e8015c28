package com.solteza.universal.d;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device's Android id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The obfuscated account id handed to billing: the MD5 of the device id, so the id itself
     * never leaves the device.
     */
    public static String getAccountId(Context context) {
        return Md5Util.md5(getDeviceId(context));
    }
}
