/*
 * Decides whether the app is running on an emulator and, if so, which one, returning a name string
 * or VALUE_NO_EMULATOR. detectEmulator runs its checks in order: the home launcher's package,
 * fixed Build properties, then baseband, a short linear-acceleration sampling and root markers.
 * Keyword scans of sensor strings and launcher-category packages go to filterEumlatorInfo, which
 * picks a name. The singleton holds one piece of state, linearSensorTrigger, which the sensor
 * callback writes and checkLinearAcceleratorEvent reads. Every PackageManager and SensorManager
 * lookup goes through the context held by NxContextManager.
 */
package com.callalin.nexonanalyticssdk.feature.emulator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum NxEmulatorInfo {
    INSTANCE;

    public static final String NAME_EMULATOR_BLUESTACKS = "Bluestacks";
    public static final String NAME_EMULATOR_GENYMOTION = "Genymotion";
    public static final String NAME_EMULATOR_UNKNOWN = "Unknown_Emulator";
    public static final String NAME_EMULATOR_MOMO = "Momo";
    public static final String NAME_EMULATOR_NOX = "Nox";
    public static final String NAME_EMULATOR_MEMU = "Memu";
    public static final String NAME_EMULATOR_LDPLAYER = "Ldplayer";
    public static final String VALUE_NO_EMULATOR = "NoEmulator";

    public static final String PACKAGE_LAUNCHER_BLUESTACKS = "com.bluestacks";
    public static final String PACKAGE_LAUNCHER_NOX = "com.vphone";
    public static final String PACKAGE_LAUNCHER_MEMU = "com.microvirt";
    public static final String PACKAGE_LAUNCHER_LDPLAYER = "com.ldmnq";
    /**
     * Lower-case keywords that getEmulatorType looks for, in this order, in lower-cased package
     * names and sensor strings. The first keyword found wins, so a string holding both "momo" and
     * "aosp" yields "momo".
     */
    private String[] emulatorFeatures = new String[]{ "bluestacks", "mmstore", "momo", "ldplayer", "nox", "genymotion", "aosp"};
    /**
     * Directories that checkForBinary joins with a file name; an existing file in any of them
     * counts as a root marker.
     */
    private String[] binaryPaths = {
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/usr/we-need-root/",
            "/system/xbin/",
            "/system/app/Superuser.apk",
            "/cache",
            "/data",
            "/dev",
    };
    // LinearSensor Event가 발생하지 않으면 Emulator로 간주한다.
    private boolean linearSensorTrigger = false;

    public static NxEmulatorInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the first decision reached: a launcher-name match, then a Build-property match, then
     * a real-device verdict, else a keyword-derived name. Only the third step samples the sensor,
     * so a launcher or Build match returns without the 200 ms wait. A null from
     * detectEmulatorFeature becomes NAME_EMULATOR_UNKNOWN.
     */
    public String detectEmulator(){
        String launcherPackageName = getLauncherPackageName();
        String emulatorName = getGeneralEmulatorName(launcherPackageName);
        boolean basicEmulator = checkBasicEmulator();

        // Check General Developing Env. ["Nox", "Memu", "Ldplayer", "Bluestacks"]
        if (emulatorName != null) {
            NxLogcat.d("GeneralEmulator Name : " + emulatorName);
            return emulatorName;
        }

        // Check Basic Emulator. Build Value
        if (basicEmulator) { // if basic Emulator, return Emulator
            NxLogcat.i("Basic Emulator : "+basicEmulator);
            // Build properties already mark an emulator, so this step only chooses a name. If
            // neither the sensors nor the launcher apps carry a keyword, the launcher package
            // itself can come back, and the result is null only when that package is null too.
            String emulator = detectEmulatorFeature(launcherPackageName);
            if(emulator == null) emulator = NAME_EMULATOR_UNKNOWN;
            return emulator;
        }
        // Array of flags to determine the detectEmulator result.
        boolean baseBandFlag = checkBaseBand();
        // Blocks the calling thread for about 200 ms. Because the flag is never cleared, this
        // returns true on every call after any earlier sampling has seen an event.
        boolean linearSensorTriggerFlag = checkLinearAcceleratorEvent();
        boolean rootedDeviceFlag = checkRooting();
        // Any non-empty baseband string alone marks a real device. Without one, the device counts
        // as real only when a linear-acceleration event arrived and no root marker was found.
        // Example: no baseband, an event seen and an su file present falls through to the keyword
        // scan below.
        NxLogcat.i("BaseBand : "+baseBandFlag +", LinearSensorTrigger flag : " + linearSensorTriggerFlag +", Rooted Device : "+rootedDeviceFlag);
        // Basically, if you have a Baseband and a LinearSensorTrigger, and you're not rooted,
        // you're treated as a real device.
        if (baseBandFlag || (linearSensorTriggerFlag && !rootedDeviceFlag)) {
            NxLogcat.i("This Real Device! No Emulator");
            return VALUE_NO_EMULATOR;
        }
        NxLogcat.i("LinearSensor trigger false and rooted device.");
        // The same naming step as the Build-property branch, reached only when every real-device
        // test has failed.
        String emulator = detectEmulatorFeature(launcherPackageName);
        if(emulator == null) emulator = NAME_EMULATOR_UNKNOWN;
        NxLogcat.i("Filtered Emulator Info : " + emulator);
        return emulator;
    }

    /**
     * Sensor keywords are added first and the launcher result last, so filterEumlatorInfo sees
     * them in that order and a later plain entry can overwrite an earlier "AOSP". checkSensorInfo
     * gives null rather than an empty list when nothing matches.
     */
    public String detectEmulatorFeature(String launcherPackageName) {
        List<String> features = new ArrayList<>();
        // Check SensorInfo
        List<String> sensorInfos = checkSensorInfo();
        if (sensorInfos != null)
            features.addAll(sensorInfos);

        // Check Launcher Package Name
        String launcherApp = findLauncherAppList(launcherPackageName);
        if (launcherApp != null) {
            features.add(launcherApp);
        }
        return filterEumlatorInfo(features);
    }

    /**
     * Both checks always run and both are logged. A device counts as rooted if the build tags
     * contain test-keys or an su file exists in any probed directory.
     */
    public boolean checkRooting(){
        boolean detectTestKeys = detectTestKeys();
        boolean checkForSuBinary = checkForSuBinary();
        NxLogcat.i("find TestKey : "+detectTestKeys + ", Su binary :"+checkForSuBinary);
        if(detectTestKeys || checkForSuBinary) { // If Device Rooted, return true
            return true;
        }
        return false;
    }

    // If Rooted Device, Build.TAGS : Test-keys Description exist.TRUE: Rooted Devices, FALSE: Real Devices
    // Check rooting with Build.TAGS
    public boolean detectTestKeys() {
        final String buildTags = Build.TAGS;
        NxLogcat.d("Build Tags : " + buildTags);
        return buildTags != null && buildTags.contains("test-keys");
    }

    // Check rooting with Binary exist.
    public boolean checkForSuBinary() {
        return checkForBinary("su");
    }

    // Check Rooting with Binaray file exist.
    public boolean checkForBinary(String filename) {
        // Each directory is joined with the file name, so "/system/xbin/" and "su" give
        // /system/xbin/su. The scan stops at the first file that exists.
        String[] pathsArray = binaryPaths;

        for (String path : pathsArray) {
            File f = new File(path, filename);
            boolean fileExists = f.exists();
            if (fileExists) {
                NxLogcat.i("file exist path : "+f+", fileExist : "+fileExists);
                return true;
            }
        }
        return false;
    }

    // Detect Basic Emulator with Build Value ( Check Genymotion )
    public boolean checkBasicEmulator() {
        // Matches fixed emulator values in Build fields. The startsWith, contains and equals tests
        // are case-sensitive, except the MODEL test that lower-cases first.
        boolean result = Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.toLowerCase().contains("droid4x")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("vbox86")
                || Build.PRODUCT.equals("sdk")
                || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.equals("sdk_x86")
                || Build.PRODUCT.equals("vbox86p")
                || Build.MODEL.contains("x86");
        if(result) // When Basic Emulator Model Name is exist, return true
        return true;

        // This test needs both BRAND and DEVICE to start with "generic"; one of them alone is not
        // enough.
        result |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if(result) return true;

        result |= "google_sdk".equals(Build.PRODUCT);
        return result;
    }

    // Check baseBand data
    public boolean checkBaseBand() {
        boolean hasBaseBandData = false;
        // getRadioVersion reports the radio firmware version. Null or an empty string is treated
        // as having no baseband.
        String basebandVersion = android.os.Build.getRadioVersion();
        NxLogcat.d("base band : "+basebandVersion);
        if (basebandVersion != null && !basebandVersion.isEmpty()){
            hasBaseBandData = true;
        }
        return hasBaseBandData&&true;
    }

    // Check Launcher Package Name
    public String getGeneralEmulatorName(String launcherPackageName) {
        // A null package gives null, so the caller moves on to the Build checks. Otherwise the
        // substrings are tested in the order written and the first match wins.
        if(launcherPackageName == null)
            return null;
        if (launcherPackageName.contains(PACKAGE_LAUNCHER_NOX)) {
            return NAME_EMULATOR_NOX;
        } else if (launcherPackageName.contains(PACKAGE_LAUNCHER_MEMU)) {
            return NAME_EMULATOR_MEMU;
        } else if (launcherPackageName.contains(PACKAGE_LAUNCHER_LDPLAYER)) {
            return NAME_EMULATOR_LDPLAYER;
        } else if (launcherPackageName.contains(PACKAGE_LAUNCHER_BLUESTACKS)) {
            return NAME_EMULATOR_BLUESTACKS;
        }
        return null;
    }

    // check Launcher Package Name
    public String getLauncherPackageName(){
        // Resolves the activity that answers the HOME intent under MATCH_DEFAULT_ONLY. The result
        // stays null when nothing resolves or the match has no activityInfo.
        PackageManager pm = NxContextManager.getInstance().getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String packageName = null;

        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            packageName = resolveInfo.activityInfo.packageName;
        }
        NxLogcat.i("Launcher Package Name : "+packageName);
        return packageName;
    }

    // Find LauncherName
    public String findLauncherAppList(String launcherName) {
        // Scans every activity with the LAUNCHER category, in the order PackageManager returns
        // them, and returns the first emulator keyword found in a package name. With no match, or
        // a null list, the launcherName passed in comes back unchanged.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = NxContextManager.getInstance().getContext().getPackageManager();

        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if(list == null) {
            NxLogcat.e("NxEmulatorInfo.findLauncerAppList(), ResoulveInfo is Null.");
            return launcherName; // return Custom Launcher Name
        }

        for (ResolveInfo info : list) {
            if (info.activityInfo == null)
                continue;

            // Get a Package Name.
            String checkPackageName = info.activityInfo.packageName;
            String total_Info = info.activityInfo.toString();

            NxLogcat.d("Check Package Name : "+checkPackageName +", total_Info : "+total_Info);
            String emulatorFeature = getEmulatorType(checkPackageName);
            if(emulatorFeature != null) {
                launcherName = emulatorFeature;
                break;
            }
        }
        return launcherName;
    }

    /**
     * Lower-cases the input and returns the first entry of emulatorFeatures it contains, so any
     * string containing "AOSP" gives "aosp". Null input or no match gives null.
     */
    public String getEmulatorType(String checkPackageFlag){
        // Find Keyword
        String emulatorFeature = null;
        if (checkPackageFlag == null) {
            return null;
        }
        for (String packInfo : emulatorFeatures) {
            if (checkPackageFlag.toLowerCase().contains(packInfo)){
                emulatorFeature = packInfo;
                NxLogcat.i("Emulator feature : "+packInfo +", Data : "+checkPackageFlag);
                break;
            }
        }
        return emulatorFeature;
    }

    // Check Sensor Information.
    public List<String> checkSensorInfo(){
        // Only the default accelerometer and the default linear-acceleration sensor are read, and
        // each can add at most one keyword. The list therefore holds zero to two entries, and zero
        // becomes null.
        SensorManager sensorManager = (SensorManager) NxContextManager.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        ArrayList<String> result = new ArrayList<>();
        String sensorName = null, emulatorType;
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(accelerometerSensor != null)
            sensorName = accelerometerSensor.toString(); // Get Sensor Name

        // If Get Sensor Name, Find Keyword.
        if(sensorName != null) {
            emulatorType = getEmulatorType(sensorName);
            if(emulatorType != null)
                result.add(emulatorType);
        }

        // Cleared so that a missing linear sensor does not reuse the accelerometer's string.
        sensorName = null;
        // Check Linear Sensor Name, Find Keyword
        Sensor linear_accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if(linear_accelerometerSensor != null)
            sensorName = linear_accelerometerSensor.toString();

        if(sensorName != null) {
            emulatorType = getEmulatorType(sensorName);
            if(emulatorType != null)
                result.add(emulatorType);
        }
        return (result.isEmpty() ? null : result);
    }

    /**
     * Returns false at once when there is no linear-acceleration sensor. Otherwise it listens at
     * the fastest rate for 200 ms and reports whether linearSensorTrigger has been set.
     */
    public boolean checkLinearAcceleratorEvent(){
        SensorManager sensorManager = (SensorManager) NxContextManager.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor linear_accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        if(linear_accelerometerSensor == null){
            NxLogcat.w("This Device have not Linear Sensor.");
            return false;
        }

        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // Any received event marks the linear sensor as active.
                float sensor_x = sensorEvent.values[0];
                float sensor_y = sensorEvent.values[1];
                float sensor_z = sensorEvent.values[2];
                NxLogcat.i("linear Sensor Trigger On!");
                linearSensorTrigger = true; // Sensor Trigger On
                // The length of the (x, y, z) vector, so (3, 4, 0) gives 5. The value is only
                // logged, so any event sets the flag, whatever its size.
                double accelator_value = Math.sqrt(Math.pow(sensor_x,2)+Math.pow(sensor_y,2)+Math.pow(sensor_z,2));
                NxLogcat.i("linear accelerator Values : "+sensor_x+", "+sensor_y+", "+sensor_z+", Total : "+accelator_value);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };

        try {
            sensorManager.registerListener(listener, linear_accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
            // Make.NxThread Sleep to take Sensor Data.
            NxLogcat.i("Thread Sleep to collect Linear Accelator Event. Time : "+200+" Milis");
            // The pause gives the sensor service time to deliver events to the listener before it
            // is removed.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            NxLogcat.e("EmulatorInfo InterruptException : "+e.toString());
        } finally {
            // Runs in finally, so the listener is removed even when the sleep is interrupted.
            sensorManager.unregisterListener(listener);
            NxLogcat.i("Unregister SensorEvent Listener!");
        }
        return linearSensorTrigger;
    }

    /**
     * Walks the features in order. The first entry naming one of the five listed emulators returns
     * that name at once. "aosp" sets "AOSP" and lowers priority to 2, so later aosp entries leave
     * it unchanged, and any other entry overwrites the current result. Examples: ["aosp","nox"]
     * gives Nox, ["aosp","com.example.home"] gives "com.example.home", ["aosp"] gives "AOSP", and
     * null or empty gives null.
     */
    public String filterEumlatorInfo(List<String> feactures) {
        if (feactures == null || feactures.isEmpty()) return null;
        int priority = 9999;
        String filteredFeature = "";
        for(String feature : feactures) {
            if(feature.contains("mmstore") || feature.contains("momo")) {
                if(priority > 1) {
                    filteredFeature = NAME_EMULATOR_MOMO;
                    break;
                }
            } else if (feature.contains("bluestacks")) {
                if(priority > 1) {
                    filteredFeature = NAME_EMULATOR_BLUESTACKS;
                    break;
                }
            } else if (feature.contains("genymotion")) {
                if(priority > 1) {
                    filteredFeature = NAME_EMULATOR_GENYMOTION;
                    break;
                }
            } else if (feature.contains("memu")) {
                if(priority > 1) {
                    filteredFeature = NAME_EMULATOR_MEMU;
                    break;
                }
            } else if (feature.contains("nox")) {
                if(priority > 1) {
                    filteredFeature = NAME_EMULATOR_NOX;
                    break;
                }
            } else if (feature.contains("aosp")) {
                if(priority > 2) {
                    filteredFeature = "AOSP";
                    priority = 2;
                }
            } else {
                filteredFeature = feature;
            }
        }
        return filteredFeature;
    }
}
