/*
 * Collects user identifiers in public fields, and info() maps the ones that are set to their
 * NxLogInfo keys for logging.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NxUserInfo {
    public String accountNo;
    public int tpaType;

    public String accountType;
    public Long npsn;
    public String umk;
    public String sessionId;
    public Long nexonSn;

    public NxUserInfo() {
    }

    public Map<String, Object> info(){
        // A ConcurrentHashMap rejects null values, and the checks below keep every null out.
        Map<String, Object> map = new ConcurrentHashMap<String, Object>();

        // Zero counts as unset for both numeric ids, so an npsn of 0 is left out.
        if (npsn!= null && npsn != 0) {
            map.put(NxLogInfo.KEY_NPSN, npsn);
        }
        if (sessionId != null && !sessionId.isEmpty()) {
            map.put(NxLogInfo.KEY_SESSION_ID, sessionId);
        }
        if (accountNo != null && !accountNo.isEmpty()) {
            map.put(NxLogInfo.KEY_ACCOUNTNO, accountNo);
        }
        if (accountType != null && !accountType.isEmpty()) {
            map.put(NxLogInfo.KEY_ACCOUNTTYPE, accountType);
        }
        if (umk != null && !umk.isEmpty()) {
            map.put(NxLogInfo.KEY_UMK, umk);
        }
        if (nexonSn != null && nexonSn != 0) {
            map.put(NxLogInfo.KEY_NEXONSN, nexonSn);
        }

        // tpaType defaults to 0 and so is sent; only a negative value such as -1 leaves it out.
        if (tpaType >= 0) {
            map.put(NxLogInfo.KEY_TPATYPE, tpaType);
        }

        return map;
    }
}
