package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of connecting or disconnecting an SNS: its type (login type) and service name.
 */
public class NXAuthResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public int type;
        public String name;
    }
}
