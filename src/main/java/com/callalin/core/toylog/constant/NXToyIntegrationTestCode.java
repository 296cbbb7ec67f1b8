package com.callalin.core.toylog.constant;

public enum NXToyIntegrationTestCode {
    ActivateGoogleSignIn,
    GetSNSFriendList,
    ShowBannerCallback,
    UseTPA
}
