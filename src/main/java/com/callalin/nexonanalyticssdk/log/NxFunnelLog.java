/*
 * Builds a Mobile_Funnel log with its type flag set to true. Its body carries a stage name,
 * optional caller info, and app, locale, OS and device fields read from the NxSystemInfo
 * singleton.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Mobile funnel payload creation.
 */

public class NxFunnelLog extends NxLog {

    /**
     * Always returns true; a null name is still stored under funnelstagename.
     */
    public boolean createMobileFunnelBody(String name, Map<String, Object> info) {

        Map<String,Object> body = new HashMap<>();

        body.put("funnelstagename", name);
        // A null info map leaves out the funnelinfo key rather than storing null.
        if (info != null) {
            body.put("funnelinfo", info);
        }

        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        body.put("app_version", systemInfo.getVersionName());
        body.put("app_version_code", systemInfo.getVersionCode());
        body.put("app_locale", systemInfo.getAppLocale());
        body.put("country_name", systemInfo.getCountryName());
        body.put("os_name", systemInfo.getOsName());
        body.put("os_platform", systemInfo.getOsPlatform());
        body.put("device_name", systemInfo.getDeviceName());

        super.setLogBody(body);

        return true;
    }

    public NxFunnelLog(int summaryType) {
        super(true, "Mobile_Funnel", summaryType);
    }
}
