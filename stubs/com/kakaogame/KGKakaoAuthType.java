package com.kakaogame;

/** Stand-in for the Kakao game SDK's KGKakaoAuthType (com.kakaogame.* is not served). */
public enum KGKakaoAuthType {
    KakaoAllType
}
