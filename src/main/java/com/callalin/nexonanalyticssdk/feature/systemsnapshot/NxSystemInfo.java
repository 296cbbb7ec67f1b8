/*
 * Collects device, app and runtime figures into one enum-backed holder that other code reads
 * through getters. initialize stores the context, records the emulator type once and fills the
 * fixed fields: OS, device model, app version, locale and country. loadDynamicSystemInfo refreshes
 * network type, memory and storage on demand. The memory and connectivity loads return false while
 * applicationContext is null, so initialize or setApplicationContext must run first. Locale and
 * country given through their setters are kept, because loadAppInfo fills them from the default
 * locale only when they are empty.
 */
package com.callalin.nexonanalyticssdk.feature.systemsnapshot;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.callalin.nexonanalyticssdk.feature.emulator.NxEmulatorInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.io.File;
import java.util.Locale;

/**
 *  Singleton Class
 *  This class is used for collecting SystemInfos.
 */
public enum  NxSystemInfo {
    /**
     * The single enum constant is the only instance, and getInstance returns it.
     */
    INSTANCE;

    public static final String KEY_SYSTEM_TYPE = "NXLog_SystemSnapshotM";

    public static final String KEY_TOTAL_MEMORY = "total_memory";
    public static final String KEY_USAGE_MEMORY = "usage_memory";
    public static final String KEY_FREE_MEMORY = "free_memory";
    public static final String KEY_TOTAL_STORAGE = "total_storage";
    public static final String KEY_USAGE_STORAGE = "usage_storage";
    public static final String KEY_FREE_STORAGE = "free_storage";

    public static final String KEY_NETWORK_TYPE = "network_type";

    public static final String VALUE_NETWORK_TYPE_WIFI_CONNECT = "wifi";
    public static final String VALUE_NETWORK_TYPE_MOBILE_CONNECT = "mobile";
    /**
     * networkType always takes exactly one of these three values, and wifi wins when wifi and
     * mobile are both connected.
     */
    public static final String VALUE_NETWORK_TYPE_NOT_CONNECT = "not";

    public static final String KEY_OS_NAME = "os_name";
    public static final String KEY_OS_PLATFORM = "os_platform";
    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_LOCALE = "app_locale";
    public static final String KEY_APP_VERSION_CODE = "app_version_code";
    public static final String KEY_COUNTRY_NAME = "country_name";
    public static final String KEY_SYSTEM_INFO_EXTRA = "extras";
    public static final String KEY_EMULATOR_TYPE = "appplayertype";
    public static final String KEY_APPSTATE = "appstate";

    public static final String META_KEY_SYSTEMSNAPSHOT_ON = "com.callalin.platform.AnalyticsSystemSnapshotOn";

    private boolean systemsnapshotOn;
    /**
     * Null until initialize or setApplicationContext runs.
     */
    private Context applicationContext = null;

    // Static
    private String appLocale;
    private String countryName;
    private String osName;
    private String osPlatform;
    private String deviceName;
    private String versionName;
    private int versionCode;

    // Dynamic
    private String emulatorType;
    /**
     * Memory and storage figures are held as whole megabytes with an "MB" suffix, such as
     * "3712MB", and stay null until the matching loader runs.
     */
    private String totalMem;
    private String usageMem;
    private String freeMem;
    private String totalStorage;
    private String usageStorage;
    private String freeStorage;
    private String networkType;

    public static NxSystemInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the label from string resources when labelRes is set, and from nonLocalizedLabel when
     * labelRes is 0.
     */
    public static String getApplicationName(Context context) {

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;

        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Falls back to the literal "unknown" when the package info cannot be read.
     */
    public static String getAppVersionName(Context context) {
        String versionName;

        PackageInfo packageInfo = getPackageInfo(context);
        if(packageInfo == null) {
            versionName = "unknown";
        } else {
            versionName = packageInfo.versionName;
        }

        return versionName;
    }

    /**
     * Looks up this app's own package with no extra flags. It logs and returns null when the name
     * is not found, so callers must check for null.
     */
    public static PackageInfo getPackageInfo(Context context) {

        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            NxLogcat.e("getPackageInfo NameNotFoundException : " + e.getMessage());
        }

        return packageInfo;
    }


    /**
     * The context is stored before anything else so that later dynamic loads can use it. The
     * emulator check runs only here, so emulatorType stays fixed until initialize is called again.
     * Dynamic fields are not loaded here and stay null until loadDynamicSystemInfo runs.
     */
    public void initialize(Context context) {
        applicationContext = context;

        emulatorType = NxEmulatorInfo.getInstance().detectEmulator();
        NxLogcat.i("Emulator Type : " + emulatorType);

        // Static System Info
        loadDeviceInfo();
        loadAppInfo(context);
    }

    /**
     * Returns false for a null context or missing package info and leaves the version fields as
     * they were. Otherwise it returns true after setting the version fields and any empty locale
     * values.
     */
    public boolean loadAppInfo(Context context) {

        if(context == null) {
            return false;
        }

        PackageInfo packageInfo = getPackageInfo(context);
        if(packageInfo == null) {
            return false;
        }

        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;
        NxLogcat.i("app_" + "version :" + versionName + ", app_version_code:" + versionCode);

        // Only an empty or null value is replaced. A default locale of English/US gives appLocale
        // "en_US" and countryName "US".
        if(appLocale == null || appLocale.isEmpty()) {
            NxLogcat.i("App Locale is Using Default Value!");
            appLocale = Locale.getDefault().toString();
        }

        if(countryName == null || countryName.isEmpty()) {
            NxLogcat.i("Country Name is Using Default Value!");
            countryName = Locale.getDefault().getCountry();
        }

        NxLogcat.i("app_locale:" + appLocale + ", " + "country_name:" + countryName);

        return true;
    }

    /**
     * Needs no context. A release string of "13" gives osName "Android 13".
     */
    public void loadDeviceInfo() {

        osName = "Android " + Build.VERSION.RELEASE;
        osPlatform = "android";
        deviceName = Build.MODEL;

        NxLogcat.i("OS name :" + osName + ", OS Platform : " + osPlatform + ", Device Model : " + deviceName);
    }

    /**
     * Returns true even when a loader returns false, and reports false only if a loader throws.
     * The loaders run in order (connectivity, memory, storage), so an exception skips the later
     * ones and leaves their fields at their previous values. The logged message names
     * loadConnectState whichever step failed.
     */
    public boolean loadDynamicSystemInfo() {

        try {
            loadConnectState();
            loadMemoryInfo();
            loadStorageInfo();
            return true;
        } catch (Exception e) {
            NxLogcat.e("loadConnectState Exception : " + e.toString());
            return false;
        }
    }


    /**
     * The three loaders are synchronized on the same enum instance, so their updates do not
     * interleave. The getters are not synchronized.
     */
    public synchronized boolean loadMemoryInfo() {

        if(applicationContext == null) {
            return false;
        }

        ActivityManager.MemoryInfo statInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(statInfo);

        // Integer division by 1,048,576 truncates, so 3,892,314,112 bytes gives "3712MB". Usage is
        // computed from raw bytes before dividing, so usage plus free can differ from total by
        // 1MB.
        totalMem = (statInfo.totalMem / (1024 * 1024)) + "MB";
        freeMem = (statInfo.availMem / (1024 * 1024)) + "MB";
        usageMem = ((statInfo.totalMem - statInfo.availMem) / (1024 * 1024)) + "MB";

        return true;
    }

    /**
     * Needs no context and always returns true. A failed read returns -1, which divides to "0MB",
     * and usage is then taken from the other figure.
     */
    public synchronized boolean loadStorageInfo() {

        long totalInternal = loadTotalStorage();
        long freeInternal = loadFreeStorage();

        totalStorage = (totalInternal / (1024 * 1024)) + "MB";
        freeStorage = (freeInternal / (1024 * 1024)) + "MB";
        usageStorage = ((totalInternal - freeInternal) / (1024 * 1024)) + "MB";

        return true;
    }

    private boolean externalMemoryAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return extStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    private File getAvailableStorageFile()
    {
        // On API 29 and above, or when external storage is not mounted, the internal data
        // directory is measured. Otherwise the primary external storage is measured.
        if(Build.VERSION.SDK_INT >= 29 || !externalMemoryAvailable()) {
            return Environment.getDataDirectory();
        }

        return Environment.getExternalStorageDirectory();
    }

    private long loadFreeStorage()
    {
        File fileToStats = getAvailableStorageFile();

        StatFs statFs;
        try {
            statFs = new StatFs(fileToStats.getPath());
        }  catch (IllegalArgumentException e) {
            NxLogcat.e("LoadFreeStorage Exception : " + e.toString());
            return -1;
        }

        long blockSize;
        long availableBlocks;
        // Below API 18 the int getters are widened to long before multiplying, so large volumes do
        // not overflow.
        if(Build.VERSION.SDK_INT < 18) {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        } else {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        }

        // Free bytes are available blocks times block size, so 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000.
        return availableBlocks * blockSize;
    }

    private long loadTotalStorage()
    {
        File fileToStats = getAvailableStorageFile();

        StatFs statFs;
        try {
            statFs = new StatFs(fileToStats.getPath());
        } catch (IllegalArgumentException e) {
            NxLogcat.e("LoadTotalStorage Exception : " + e.toString());
            return -1;
        }

        long blockSize;
        long blockCount;
        if(Build.VERSION.SDK_INT < 18) {
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
        } else {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
        }

        // Total bytes are block count times block size, in the same way as the free figure.
        return blockCount * blockSize;
    }


    /**
     * Returns false only for a missing context or ConnectivityManager, and returns true when no
     * network is connected.
     */
    public synchronized boolean loadConnectState() {

        if(applicationContext == null)
        {
            NxLogcat.i("loadConnectState(), application Context is null!");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm == null) {
            return false;
        }

        boolean isWifiConnected = false, isMobileConnected = false;

        // Every network is checked, not only the active one, and the flags are OR-ed, so a single
        // matching network is enough to set each flag.
        if(Build.VERSION.SDK_INT >= 21){

            Network[] networks = cm.getAllNetworks();

            for(Network network : networks)
            {
                if(network == null) {
                    continue;
                }

                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);

                if(networkCapabilities != null) {
                    // From API 27, a LoWPAN transport is counted as mobile along with cellular.
                    if(Build.VERSION.SDK_INT >= 27) {
                        isMobileConnected |= networkCapabilities.hasTransport(
                                NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN);
                    } else {
                        isMobileConnected |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    }

                    isWifiConnected |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        } else {

            // Below lines are deprecated and may be removed in later SDK releases
            // We keep these lines for backward compatibility.
            NetworkInfo[] activeNetworkInfo = cm.getAllNetworkInfo();
            for (NetworkInfo info : activeNetworkInfo) {

                if(info == null) {
                    continue;
                }

                // Before API 21, networks are classified by their legacy type, and a network
                // counts only if it reports itself connected.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifiConnected |= info.isConnected();
                }

                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isMobileConnected |= info.isConnected();
                }
            }
        }

        // Starts from "not". With wifi and mobile both true the result is "wifi"; with only mobile
        // true it is "mobile".
        networkType = VALUE_NETWORK_TYPE_NOT_CONNECT;

        if (isWifiConnected) {
            networkType = VALUE_NETWORK_TYPE_WIFI_CONNECT;
        } else if (!isWifiConnected && isMobileConnected) {
            networkType = VALUE_NETWORK_TYPE_MOBILE_CONNECT;
        }

        NxLogcat.i("Connectivity state Wifi: " + isWifiConnected + ", Mobile Network : " + isMobileConnected);
        return true;
    }

    public String getTotalMem() {
        return totalMem;
    }

    public String getUsageMem() {
        return usageMem;
    }

    public String getFreeMem() {
        return freeMem;
    }

    public String getTotalStorage() {
        return totalStorage;
    }

    public String getUsageStorage() {
        return usageStorage;
    }

    public String getFreeStorage() {
        return freeStorage;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsPlatform() {
        return osPlatform;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppLocale() {
        return appLocale;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * A non-empty value set before loadAppInfo is kept. A null or empty value is replaced with the
     * default locale the next time loadAppInfo runs.
     */
    public void setAppLocale(String appLocale) {
        this.appLocale = appLocale;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public boolean isSystemsnapshotOn() {
        return systemsnapshotOn;
    }

    public void setSystemsnapshotOn(boolean systemsnapshotOn) {
        this.systemsnapshotOn = systemsnapshotOn;
    }

    public String getEmulatorType() {
        return emulatorType;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Replaces the context used by the memory and connectivity loads without reloading the app or
     * device fields.
     */
    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }
}
