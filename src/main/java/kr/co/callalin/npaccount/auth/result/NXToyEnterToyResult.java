package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;

/**
 * What entering the service gives: its ending banner and its offerwall (id and title), none when it has none.
 */
public class NXToyEnterToyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public NXToyBanner endingBanner;
        public String offerwallId;
        public String offerwallTitle;
    }
}
