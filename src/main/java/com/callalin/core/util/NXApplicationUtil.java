/*
 * Reads typed values from the app's manifest meta-data and the app's label, renders the installed
 * AndroidManifest.xml as indented text, and checks whether the app is in the foreground. Each
 * typed getter passes a type code to getAppMetaData, which fetches ApplicationInfo with
 * GET_META_DATA and calls the matching Bundle getter, so missing keys yield Bundle's defaults. The
 * manifest rendering and the foreground check work apart from the meta-data helpers and from each
 * other.
 */
package com.callalin.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.callalin.core.toylog.ToyLog;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NXApplicationUtil {

    /**
     * Type codes that select which Bundle getter getAppMetaData calls.
     */
    private static final int APP_INFO_META_TYPE_INT = 0;
    private static final int APP_INFO_META_TYPE_STRING = 1;
    private static final int APP_INFO_META_TYPE_BOOLEAN = 2;
    private static final int APP_INFO_META_TYPE_DOUBLE = 3;
    private static final int APP_INFO_META_TYPE_FLOAT = 4;

    /**
     * Unboxes the Integer from getAppMetaData. A key that is absent or stored under another type
     * yields Bundle.getInt's default 0.
     */
    public static int getAppMetaDataTypeInteger(Context context, String key) {
        try {
            return (int) getAppMetaData(context, APP_INFO_META_TYPE_INT, key);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * getString returns null for absent keys and for values not stored as strings, such as a
     * numeric manifest entry, so both cases give null here.
     */
    public static String getAppMetaDataTypeString(Context context, String key) {
        Object value = getAppMetaData(context, APP_INFO_META_TYPE_STRING, key);
        if (value instanceof String){
            return (String) value;
        }
        
        return null;
    }

    /**
     * An absent or non-boolean key yields Bundle's default false.
     */
    public static boolean getAppMetaDataTypeBoolean(Context context, String key) {
        try {
            return (boolean) getAppMetaData(context, APP_INFO_META_TYPE_BOOLEAN, key);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return false;
        
    }
    /**
     * An absent key yields Bundle's default 0.0.
     */
    public static double getAppMetaDataTypeDouble(Context context, String key){
        try {
            return (double) getAppMetaData(context, APP_INFO_META_TYPE_DOUBLE, key);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * An absent key yields Bundle's default 0.0f.
     */
    public static float getAppMetaDataTypeFloat(Context context, String key){
        try {
            return (float) getAppMetaData(context, APP_INFO_META_TYPE_FLOAT, key);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the boxed value for the requested type, or null for an unknown type code or when the
     * package cannot be found.
     */
    private static Object getAppMetaData(Context context, int type, String key) {
        PackageManager pm;
        String packageName;
        Object applicationInfoVal = null;

        try {
            pm = context.getPackageManager();
            packageName = context.getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // A manifest without meta-data gives a null Bundle; an empty one in its place makes
            // every getter return its default.
            if (ai.metaData == null) {
                ai.metaData = new Bundle();
            }
            switch (type) {
                case APP_INFO_META_TYPE_INT:
                    applicationInfoVal = ai.metaData.getInt(key);
                    break;
                case APP_INFO_META_TYPE_STRING:
                    applicationInfoVal = ai.metaData.getString(key);
                    break;
                case APP_INFO_META_TYPE_BOOLEAN:
                    applicationInfoVal = ai.metaData.getBoolean(key);
                    break;
                case APP_INFO_META_TYPE_DOUBLE:
                    applicationInfoVal = ai.metaData.getDouble(key);
                    break;
                case APP_INFO_META_TYPE_FLOAT:
                    applicationInfoVal = ai.metaData.getFloat(key);
                    break;
                default:
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfoVal;
    }

    /**
     * Returns the label as the package manager resolves it, or an empty string when the context
     * has no ApplicationInfo.
     */
    public static String getApplicationName(Context context) {
        String applicationName = "";
        ApplicationInfo applicationInfo = context.getApplicationInfo();

        if(applicationInfo == null) {
            return applicationName;
        }

        PackageManager packageManager = context.getPackageManager();
        applicationName = applicationInfo.loadLabel(packageManager).toString();
        return applicationName;
    }

    /**
     * Builds an indented, tag-per-line text view of the compiled manifest read from the package's
     * assets. On each start tag the pending line is flushed with a closing bracket, the indent
     * grows by four spaces, and a new line begins with the tag name. Attributes are appended one
     * per line, each prefixed android: whatever its namespace, and end tags shrink the indent. Any
     * failure returns Manifest Read fail. followed by the exception text.
     */
    public static String getAndroidManifest(Activity argActivity){
        try {
            XmlResourceParser parser = null;
            parser = argActivity.getApplicationContext().createPackageContext(argActivity.getPackageName(), 0).getAssets().openXmlResourceParser("AndroidManifest.xml");
            int eventType = -1;
            String indent = "";
            String line ="";
            String str = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((eventType = parser.nextToken()) != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    if(line.length() > 0) {
                        stringBuilder.append(line+">\n");
                    }
                    indent += "    ";
                    str = parser.getName();
                    line = indent+"<" + str;
                }
                // Continuation padding is one space plus one per tag-name character. For activity
                // that is 10 spaces, plus the leading space of the android: prefix, so later
                // attributes land at indent plus 11, the same column as the first attribute after
                // <activity and a space.
                String nameSpace = " ";
                for(int i = 0; i < str.length(); i++) {
                    nameSpace += " ";
                }
                // getAttributeCount is -1 on tokens other than start tags, so attributes are only
                // added right after a tag opens.
                for(int i = 0; i < parser.getAttributeCount(); i++) {
                    if(i > 0) {
                        line = line + indent+nameSpace+" android:" + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i);
                    } else  {
                        line = line + " android:" + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i);
                    }

                    if (i == parser.getAttributeCount() - 1) {
                        line = line + "\"";
                    } else {
                        line = line + "\"\n";
                    }
                }
                if (eventType == XmlResourceParser.END_TAG) {
                    int length = indent.length();
                    // Drops four spaces, or clears the indent when fewer than four remain.
                    indent = indent.substring(0, length > 3? length-4 : 0);
                }
            }
            parser.close();
            return stringBuilder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "Manifest Read fail. " + e.toString();
        }
    }

    /**
     * Returns true only when the screen is interactive and the app looks foreground. Below API 21
     * its launch activity must be the top activity of the first running task; from API 21 a
     * running process with foreground importance must list this package.
     */
    public static boolean isRunningForeground(Context context) {
        boolean returnValue = false;

        ToyLog.d("isRunningForeground. build version:" + Build.VERSION.SDK_INT);
        PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        // isInteractive exists from API 20; older levels use the deprecated isScreenOn.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) // API 20
        {
            if(!powerManager.isInteractive()) {
                return false;
            }
        } else {
            //noinspection deprecation
            if(!powerManager.isScreenOn()) {
                return false;
            }
        }

        // The top task is compared by class name with the launcher activity, so another activity
        // of the same app on top counts as not foreground.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
            String currentRunningActivityName = "";
            if (runningTaskInfoList != null && runningTaskInfoList.size() > 0){
                currentRunningActivityName = runningTaskInfoList.get(0).topActivity.getClassName();
            }
            String launchActivityName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
            returnValue = launchActivityName.equals(currentRunningActivityName);
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if(runningProcesses != null && runningProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo tmp : runningProcesses) {
                    // Visible, service and background processes are skipped; only foreground
                    // importance counts.
                    if(tmp.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        continue;
                    }

                    for(String activeProcess : tmp.pkgList) {
                        if(activeProcess.equals(context.getPackageName())) {
                            returnValue = true;
                            // break leaves only the package loop; the outer loop continues but
                            // never resets the result.
                            break;
                        }
                    }
                }
            }
        }

        return returnValue;
    }
}
