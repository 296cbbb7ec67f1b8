package com.kakaogame;

import java.util.List;

/** Stand-in for the Kakao game SDK's KGKakaoProfile (com.kakaogame.* is not served): a Kakao user's profile. */
public class KGKakaoProfile extends KGIdpProfile {

    /** Stand-in for a page of invitable friends. */
    public static class KGKakaoFriendsResponse {
        private final List<KGKakaoProfile> friendList;
        private final int totalCount;

        KGKakaoFriendsResponse(List<KGKakaoProfile> friendList, int totalCount) {
            this.friendList = friendList;
            this.totalCount = totalCount;
        }

        public List<KGKakaoProfile> getFriendList() {
            return friendList;
        }

        public int getTotalCount() {
            return totalCount;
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
