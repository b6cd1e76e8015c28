/*
 * Implements press-back-twice-to-exit: a press more than 2000 ms after the last hint shows the
 * hint again, and a quicker press finishes the activity.
 */
package com.solteza.universal.d;

import android.app.Activity;

import com.solteza.universal.R;

public class ExitUtil {
    private static long lastBackPressTime = 0;

    public static boolean exitOnDoubleBack(Activity ac) {
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the hint and records 10000; a press at 11500 ms is
        // within 2000 ms and finishes.
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            ToastUtil.show(ac, ac.getString(R.string.exit_hint));
        } else {
            ac.finish();
        }
        // Always true, so a caller can treat the back press as handled in both branches.
        return true;
    }

}
