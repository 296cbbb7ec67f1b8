package kr.co.callalin.npaccount.board.result.model;

/**
 * The writer of a community thread.
 */
public class NXToyCommunityUser {
    public long userId;
    public String nickname;
    public String profileImageUrl;
}
