/*
 * Returns this app's versionCode from the package manager; if the package lookup throws
 * NameNotFoundException, it prints the trace and returns 0.
 */
package com.fenvavia.batougongyi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
