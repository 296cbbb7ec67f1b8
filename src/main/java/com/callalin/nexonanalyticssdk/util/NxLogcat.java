/*
 * Wraps android.util.Log under one tag and emits messages only while DEBUG_FLAG is on.
 * initLogcatLevel sets that flag from whether a fixed package is installed on the device, so until
 * it runs every call here prints nothing. The flag is static and shared by all callers.
 */
package com.callalin.nexonanalyticssdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class NxLogcat {
    private static boolean DEBUG_FLAG;
    private static final String DEBUG_PACKAGE = "com.callalin.nexonanalyticsconfigcontroll";
    static final String TAG = "[NXAnalytics]";

    public static void initLogcatLevel(Context context){
        // A null context turns logging off instead of failing.
        if( context != null && appInstalledOrNot(context, DEBUG_PACKAGE) ){
            DEBUG_FLAG = true;
        }else{
            DEBUG_FLAG = false;
        }
    }

    /**
     * Reports whether the named package is installed, treating NameNotFoundException from
     * getPackageInfo as absent.
     */
    public static boolean appInstalledOrNot(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            // Only whether this throws matters; the returned package info is discarded.
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static final void e(String message){
        if(DEBUG_FLAG){
            Log.e(TAG, message);
        }
    }

    public static final void w(String message){
        if(DEBUG_FLAG){
            Log.w(TAG, message);
        }
    }

    public static final void i(String message){
        if(DEBUG_FLAG){
            Log.i(TAG, message);
        }
    }

    public static final void d(String message){
        if(DEBUG_FLAG){
            Log.d(TAG, message);
        }
    }

    public static final void v(String message){
        if(DEBUG_FLAG){
            Log.v(TAG, message);
        }
    }

    /**
     * Returns the message prefixed with "[] ", for example "abc" becomes "[] abc".
     */
    public static String buildLogMsg(String message) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        sb.append("] ");
        sb.append(message);

        return sb.toString();
    }
}
