/*
 * Builds the POST request to /sdk/updateKakaoGuildChatProfile.nx with NPSN crypto both ways,
 * changing a player's nickname and optionally the profile image in a guild chat.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;

/**
 * Takes the same player, guild, nickname, world and image fields as the join request, but under
 * different key names (playerId, playerNickName, playerGameProfileImg).
 */
public class NXPUpdateKakaoGuildChatProfileRequest extends NXToyBoltRequest {
    public NXPUpdateKakaoGuildChatProfileRequest(String playerId, String gameGuildId, String playerNickName, String gameWorldId, String playerGameProfileImg) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/updateKakaoGuildChatProfile.nx");
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader();
        HashMap<String, Object> body = new HashMap<>();
        // The player id, the guild id and the new nickname are always put, even when null, because
        // HashMap accepts null values.
        body.put("playerId",playerId);
        body.put("gameGuildId",gameGuildId);
        body.put("playerNickName",playerNickName);
        // Both optional fields are checked on their own with NXStringUtil.isNotEmpty, so sending
        // only a new nickname leaves out the image key.
        if(NXStringUtil.isNotEmpty(gameWorldId))
            body.put("gameWorldId",gameWorldId);
        if(NXStringUtil.isNotEmpty(playerGameProfileImg))
            body.put("playerGameProfileImg",playerGameProfileImg);

        this.setMessageBody(body);
        this.setResultClass(NXPUpdateKakaoGuildChatProfileResult.class);
    }
}
