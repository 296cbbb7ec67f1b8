package com.kakaogame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kakao game SDK's KGKakaoInvitation (com.kakaogame.* is not served): the player's invitable
 * KakaoTalk friends, a page at a time, and the invitations sent to them, which are kept (getSentInvitations).
 */
public class KGKakaoInvitation {

    /** An invitation sent: to whom, with which template and arguments. */
    public static class Invitation {
        public final String memberKey;
        public final String templateId;
        public final Map<String, String> args;

        Invitation(String memberKey, String templateId, Map<String, String> args) {
            this.memberKey = memberKey;
            this.templateId = templateId;
            this.args = args;
        }
    }

    private static final List<Invitation> sent = Collections.synchronizedList(new ArrayList<Invitation>());

    public static List<Invitation> getSentInvitations() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    public static void loadInvitableFriendProfiles(int invitationEventId, int offset, int limit, KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse> callback) {
        if (!KGSession.isLoggedIn()) {
            callback.onResult(KGResult.<KGKakaoProfile.KGKakaoFriendsResponse>error(KGResult.NOT_LOGGED_IN, "not logged in"));
            return;
        }
        List<KGKakaoProfile> all = new ArrayList<>(KGSession.invitableFriends);
        List<KGKakaoProfile> page = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
        callback.onResult(KGResult.success(new KGKakaoProfile.KGKakaoFriendsResponse(new ArrayList<>(page), all.size())));
    }

    public static void sendInviteMessage(int invitationEventId, KGKakaoProfile profile, String templateId, Map<String, String> args, KGResultCallback<Void> callback) {
        if (!KGSession.isLoggedIn()) {
            callback.onResult(KGResult.<Void>error(KGResult.NOT_LOGGED_IN, "not logged in"));
            return;
        }
        sent.add(new Invitation(profile.getMemberKey(), templateId, args));
        callback.onResult(KGResult.<Void>success(null));
    }
}
