/*
 * Plain data holder for one community banner, with public fields filled directly and a nested enum
 * that parses link-type strings.
 */
package kr.co.callalin.npaccount.board.result.model;

import com.callalin.core.util.NXStringUtil;

public class NXToyCommunityBanner {

    public long bannerId;
    public String title;
    public String startDate;
    public String endDate;
    public String exposureType;
    public String linkType;
    public String linkValue;
    public String horizontalImageUrl;
    public String verticalImageUrl;

    public enum NXToyCommunityBannerLinkType {
        WEB_LINK,
        THREAD,
        BOARD,
        META,
        NONE;

        /**
         * Matches the exact, case-sensitive constant name and returns null, instead of throwing
         * like valueOf, for input NXStringUtil.isNull rejects or an unknown name; "WEB_LINK"
         * yields WEB_LINK but "web_link" yields null.
         */
        public static NXToyCommunityBannerLinkType valueOrNullOf(String typeString) {

            if (NXStringUtil.isNull(typeString)) return null;

            for (NXToyCommunityBannerLinkType bannerLinkType : NXToyCommunityBannerLinkType.values()) {
                if (typeString.equals(bannerLinkType.name())) {
                    return bannerLinkType;
                }
            }

            return null;
        }
    }
}
