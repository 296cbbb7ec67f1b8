package com.callalin.platform.store.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Checks that the app is set up for the store: they throw when it is not. INTERNET and BILLING are install-time
 * permissions, held by an app whose manifest asks for them.
 */
public final class Validate {
    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void hasInternetPermissions(Context context) {
        notNull(context, "context");
        if (!requestsPermission(context, android.Manifest.permission.INTERNET)) {
            throw new IllegalStateException("No internet permissions granted for the app, please add "
                    + "<uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.");
        }
    }

    public static void hasBillingPermission(Context context) {
        notNull(context, "context");
        if (!requestsPermission(context, BILLING_PERMISSION)) {
            throw new IllegalStateException("No billing permissions granted for the app, please add "
                    + "<uses-permission android:name=\"" + BILLING_PERMISSION + "\" /> to your AndroidManifest.xml.");
        }
    }

    private static boolean requestsPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
