/*
 * Builds the POST request that creates a guild chat at /sdk/createKakaoGuildChat.nx, using NPSN
 * encryption and decryption, and ties its response to NXPCreateKakaoGuildChatResult.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;

public class NXPCreateKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPCreateKakaoGuildChatRequest(String gameGuildId, String gameGuildName, String createdChatPlayerId, String createdChatPlayerCharacterNickName, String gameWorldId, String gameGuildImg, String gameGuildDesc, String createdChatPlayerGameProfileImg) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/createKakaoGuildChat.nx");
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;
        // Headers are set after the method, path and crypto types, in the same order every request
        // class in this package uses.
        super.setRequestHeader();

        HashMap<String, Object> body = new HashMap<>();

        // The four guild and creator fields are always put, even when null, because HashMap
        // accepts null values. Nothing here checks them.
        body.put("gameGuildId",gameGuildId);
        body.put("gameGuildName",gameGuildName);
        body.put("createdChatPlayerId",createdChatPlayerId);
        body.put("createdChatPlayerCharacterNickName",createdChatPlayerCharacterNickName);
        // Each of the four optional fields is put only when NXStringUtil.isNotEmpty passes, so it
        // can be missing from the body entirely instead of being sent empty.
        if(NXStringUtil.isNotEmpty(gameWorldId))
            body.put("gameWorldId",gameWorldId);
        if(NXStringUtil.isNotEmpty(gameGuildImg))
            body.put("gameGuildImg",gameGuildImg);
        if(NXStringUtil.isNotEmpty(gameGuildDesc))
            body.put("gameGuildDesc",gameGuildDesc);
        if(NXStringUtil.isNotEmpty(createdChatPlayerGameProfileImg))
            body.put("createdChatPlayerGameProfileImg",createdChatPlayerGameProfileImg);

        this.setMessageBody(body);
        // The result type is fixed here, so callers of this request get an
        // NXPCreateKakaoGuildChatResult.
        this.setResultClass(NXPCreateKakaoGuildChatResult.class);
    }
}
