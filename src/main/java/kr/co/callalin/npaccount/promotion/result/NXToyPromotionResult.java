package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The promotion of an ad placement: its image and where a click on it leads.
 */
public class NXToyPromotionResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String placementId;
        public String promotionId;
        public String imgURL;
        public String landURL;
    }
}
