package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * A promotion banner of a group: its image, its button, and where a click on each leads (landType, imgLandType).
 */
public class NXToyBanner extends NXClassInfo {
    public int sn;
    public String bannerName;
    public String imgURL;
    public String buttonText;

    public int landType;
    public String landURL;
    public String landInfo;
    public NXToyBannerCommunity community;

    public int imgLandType;
    public String imgLandURL;
    public String imgLandInfo;
    public NXToyBannerCommunity imgCommunity;

    public NXToyBanner() {
    }

    /** The community thread a banner leads to. */
    public static class NXToyBannerCommunity extends NXClassInfo {
        public long threadId;
    }

    /** Where a click on a banner leads; NONE (2) shows no button. */
    public enum NXToyBannerLandType {
        OPEN_URL(1),
        NONE(2),
        META(3),
        WEB_VIEW(4),
        NOTICE(5),
        COMMUNITY(6),
        SURVEY(7);

        private final int value;

        NXToyBannerLandType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static NXToyBannerLandType valueOf(int value) {
            for (NXToyBannerLandType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }
}
