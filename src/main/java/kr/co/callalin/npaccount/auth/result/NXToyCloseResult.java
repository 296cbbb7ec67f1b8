package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer when a screen closes: screenName says which one ("notice", "today", "community"...).
 */
public class NXToyCloseResult extends NXToyResult {
    public String screenName;

    public NXToyCloseResult() {
        super();
    }

    public NXToyCloseResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }
}
