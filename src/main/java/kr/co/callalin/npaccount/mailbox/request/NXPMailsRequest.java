/*
 * Builds the POST to /api/sdk/v1/mails that asks for a page of mails. The token goes in a header.
 * The body nests the npsn and an optional character id under "user", next to the service id,
 * mailbox type and sort type. The reply is read as MailboxMailsResponseResult.
 */
package kr.co.callalin.npaccount.mailbox.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyMailboxRequest;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.mailbox.result.internal.MailboxMailsResponseResult;

import org.json.JSONObject;

public class NXPMailsRequest extends NXToyMailboxRequest {

    public NXPMailsRequest(int svcId, long npsn, String npToken, String mailboxType, String characterId, int pageSize, JSONObject optLastKeys, String sortType) {
        super.setMethod(NXToyRequestMethod.POST);

        super.addPathToHttpURL("/api/sdk/v1/mails");

        Map<String, String> header = new ArrayMap<>();
        header.put("x-toy-nptoken", npToken);
        super.putMessageHeader(header);

        Map<String, Object> user = new HashMap<>();
        user.put("npsn", npsn);

        if(NXStringUtil.isNotEmpty(characterId)) {
            user.put("characterId", characterId);
        }

        Map<String, Object> body = new HashMap<>();
        body.put("svcId", svcId);
        body.put("mailboxType", mailboxType);
        body.put("user", user);

        // Zero or a negative size leaves the key out, so pageSize 0 sends no pageSize at all.
        if (pageSize > 0) {
            body.put("pageSize", pageSize);
        }

        // A null or empty JSONObject is dropped, so a query with no earlier keys sends no lastKeys
        // entry.
        if (optLastKeys != null && optLastKeys.length() > 0) {
            body.put("lastKeys", optLastKeys);
        }

        body.put("sortType", sortType);

        super.setMessageBody(body);

        super.setResultClass(MailboxMailsResponseResult.class);
    }
}
