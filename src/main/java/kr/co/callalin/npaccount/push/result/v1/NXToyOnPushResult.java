package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The user's push status after turning it on: status "on" or "off", and when it was set.
 */
public class NXToyOnPushResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyOnPushResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public String status;
        public long createdAt;
    }
}
