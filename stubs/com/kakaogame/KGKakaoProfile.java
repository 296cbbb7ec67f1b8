package com.kakaogame;

import java.util.List;

/** Stand-in for the Kakao game SDK's KGKakaoProfile (com.kakaogame.* is not served): a Kakao user's profile. */
public class KGKakaoProfile extends KGIdpProfile {

    /** Stand-in for a page of invitable friends. */
    public static class KGKakaoFriendsResponse {
        private final List<KGKakaoProfile> friendList;

        KGKakaoFriendsResponse(List<KGKakaoProfile> friendList) {
            this.friendList = friendList;
        }

        public List<KGKakaoProfile> getFriendList() {
            return friendList;
        }

        public int getTotalCount() {
            return friendList.size();
        }
    }

    private final String memberKey;
    private final String nickname;

    KGKakaoProfile(String memberKey, String nickname) {
        this.memberKey = memberKey;
        this.nickname = nickname;
    }

    public String getMemberKey() {
        return memberKey;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return "";
    }

    public String getThumbnailImageUrl() {
        return "";
    }

    public boolean isAllowedMessage() {
        return false;
    }

    public int getRemainingInviteCount() {
        return 0;
    }

    public int getRemainingGroupMessageCount() {
        return 0;
    }
}
