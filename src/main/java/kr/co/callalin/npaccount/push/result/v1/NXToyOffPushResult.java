package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The user's push status after turning it off: status "on" or "off", and when it was set.
 */
public class NXToyOffPushResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyOffPushResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public String status;
        public long createdAt;
    }
}
