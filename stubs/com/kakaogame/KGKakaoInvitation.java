package com.kakaogame;

import java.util.Map;

/** Stand-in for the Kakao game SDK's KGKakaoInvitation (com.kakaogame.* is not served): invitations are not served. */
public class KGKakaoInvitation {

    public static void loadInvitableFriendProfiles(int invitationEventId, int offset, int limit, KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse> callback) {
        callback.onResult(KGResult.<KGKakaoProfile.KGKakaoFriendsResponse>notServed("invitations"));
    }

    public static void sendInviteMessage(int invitationEventId, KGKakaoProfile profile, String templateId, Map<String, String> args, KGResultCallback<Void> callback) {
        callback.onResult(KGResult.<Void>notServed("invitations"));
    }
}
