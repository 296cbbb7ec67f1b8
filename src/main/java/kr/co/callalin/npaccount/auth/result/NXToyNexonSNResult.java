package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyNexonSNResult() {
    }

    public NXToyNexonSNResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public NXToyNexonSNResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet extends NXClassInfo {
        public long nexonSN;
        public String nexonSNString;
        public String memSNUuid;
    }
}
