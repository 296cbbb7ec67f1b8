/*
 * Builds the POST request to /sdk/sendTemplateMessageToKakaoGuildChat.nx with NPSN crypto both
 * ways, sending a template id and optional argument map instead of free text.
 */
package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;

public class NXPSendTemplateMessageToKakaoGuildChatRequest extends NXToyBoltRequest {
    public NXPSendTemplateMessageToKakaoGuildChatRequest(String playerId, String gameGuildId, String templateId, Map<String,String> templateArgs, String gameWorldId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/sendTemplateMessageToKakaoGuildChat.nx");
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader();

        HashMap<String, Object> body = new HashMap<>();

        body.put("playerId",playerId);
        body.put("gameGuildId",gameGuildId);
        // templateId is always put, even when null. The body carries the id, not the rendered
        // text.
        body.put("templateId",templateId);
        // Only a null map is left out. An empty map still passes this check and is put as
        // templateArgs.
        if(templateArgs != null)
            body.put("templateArgs",templateArgs);
        // gameWorldId follows the same NXStringUtil.isNotEmpty rule as in the other guild chat
        // requests.
        if(NXStringUtil.isNotEmpty(gameWorldId))
            body.put("gameWorldId",gameWorldId);

        this.setMessageBody(body);
        this.setResultClass(NXPSendKakaoGuildChatTemplateMessageResult.class);
    }
}
