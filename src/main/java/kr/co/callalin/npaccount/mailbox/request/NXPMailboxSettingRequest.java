/*
 * Builds the request that fetches mailbox settings: a GET to /api/sdk/v1/setting with no body,
 * whose only input is the token sent in the x-toy-nptoken header, with
 * MailboxSettingResponseResult named as the type for the reply.
 */
package kr.co.callalin.npaccount.mailbox.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyMailboxRequest;

import java.util.Map;

import kr.co.callalin.npaccount.mailbox.result.internal.MailboxSettingResponseResult;

/**
 * Get mailbox settings
 */
public class NXPMailboxSettingRequest extends NXToyMailboxRequest {

    public NXPMailboxSettingRequest(String npToken) {
        super.setMethod(NXToyRequestMethod.GET);

        super.addPathToHttpURL("/api/sdk/v1/setting");

        Map<String, String> header = new ArrayMap<>();
        header.put("x-toy-nptoken", npToken);
        super.putMessageHeader(header);

        super.setResultClass(MailboxSettingResponseResult.class);
    }
}
