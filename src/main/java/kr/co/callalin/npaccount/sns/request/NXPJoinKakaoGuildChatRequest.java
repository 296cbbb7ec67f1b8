/*
 * Builds the POST request to /sdk/joinKakaoGuildChat.nx with NPSN crypto both ways, so that a
 * player can join a guild chat under a nickname, with an optional world id and profile image.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;

public class NXPJoinKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPJoinKakaoGuildChatRequest(String joinChatPlayerId, String gameGuildId, String joinChatPlayerNickName, String gameWorldId, String joinChatPlayerGameProfileImg) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/joinKakaoGuildChat.nx");
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader();

        HashMap<String, Object> body = new HashMap<>();
        // The joining player's id, the guild id and the nickname are always put, even when null,
        // because HashMap accepts null values.
        body.put("joinChatPlayerId",joinChatPlayerId);
        body.put("gameGuildId",gameGuildId);
        body.put("joinChatPlayerNickName",joinChatPlayerNickName);
        // Both optional fields are checked separately with NXStringUtil.isNotEmpty, so either one
        // can be left out on its own.
        if(NXStringUtil.isNotEmpty(gameWorldId))
            body.put("gameWorldId",gameWorldId);
        if(NXStringUtil.isNotEmpty(joinChatPlayerGameProfileImg))
            body.put("joinChatPlayerGameProfileImg",joinChatPlayerGameProfileImg);

        this.setMessageBody(body);
        // The response type is NXPJoinKakaoGuildChatResult, which is what callers of this request
        // receive.
        this.setResultClass(NXPJoinKakaoGuildChatResult.class);
    }
}
