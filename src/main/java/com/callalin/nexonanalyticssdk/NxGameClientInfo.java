/*
 * Holds client-side identifiers that callers set as public fields, and turns them into a key-value
 * map for logs. info() copies each set field under its NxLogInfo key and skips fields that are
 * null or empty, so the map holds only the values that are present. regionDomain is not in that
 * map; it is read through its trimming getter.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Map;

public class NxGameClientInfo {

    public String serviceId;
    public String sessionId;
    public String mid;
    public String accountNo;
    public String accountType;
    public String nxlogVersion;
    public String toyVersion;
    public String appLocale;
    public String countryName;

    public String regionDomain;

    //Map to save the key - value for Game Client custom Info
    public Map customConfig;

    public NxGameClientInfo() {
    }


    /**
     * Builds a new map on each call. Only serviceId is trimmed first, so "  " is dropped and " abc
     * " is stored as "abc"; the other strings go in untrimmed.
     */
    public Map<String, Object> info(){
        Map<String, Object> map = new HashMap<String, Object>();

        // Add mandatory info
        if (serviceId != null && !serviceId.isEmpty()) {
            String trimedServiceId = serviceId.trim();

            if (!trimedServiceId.isEmpty()) {
                map.put(NxLogInfo.KEY_SERVICE_ID, trimedServiceId);
            }
        }

        if (sessionId != null && !sessionId.isEmpty()) {
            map.put(NxLogInfo.KEY_SESSION_ID, sessionId);
        }
        if (mid != null && !mid.isEmpty()) {
            map.put(NxLogInfo.KEY_MID, mid);
        }
        if (accountNo != null && !accountNo.isEmpty()) {
            map.put(NxLogInfo.KEY_ACCOUNTNO, accountNo);
        }
        if (accountType != null && !accountType.isEmpty()) {
            map.put(NxLogInfo.KEY_ACCOUNTTYPE, accountType);
        }
        if (nxlogVersion != null && !nxlogVersion.isEmpty()) {
            map.put(NxLogInfo.KEY_VERSION, nxlogVersion);
        }

        if (appLocale != null && !appLocale.isEmpty()) {
            map.put(NxLogInfo.KEY_APPLOCALE, appLocale);
        }
        if (countryName != null && !countryName.isEmpty()) {
            map.put(NxLogInfo.KEY_COUNTRYNAME, countryName);
        }
        return map;
    }


    /**
     * Trims the stored value in place, so later reads of the field see it trimmed too; null comes
     * back as null.
     */
    public String getRegionDomain() {
        if (!NxUtils.isNullOrEmpty(regionDomain)) {
            regionDomain = regionDomain.trim();
        }

        return regionDomain;
    }

}
