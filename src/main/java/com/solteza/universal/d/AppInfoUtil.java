/*
 * Reads the running app's own package name and version name from the package manager.
 */
package com.solteza.universal.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    public static String getPackageName(Context context) {
        return getPackageInfo(context).packageName;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests no optional parts, since only the name and version are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds itself.
            throw new IllegalStateException(e);
        }
    }
}
