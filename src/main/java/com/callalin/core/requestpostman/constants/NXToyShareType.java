package com.callalin.core.requestpostman.constants;

/**
 * Where a share goes: ALL opens the SDK's share dialog (NPShareDialog); the others are the apps (by package name)
 * or the SMS and e-mail screens a share is sent through (no package: the phone's apps that send text). The type
 * number is the game's shareAppNo.
 */
public enum NXToyShareType {
    ALL(0, ""),
    FACEBOOK(1, "com.facebook.katana"),
    TWITTER(2, "com.twitter.android"),
    LINE(3, "jp.naver.line.android"),
    BAND(4, "com.nhn.android.band"),
    SMS(5, null),
    EMAIL(6, null);

    private final int type;
    private final String packageName;

    NXToyShareType(int type, String packageName) {
        this.type = type;
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The share type of a shareAppNo; an unknown number is ALL (the share dialog). */
    public static NXToyShareType getShareTypeFromType(int type) {
        for (NXToyShareType shareType : values()) {
            if (shareType.type == type) {
                return shareType;
            }
        }
        return ALL;
    }
}
