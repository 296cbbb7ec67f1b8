package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

public class NXToyBillingResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyBillingResult() {
        super();
    }

    public NXToyBillingResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyBillingTransaction> billingTransactions;
    }
}
