package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyLoginResult() {
    }

    public NXToyLoginResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet extends NXClassInfo {
        public long npSN;
        public String npToken;
        public String umKey;
        public Integer withdrawExpiresIn;
        public int loginResultType;
    }
}
