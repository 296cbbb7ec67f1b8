/*
 * Builds the POST request to /sdk/deleteKakaoGuildChat.nx with NPSN crypto both ways, sending the
 * player and guild ids plus an optional world id.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;

public class NXPDeleteKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPDeleteKakaoGuildChatRequest(String playerId, String gameGuildId, String gameWorldId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/deleteKakaoGuildChat.nx");
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader();

        HashMap<String, Object> body = new HashMap<>();
        // playerId and gameGuildId are always put, even if null, because HashMap allows null
        // values.
        body.put("playerId",playerId);
        body.put("gameGuildId",gameGuildId);
        // The world id is added only when NXStringUtil.isNotEmpty passes, so a body without it
        // carries just the two ids.
        if(NXStringUtil.isNotEmpty(gameWorldId))
            body.put("gameWorldId",gameWorldId);

        this.setMessageBody(body);
        this.setResultClass(NXPDeleteKakaoGuildChatResult.class);
    }
}
