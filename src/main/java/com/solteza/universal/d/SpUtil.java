/*
 * Stores and reads values in one private SharedPreferences file named "share_date", picking the
 * typed setter or getter from the simple class name of the value or default. Only String, Integer,
 * Boolean, Float and Long are handled: a value of another type is not written, and getValue
 * returns null for such a default. The named helpers fix the key and default for the source and
 * result language, a token, a guide flag and a VIP level.
 */
package com.solteza.universal.d;

import android.content.Context;
import android.content.SharedPreferences;

import com.solteza.universal.R;

public class SpUtil {
    //保存值
    public static void putValue(Context context, String key, Object value) {
        // value must not be null, because its class name picks the setter; e.g. an int argument is
        // autoboxed to Integer and goes to putInt.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        // apply writes to disk asynchronously and also runs when no branch matched, committing an
        // empty edit.
        editor.apply();

    }

    public static Object getValue(Context context, String key, Object defaultObject) {
        // The default's type must match what is stored under key, since SharedPreferences throws
        // ClassCastException when the stored type differs.
        String type = defaultObject.getClass().getSimpleName();
        Object object;

        SharedPreferences sharedPreferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            object = sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            object = sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            object = sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            object = sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            object = sharedPreferences.getLong(key, (Long) defaultObject);
        } else {
            object = null;
        }
        return object;
    }

    public static String getOrigLang(Context context) {
        // The default "Auto-auto" is a name and a code joined by a hyphen.
        return (String) getValue(context, "trans_orig_lan", "Auto-auto");
    }

    public static void setOrigLang(Context context, String langCode) {
        putValue(context, "trans_orig_lan", langCode);
    }

    public static String getResultLang(Context context) {
        // Default is the localised chinese string followed by "-zh", the same name-hyphen-code
        // form as the source default.
        return (String) getValue(context, "trans_result_lan", context.getString(R.string.chinese) + "-zh");
    }

    public static void setResultLang(Context context, String langCode) {
        putValue(context, "trans_result_lan", langCode);
    }

    public static String getToken(Context context) {
        return (String) getValue(context, "app_token", "");
    }

    public static boolean isShowGuide(Context context) {
        // The cast unboxes the stored Boolean; it is false when the key was never written.
        return (Boolean) getValue(context, "show_guide", false);
    }

    public static void setShowGuide(Context context, boolean isShow) {
        putValue(context, "show_guide", isShow);
    }

    public static int getVipLevel(Context context) {
        // The cast unboxes the stored Integer; it is 0 when the key was never written.
        return (Integer) getValue(context, "vip_level", 0);
    }

    public static void setVipLevel(Context context, int vipLevel) {
        putValue(context, "vip_level", vipLevel);
    }
}
