/*
 * Builds the NXLog_SystemSnapshotM log with its type flag set to false, from a fresh read of
 * device state. It gives the context to the NxSystemInfo singleton and refreshes its dynamic
 * values. The body then gets display and app-state fields from other singletons, app and device
 * fields, and optional caller extras. Storage, memory and network fields are added only when the
 * refresh succeeded.
 */
package com.callalin.nexonanalyticssdk.log;

import android.content.Context;

import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * NXLog_SystemSnapshotM payload creation.
 */

public class NxSystemSnapshotLog extends NxLog {

    /**
     * Optional caller data: a non-empty string is parsed with NxUtils.parseToMultiCollection
     * before sending, and any other value is sent as given.
     */
    private Object extras;

    public boolean createSystemSnapshotBody(Context context) {

        // A null context returns false before the shared NxSystemInfo is touched.
        if (context == null) {
            return false;
        }

        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        systemInfo.setApplicationContext(context);

        // The refresh result decides only whether the storage, memory and network fields are
        // added.
        boolean result = systemInfo.loadDynamicSystemInfo();
        Map<String,Object> body = new HashMap<>();

        if (extras != null) {
            Object o;

            // An empty string skips parsing and is stored as the empty string.
            if (extras instanceof String && !((String)extras).isEmpty()) {
                o = NxUtils.parseToMultiCollection((String)extras);
                NxLogcat.i("Parsed Data : " + o);
            } else {
                o = extras;
            }

            body.put("extras", o);
        }

        body.put("deviceorientation", NxDisplayEventInfo.getInstance().getOrientation());
        body.put("deviceresolution", NxDisplayEventInfo.getInstance().getDeviceWindowResolution());
        body.put("appresolution", NxDisplayEventInfo.getInstance().getAdjustWindowResolution());
        body.put("appstate", NxStateManager.getInstance().getActivityVisibleString());

        body.put("os_name", systemInfo.getOsName());
        body.put("os_platform", systemInfo.getOsPlatform());
        body.put("device_name", systemInfo.getDeviceName());
        body.put("app_version", systemInfo.getVersionName());
        body.put("app_version_code", systemInfo.getVersionCode());
        body.put("app_locale", systemInfo.getAppLocale());
        body.put("country_name", systemInfo.getCountryName());

        // When the refresh fails, the method still returns true with the other fields; only these
        // seven keys are missing.
        if (result) {
            body.put("total_storage", systemInfo.getTotalStorage());
            body.put("free_storage", systemInfo.getFreeStorage());
            body.put("usage_storage", systemInfo.getUsageStorage());
            body.put("total_memory", systemInfo.getTotalMem());
            body.put("free_memory", systemInfo.getFreeMem());
            body.put("usage_memory", systemInfo.getUsageMem());
            body.put("network_type", systemInfo.getNetworkType());
        }

        super.setLogBody(body);

        return true;
    }

    public NxSystemSnapshotLog() {
        super(false, "NXLog_SystemSnapshotM", 0);
    }

    public Object getExtras() {
        return extras;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }
}
