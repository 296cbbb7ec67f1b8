package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

/**
 * Counts a click on a banner: groupCode "1" starting banner, "0" ending banner; clickLoc 0 image, 1 button.
 */
public class NXToyIncrBannerClickCountRequest extends NXToyBoltRequest {

    public NXToyIncrBannerClickCountRequest(String groupCode, int sn, int clickLoc) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/incrBannerClickCount.nx");

        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        map.put("groupCode", groupCode);
        map.put("sn", sn);
        map.put("clickLoc", clickLoc);
        super.setMessageBody(map);

        super.setResultClass(NXToyResult.class);
    }
}
