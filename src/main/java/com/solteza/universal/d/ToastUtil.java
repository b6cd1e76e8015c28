/*
 * Shows short toasts through one reused Toast built on the application context, changing its text
 * only when the message differs from the last one. Empty text is ignored, and any exception is
 * printed instead of thrown.
 */
package com.solteza.universal.d;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;
    private static long lastShowTime;
    private static String lastMessage;
    private static long now;

    public static void show(Context context, String text) {

        try {
            if (TextUtils.isEmpty(text)) {
                return;
            }

            if (toast == null) {
                // The application context keeps the static cached toast from referencing the
                // calling activity.
                toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.show();
                lastShowTime = System.currentTimeMillis();
            } else {
                now = System.currentTimeMillis();
                if (text.equals(lastMessage)) {
                    // The same message is shown again only when the clock has moved past the last
                    // recorded time.
                    if (now - lastShowTime > 0) {
                        toast.show();
                    }
                } else {
                    lastMessage = text;
                    // A different message reuses the existing toast and swaps its text instead of
                    // creating a new one.
                    toast.setText(text);
                    toast.show();
                }
            }
            lastShowTime = now;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
