/*
 * Builds a POST to /api/sdk/v1/enterMail from a polling parameter. The token travels in the
 * x-toy-nptoken header, the npsn and an optional character id go in the body, and the reply is
 * read as MailboxNewMessageResponseResult, the same type the newMessage request uses.
 */
package kr.co.callalin.npaccount.mailbox.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyMailboxRequest;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.mailbox.internal.PollingRequestParameter;
import kr.co.callalin.npaccount.mailbox.result.internal.MailboxNewMessageResponseResult;

public class NXPEnterMailRequest extends NXToyMailboxRequest {

    public NXPEnterMailRequest(PollingRequestParameter parameter) {
        super.setMethod(NXToyRequestMethod.POST);

        super.addPathToHttpURL("/api/sdk/v1/enterMail");

        Map<String, String> header = new ArrayMap<>();
        header.put("x-toy-nptoken", parameter.npToken);
        super.putMessageHeader(header);

        Map<String, Object> body = new HashMap<>();
        body.put("npsn", parameter.npsn);

        // The characterId key is added only when NXStringUtil.isNotEmpty accepts it; otherwise the
        // body holds npsn alone.
        if (NXStringUtil.isNotEmpty(parameter.characterId)) {
            body.put("characterId", parameter.characterId);
        }

        super.setMessageBody(body);

        super.setResultClass(MailboxNewMessageResponseResult.class);
    }
}
