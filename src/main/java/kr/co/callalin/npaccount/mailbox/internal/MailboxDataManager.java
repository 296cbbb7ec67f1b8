/*
 * Fetches pages of mailbox mail and mailbox settings from the server through NXToyRequestPostman
 * and reports each outcome to a listener. queryMailbox requests the first page for a
 * MailboxQueryInfo. handleMailsResponse turns the reply into mails plus a Base64 paging token and,
 * when a token exists, records it on the query info and stores that info by mailbox type.
 * queryNextMailbox later finds the query info that owns a token, decodes the token back to JSON
 * and requests the next page with the same type, page size and sort. Server error codes pass
 * through convertServerErrorCode before reaching listeners.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.util.Base64;
import android.util.SparseArray;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxType;
import kr.co.callalin.npaccount.mailbox.NXPNoteMailboxType;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.request.NXPMailboxSettingRequest;
import kr.co.callalin.npaccount.mailbox.request.NXPMailsRequest;
import kr.co.callalin.npaccount.mailbox.result.NXToyMail;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxAccountSettingInfo;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxCharacterSettingInfo;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxNoteSettingInfo;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;
import kr.co.callalin.npaccount.mailbox.result.internal.MailboxMailsResponseResult;
import kr.co.callalin.npaccount.mailbox.result.internal.MailboxSettingResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MailboxDataManager {

    /**
     * Maps a mailbox type's ordinal to its latest query info, so at most one query info is kept
     * per type. A newer first-page query of the same type replaces the older entry once its reply
     * carries a paging token.
     */
    private volatile SparseArray<MailboxQueryInfo> queryInfoArray = new SparseArray<MailboxQueryInfo>();

    /**
     * Sends the first-page request with lastKeys set to null, taking type, page size and sort from
     * queryInfo. queryInfo is not stored until the reply yields a paging token.
     */
    public void queryMailbox(int serviceID, long npsn, String npToken, String characterId, MailboxQueryInfo queryInfo, final NXPMailboxListener listener) {

        String mailboxType = queryInfo.mailboxType.name();
        int pageSize = queryInfo.pageSize;
        String mailVisibility = queryInfo.sortType.name();

        // request with JSON parameters
        NXPMailsRequest requestRPC = new NXPMailsRequest(serviceID, npsn, npToken, mailboxType, characterId, pageSize, null /*lastKeys*/, mailVisibility);

        NXToyRequestPostman.getInstance().postRequest(requestRPC, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                handleMailsResponse(queryInfo, result, listener);
            }
        });
    }

    public void queryNextMailbox(int serviceID, long npsn, String npToken, String characterId, String lastKeys, final NXPMailboxListener listener) {
        // handleMailsResponse returns an empty token when the server sends no further keys. An
        // empty token is therefore reported as the end of the list and never sent to the server.
        if (NXStringUtil.isNullOrEmpty(lastKeys)) {
            MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NO_MORE_MAIL_LIST.getCode(),
                    "there are no more mails",
                    "there are no more mails"));
            return;
        }

        // The token must come from an earlier reply recorded in queryInfoArray; otherwise type,
        // page size and sort cannot be recovered.
        final MailboxQueryInfo queryInfo = findMailboxQueryInfoFromLastKeys(lastKeys);
        ToyLog.d("queryInfo : " + queryInfo);
        if (queryInfo == null) {
            MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NOT_FOUND_QUERY_INFO.getCode(),
                    "can not find information linked to lastKeys",
                    "can not find information linked to lastKeys"));
            return;
        }

        String mailboxType = queryInfo.mailboxType.name();
        int pageSize = queryInfo.pageSize;
        String mailVisibility = queryInfo.sortType.name();

        String decodedLastKeys;
        // Reverses the Base64 encoding applied in handleMailsResponse. The decoded text must parse
        // as a JSON object, or the call fails with MAILBOX_INVALID_PARAMETER and no request is
        // sent.
        decodedLastKeys = NXStringUtil.base64DecodeStr(lastKeys, Base64.NO_WRAP);
        JSONObject decodedLastKeysJson;
        try {
            decodedLastKeysJson = new JSONObject(decodedLastKeys);
        } catch (JSONException e) {
            ToyLog.e("In queryNextMailbox, jsonException:" + e);
            MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_INVALID_PARAMETER.getCode(),
                    "parameter is invalid",
                    "parameter is invalid"));
            return;
        }

        // request with JSON parameters
        NXPMailsRequest requestRPC = new NXPMailsRequest(serviceID, npsn, npToken, mailboxType, characterId, pageSize, decodedLastKeysJson, mailVisibility);

        NXToyRequestPostman.getInstance().postRequest(requestRPC, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                handleMailsResponse(queryInfo, result, listener);
            }
        });
    }


    /*
     * server error codes 1, 4 and 8 are shifted into the mailbox error code range
     * */
    private int convertServerErrorCode(int serverErrorCode) {
        int stateCode = serverErrorCode;
        // Only these three codes change. For example, 4 becomes MAILBOX_SERVER_NOT_AVAILABLE plus
        // 4, while 0 and every other code are returned unchanged.
        if (stateCode == 1 || stateCode == 4 || stateCode == 8) {
            stateCode = NXToyErrorCode.MAILBOX_SERVER_NOT_AVAILABLE.getCode() + serverErrorCode;
        }

        return stateCode;
    }

    private void handleMailsResponse(final MailboxQueryInfo queryInfo, final NXToyResult result, NXPMailboxListener listener) {
        // Assumes the postman delivers a MailboxMailsResponseResult; the cast throws for any other
        // result type.
        MailboxMailsResponseResult responseResult = ((MailboxMailsResponseResult) result);
        // Converts in place on the same object as result, so both the success check below and the
        // error result see the shifted code.
        responseResult.errorCode = convertServerErrorCode(responseResult.errorCode);

        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
            MailboxResultDispatchUtil.dispatchResult(listener,
                    new NXToyMailboxResult(responseResult.errorCode,
                            responseResult.errorText,
                            responseResult.errorDetail));
            return;
        }

        List<NXToyMail> mailSet = new ArrayList<NXToyMail>();
        for (JSONObject rawToyMailJson : responseResult.mails) {
            NXToyMail mail = new NXToyMail(rawToyMailJson);
            mailSet.add(mail);
        }
        JSONObject lastKeysJSONObj = responseResult.lastKeys;
        String lastKeysStr = "";
        // A null or empty lastKeys object leaves the token empty and stores nothing, which
        // queryNextMailbox later reports as no more mail.
        if (lastKeysJSONObj != null && lastKeysJSONObj.length() > 0) {
            lastKeysStr = NXStringUtil.base64EncodeStr(lastKeysJSONObj.toString(), Base64.NO_WRAP);

            // Records the token on this query info and stores the info under its type's ordinal.
            // This is how queryNextMailbox later recovers type, page size and sort from a token
            // alone.
            queryInfo.addLastKeys(lastKeysStr);
            queryInfoArray.put(queryInfo.mailboxType.ordinal(), queryInfo);
        }

        NXToyMailboxResult queryResult = new NXToyMailboxResult();
        queryResult.result.mails = mailSet;
        queryResult.result.lastKeys = lastKeysStr;
        MailboxResultDispatchUtil.dispatchResult(listener, queryResult);
    }

    /**
     * Scans every stored query info in key order and returns the first whose recorded tokens
     * include lastKeys, or null when none does.
     */
    private MailboxQueryInfo findMailboxQueryInfoFromLastKeys(final String lastKeys) {
        final int count = queryInfoArray.size();
        MailboxQueryInfo queryInfo;
        for (int i = 0; i < count; i++) {
            int key = queryInfoArray.keyAt(i);
            queryInfo = queryInfoArray.get(key);
            if (queryInfo != null && queryInfo.containsLastKeys(lastKeys) == true) {
                return queryInfo;
            }
        }

        return null;
    }

    /**
     * Requests mailbox settings and builds a result holding the icon URL plus one entry per
     * enabled mailbox kind. Kinds whose use flag is false stay unset in the result.
     */
    public void getMailboxSettingInfo(String npToken, final NXPMailboxSettingListener listener) {
        NXPMailboxSettingRequest request = new NXPMailboxSettingRequest(npToken);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                MailboxSettingResponseResult responseResult = ((MailboxSettingResponseResult) result);
                responseResult.errorCode = convertServerErrorCode(responseResult.errorCode);

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyMailboxSettingResult settingResult = new NXToyMailboxSettingResult(responseResult.errorCode,
                            responseResult.errorText,
                            responseResult.errorDetail);
                    MailboxResultDispatchUtil.dispatchResult(listener, settingResult);
                    return;
                }

                NXToyMailboxSettingResult queryResult = new NXToyMailboxSettingResult();
                queryResult.result.iconUrl = responseResult.iconUrl;

                final JSONObject mailboxName = responseResult.mailboxName;


                if ( responseResult.useAccountMail ) {
                    // optString yields an empty string when no name is given for this type.
                    String accountMailboxName = mailboxName.optString(NXPMailboxType.ACCOUNT.name());
                    queryResult.result.account = new NXToyMailboxAccountSettingInfo(accountMailboxName);
                }

                if ( responseResult.useCharacterMail ) {
                    String characterMailboxName = mailboxName.optString(NXPMailboxType.CHARACTER.name());
                    queryResult.result.character =  new NXToyMailboxCharacterSettingInfo(characterMailboxName);
                }

                // note setting info is set only when note mail is used
                if ( responseResult.useNoteMail ) {
                    String noteMailboxName = mailboxName.optString(NXPMailboxType.NOTE.name());
                    // The note mailbox is tagged as account-level when useAccountNoteMail is true,
                    // and as character-level otherwise.
                    if ( responseResult.useAccountNoteMail ) {
                        queryResult.result.note = new NXToyMailboxNoteSettingInfo(noteMailboxName, NXPNoteMailboxType.ACCOUNT);
                    } else {
                        queryResult.result.note = new NXToyMailboxNoteSettingInfo(noteMailboxName, NXPNoteMailboxType.CHARACTER);
                    }
                }

                MailboxResultDispatchUtil.dispatchResult(listener, queryResult);
            }
        });
    }
}
