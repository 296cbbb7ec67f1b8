package com.callalin.core.requestpostman.constants;

/**
 * Login types. The values are the ones the game sees (NPAccount.LoginType* use the same table).
 */
public enum NXToyLoginType {
    LoginTypeNotLogined(-1),
    LoginTypeDefault(1),
    LoginTypeGuest(9999),
    LoginTypeNXCom(10),
    LoginTypeEmail(11),
    LoginTypeNXArena(12),
    LoginTypeNXNet(13),
    LoginTypeNXJapan(14),
    LoginTypeFaceBook(101),
    LoginTypeTwitter(102),
    LoginTypeGoogle(103),
    LoginTypeGameCenter(104),
    LoginTypeNaver(105),
    LoginTypeNaverChannel(106),
    LoginTypeVKontakte(107),
    LoginTypeApple(108),
    LoginTypeKakao(109),
    LoginTypeAmazon(110);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int value) {
        for (NXToyLoginType loginType : values()) {
            if (loginType.value == value) {
                return loginType;
            }
        }
        return LoginTypeNotLogined;
    }

    public static boolean isValidLoginType(int value) {
        NXToyLoginType loginType = convertIntLoginTypeToEnumLoginType(value);
        return loginType != LoginTypeNotLogined && loginType != LoginTypeDefault;
    }
}
