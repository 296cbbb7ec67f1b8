/*
 * Plain data holder, built on NXClassInfo, that carries a signed-in user's profile, token and
 * identifiers, plus the remaining invite and group-message counts, as public fields.
 */
package kr.co.callalin.npaccount.sns.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPKakaoUserInfo extends NXClassInfo {
    public long npsn;
    public String accessToken;
    public String memberKey;
    public String profileImageUrl;
    public String nickname;
    public String thumbnailImageUrl;
    public String playerId;
    public boolean isAllowedMessage;
    public int remainingInviteCount;
    public int remainingGroupMessageCount;
}
