package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The push and SMS setting screen's answer to the game: the push status (1 on, 0 off, -1 unchanged or failed),
 * its status text and when it was set.
 */
public class NXToyPushStatusResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyPushStatusResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public long createdAt;
        public String status;
        public int pushStatus;
    }
}
