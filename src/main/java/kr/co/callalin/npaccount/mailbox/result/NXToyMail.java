/*
 * Builds one mail from a JSON object using org.json opt getters, so absent keys give defaults
 * instead of exceptions: empty strings, zero timestamps and an empty item list. user, sender and
 * items are never null after construction.
 */
package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.mailbox.NXPMailboxType;

import org.json.JSONArray;
import org.json.JSONObject;

public class NXToyMail {

    public final String mailId;
    public final NXPMailboxType mailboxType;
    public final NXToyMailUser user;
    public final NXToyMailSender sender;
    public final String title;
    public final String body;
    public final List<NXToyMailItem> items;
    public final String meta;
    public final long sendDateMs;
    public final long expireDateMs;

    public NXToyMail(JSONObject json) {
        mailId = json.optString("mailId");
        // For a missing key, optString yields "", and whatever valueOrNullOf returns for that
        // string is stored as given.
        mailboxType = NXPMailboxType.valueOrNullOf(json.optString("mailboxType"));

        JSONObject optUser = json.optJSONObject("user");
        // An empty object {} is treated like a missing one and gives a user whose npsn and
        // characterId are both empty.
        if (optUser != null && optUser.length() > 0) {
            user = new NXToyMailUser(optUser);
        } else {
            user = new NXToyMailUser();
        }

        JSONObject optSender = json.optJSONObject("sender");
        if (optSender != null && optSender.length() > 0) {
            sender = new NXToyMailSender(optSender);
        } else {
            sender = new NXToyMailSender();
        }

        title = json.optString("title");
        body = json.optString("body");

        JSONArray optItems = json.optJSONArray("items");
        List<NXToyMailItem> itemList = new ArrayList<>();
        // Entries that are not JSON objects are skipped, so [{"code":"a"}, 5] yields one item.
        if(optItems != null) {
            for (int i = 0; i < optItems.length(); i++) {
                JSONObject optItem = optItems.optJSONObject(i);
                if (optItem != null) {
                    itemList.add(new NXToyMailItem(optItem));
                }
            }
        }
        items = itemList;

        meta = json.optString("meta");
        // Missing or non-numeric dates read as 0 through optLong.
        sendDateMs = json.optLong("sendDateMs");
        expireDateMs = json.optLong("expireDateMs");
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
