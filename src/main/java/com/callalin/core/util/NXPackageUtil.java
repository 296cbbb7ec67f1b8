package com.callalin.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.callalin.core.toylog.ToyLog;

/**
 * The app's package information.
 */
public class NXPackageUtil {

    /** The app's version code; 0 when it can't be read. */
    public static int getAppVersionCode(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.d("Failed to read the app version code. exception:" + e);
            return 0;
        }
    }
}
