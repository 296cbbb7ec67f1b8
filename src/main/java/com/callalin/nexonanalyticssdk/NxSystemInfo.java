/*
 * Holds one shared, cached snapshot of the app, device, memory, storage and network details,
 * stored as fields and read back through getters or copied into a caller's message map.
 * `initialize` must store a context before `loadAppInfo` can succeed, and before
 * `loadConnectState` or `loadMemoryInfo` can run at all. `fillAppInfo` and `fillDeviceInfo` each
 * call their load method once, using a loaded flag, and then copy the cached values into the map.
 * Memory, storage and network values are filled only by their own load methods, so their getters
 * return null until those methods have run.
 */
package com.callalin.nexonanalyticssdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public enum NxSystemInfo {
    INSTANCE;

    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_VERSION_CODE = "app_version_code";
    public static final String KEY_APP_LOCALE = "app_locale";
    public static final String KEY_COUNTRY_NAME = "country_name";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_OS_NAME = "os_name";
    public static final String KEY_OS_PLATFORM = "os_platform";
    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_TOTAL_MEMORY = "total_memory";
    public static final String KEY_FREE_MEMORY = "free_memory";
    public static final String KEY_USAGE_MEMORY = "usage_memory";
    public static final String KEY_TOTAL_STORAGE = "total_storage";
    public static final String KEY_FREE_STORAGE = "free_storage";
    public static final String KEY_USAGE_STORAGE = "usage_storage";
    public static final String KEY_NETWORK_TYPE = "network_type";
    public static final String KEY_SYSTEM_TYPE = "NXLog_SystemSnapshotM";
    private static final String VALUE_NETWORK_TYPE_MOBILE_CONNECT = "mobile";
    private static final String VALUE_NETWORK_TYPE_WIFI_CONNECT = "wifi";
    private static final String VALUE_NETWORK_TYPE_NOT_CONNECT = "not";
    /**
     * Static and shared by every caller, and null until `initialize` runs. `loadAppInfo` checks it
     * for null, but `loadConnectState` and `loadMemoryInfo` call into it directly.
     */
    private static Context applicationContext = null;
    private String versionName;
    private int versionCode;
    private String appLocale;
    private String countryName;
    private String uuid;
    private String osName;
    private String osPlatform;
    private String deviceName;
    private String totalMem;
    private String freeMem;
    private String usageMem;
    private String totalStorage;
    private String freeStorage;
    private String usageStorage;
    private String networkType;
    /**
     * Each flag is set only after a load finishes, so the fill methods load once and reuse the
     * cached values after that.
     */
    private boolean isLoadedAppInfo;
    private boolean isLoadedDeviceInfo;

    /**
     * True only for the exact `MEDIA_MOUNTED` state. Any other state, read-only included, makes
     * both storage methods measure the data directory instead.
     */
    private boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    public static NxSystemInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Free bytes are the block size times the available block count, for example 4096 × 1,000,000
     * = 4,096,000,000. Devices below API 18 use the int getters, and newer ones use the long
     * variants.
     */
    private long loadFreeStorage() {
        File freeStorage;
        if (externalMemoryAvailable()) {
            freeStorage = Environment.getExternalStorageDirectory();
        } else {
            freeStorage = Environment.getDataDirectory();
        }

        StatFs stat = new StatFs(freeStorage.getPath());

        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }

        return blockSize * availableBlocks;
    }

    /**
     * Picks the volume with the same test as `loadFreeStorage`, so `loadStorageInfo` subtracts
     * figures that come from the same filesystem.
     */
    private long loadTotalStorage() {
        File totalStorage;
        if (externalMemoryAvailable()) {
            totalStorage = Environment.getExternalStorageDirectory();
        } else {
            totalStorage = Environment.getDataDirectory();
        }

        StatFs stat = new StatFs(totalStorage.getPath());

        long blockSize;
        long totalBlocks;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        } else {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }

        return blockSize * totalBlocks;
    }

    /**
     * If `loadAppInfo` fails, because there is no context or the package is not found, the flag
     * stays false and the next call tries again. This call still puts the current fields, which
     * are null strings and a version code of 0 on a first failure. Returns the same map it was
     * given.
     */
    public Map<String, Object> fillAppInfo(Map<String, Object> mapMessage) {
        if (!isLoadedAppInfo) {
            loadAppInfo();
        }

        mapMessage.put(KEY_APP_VERSION, versionName);
        mapMessage.put(KEY_APP_VERSION_CODE, versionCode);
        mapMessage.put(KEY_APP_LOCALE, appLocale);
        mapMessage.put(KEY_COUNTRY_NAME, countryName);
        mapMessage.put(KEY_UUID, uuid);
        return mapMessage;
    }

    /**
     * Device details come only from `Build` and need no context, so the first call always loads
     * them.
     */
    public Map<String, Object> fillDeviceInfo(Map<String, Object> mapMessage) {
        if (!isLoadedDeviceInfo) {
            loadDeviceInfo();
        }

        mapMessage.put(KEY_OS_NAME, osName);
        mapMessage.put(KEY_OS_PLATFORM, osPlatform);
        mapMessage.put(KEY_DEVICE_NAME, deviceName);
        return mapMessage;
    }

    public String getAppLocale() {
        return appLocale;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFreeMem() {
        return freeMem;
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

    public String getTotalMem() {
        return totalMem;
    }

    public String getTotalStorage() {
        return totalStorage;
    }

    public String getUsageMem() {
        return usageMem;
    }

    public String getUsageStorage() {
        return usageStorage;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void initialize(Context context) {
        applicationContext = context;
    }

    /**
     * Returns true only when a context is set and the package lookup succeeds. If `getPackageInfo`
     * throws, no field is assigned and the loaded flag stays false.
     */
    public boolean loadAppInfo() {
        boolean isLoadComplete = false;

        if (applicationContext != null) {
            try {
                PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                NxLogcat.i(KEY_APP_VERSION + " :" + versionName + ", " + KEY_APP_VERSION_CODE + ":" + versionCode);
                // Locale and country come from the default locale at the moment of loading. A
                // later change of locale shows up only if this method is called again.
                appLocale = Locale.getDefault().toString();
                countryName = Locale.getDefault().getCountry();
                NxLogcat.i(KEY_APP_LOCALE + ":" + appLocale + ", " + KEY_COUNTRY_NAME + ":" + countryName);
                uuid = NxLogInfo.getInstance().getMid();
                isLoadedAppInfo = true;
                isLoadComplete = true;
            } catch (PackageManager.NameNotFoundException ex) {
                NxLogcat.e("loadAppInfo NameNotFoundException : " + ex.getMessage());
            }
        }

        return isLoadComplete;
    }

    /**
     * `getAllNetworks` is used only above LOLLIPOP, so API 21 itself takes the `getAllNetworkInfo`
     * branch. In both branches the flags are ORed, so one connected network of a type is enough to
     * mark that type connected.
     */
    public void loadConnectState() {
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connManager.getAllNetworks()) {
                NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                // A network that has no info is skipped and does not count toward either type.
                if (networkInfo == null) {
                    continue;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifiConnected |= networkInfo.isConnected();
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isMobileConnected |= networkInfo.isConnected();
                }
            }
        } else {
            for (NetworkInfo info : connManager.getAllNetworkInfo()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifiConnected |= info.isConnected();
                }
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isMobileConnected |= info.isConnected();
                }
            }
        }

        // Wi-Fi takes precedence over mobile data
        networkType = VALUE_NETWORK_TYPE_NOT_CONNECT;
        // The result is one of "wifi", "mobile" or "not", and it is stored in a field without
        // being returned.
        if (isWifiConnected) {
            networkType = VALUE_NETWORK_TYPE_WIFI_CONNECT;
        } else if (!isWifiConnected && isMobileConnected) {
            networkType = VALUE_NETWORK_TYPE_MOBILE_CONNECT;
        }
    }

    public void loadDeviceInfo() {
        osName = "Android " + Build.VERSION.RELEASE;
        osPlatform = "android";
        deviceName = Build.MODEL;
        NxLogcat.i("OS name :" + osName + ", OS Platform : " + osPlatform + ", Device Model : " + deviceName);
        isLoadedDeviceInfo = true;
    }

    /**
     * Totals are divided by 1,048,576 using integer division, which drops any remainder. For
     * example, 3,221,225,472 bytes total and 1,000,000,000 available give "3072MB" and "953MB".
     * Usage is computed from the raw bytes, so it comes to 2118 rather than 3072 − 953 = 2119.
     */
    public void loadMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        // The long operands promote this int divisor, so the division is done in long arithmetic.
        int memDiv = 1024 * 1024;
        totalMem = (memoryInfo.totalMem / memDiv) + "MB";
        freeMem = (memoryInfo.availMem / memDiv) + "MB";
        usageMem = ((memoryInfo.totalMem - memoryInfo.availMem) / memDiv) + "MB";
    }

    /**
     * Needs no context. Like memory, usage comes from the raw byte difference before division, so
     * it can be 1 MB below total minus free as printed.
     */
    public void loadStorageInfo() {
        long total = loadTotalStorage();
        long free = loadFreeStorage();

        int memDiv = 1024 * 1024;
        totalStorage = (total / memDiv) + "MB";
        freeStorage = (free / memDiv) + "MB";
        usageStorage = ((total - free) / memDiv) + "MB";
    }
}
