package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * A result whose answer is a plain map of names to values.
 */
public class NXToyMapResult extends NXToyResult {
    public Map result = new HashMap();

    public NXToyMapResult() {
        super();
    }

    public NXToyMapResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
