/*
 * Plain data holder for a community home: an id, a home type string, and two places that each
 * group their own banner and thread lists.
 */
package kr.co.callalin.npaccount.board.result.model;

import com.callalin.core.util.NXStringUtil;

import java.util.List;

public class NXToyCommunityHome {

    public long communityId;
    public String communityHomeType;
    public NXToyCommunityHomePlace place1;
    public NXToyCommunityHomePlace place2;

    public static class NXToyCommunityHomePlace {
        public List<NXToyCommunityBanner> banners;
        public List<NXToyCommunityThread> threads;
    }

    public enum NXToyCommunityHomeType {

        TYPE1,
        TYPE2,
        TYPE3,
        TYPE4;

        /**
         * Same lookup as the banner link type, an exact name match that gives null for input
         * NXStringUtil.isNull rejects or for no match; "TYPE5" and "type1" both give null.
         */
        public static NXToyCommunityHomeType valueOrNullOf(String typeString) {

            if (NXStringUtil.isNull(typeString)) return null;

            for (NXToyCommunityHomeType homeType : NXToyCommunityHomeType.values()) {
                if (typeString.equals(homeType.name())) {
                    return homeType;
                }
            }

            return null;
        }
    }
}
