package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.RestoreInfo;
import com.callalin.platform.store.internal.Utility;

/**
 * The game's restore request, as the engine bridges parse it from the game's JSON (see {@link NXPPaymentInfo}).
 */
public class NXPRestoreInfo {
    public String characterId;
    public String meta;
    public String servicePayload;

    public RestoreInfo createRestoreInfo(String userId) {
        return new RestoreInfo(userId, characterId, Utility.toJSONObject(meta), Utility.toJSONObject(servicePayload));
    }
}
