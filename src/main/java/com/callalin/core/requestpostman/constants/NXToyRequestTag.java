package com.callalin.core.requestpostman.constants;

/**
 * The job a result answers: results carry it as requestTag, and the engine bridges hand it to the game.
 */
public enum NXToyRequestTag {
    Login(100),
    Logout(101),
    ResolveAlreadyLoginedUser(103),
    RecoverUser(104),
    UnregisterService(105),
    EnterToy(106),
    GetUserInfo(107),
    ChangeAccount(108),
    GetNexonSN(109),
    AgreeTerms(110),
    SaveTermsOfAgree(111),
    ShowAccountMenu(112),
    BannerClick(113),
    BannerClosed(114),
    EndingBannerClick(115),
    EndingBannerClosed(116),
    EndingBannerExit(117),
    GetBannerList(118),
    ShowToday(119),
    ShowOfferwall(120),
    ShowNotice(121),
    ShowCommunity(122),
    InAppWebView(123),
    CloseWeb(124),
    WebShop(125),
    SchemeAction(126),
    PlateButtonClick(127),
    PlateClosed(128),
    BillingRequestProduct(129),
    BillingPayment(130),
    BillingRestore(131),
    BillingFinish(132),
    QueryMailbox(133),
    GetMailboxSettingInfo(134),
    GetPushPolicy(135),
    SetPushPolicy(136),
    ShowPushMenu(137),
    ShowPushNSMSSetting(138),
    RecvRemoteNotification(139),
    GetPolicy(140),
    GetPolicyList(141),
    ValidatePolicy(142),
    GetPhoneNumberPolicy(143),
    PutPhoneNumberPolicy(144),
    DeletePhoneNumberPolicy(145),
    PutFundsSettlementPolicy(146),
    DataRestore(147),
    RequestPermissions(148),
    GetAdId(149),
    GetSnsConnectionStatus(150),
    GetTokenList(151),
    GetFriends(152),
    FetchDeferredAppLink(153),
    Share(154),
    ShareImageFacebook(155),
    ConnectSNS(156),
    DisconnectSNS(157),
    GetSNSUserInfo(158),
    ConnectGamePlatform(159),
    DisconnectGamePlatform(160),
    LogoutGamePlatform(161),
    GameServiceScreen(162),
    GetPlayerStats(163),
    LoadAchievementData(164),
    LoadCurrentPlayerScore(165),
    UnlockAchievementImmediate(166),
    IncrementAchievementImmediate(167),
    SetStepsAchievementImmediate(168),
    SubmitScoreImmediate(169),
    ScreenCapture(170),
    ConnectKakao(171),
    DisconnectKakao(172),
    GetKakaoConnectionStatus(173),
    GetKakaoFriends(174),
    GetKakaoInvitableFriends(175),
    GetKakaoUserInfo(176),
    ShowKakaoMessageSettings(177),
    SendKakaoInviteMessage(178),
    CreateKakaoGuildChat(179),
    JoinKakaoGuildChat(180),
    LeaveKakaoGuildChat(181),
    DeleteKakaoGuildChat(182),
    RemoveKakaoGuildChatUser(183),
    UpdateKakaoGuildChatProfile(184),
    SendKakaoGuildChatFeedMessage(185),
    SendKakaoGuildChatTemplateMessage(186),
    NotifyTwitchPrimeReward(187),
    RegisterPush(188),
    UnregisterPush(189),
    GetPromotion(190),
    ShowPromotion(191),
    DataBackup(192),
    SecondPassword(193);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The tags of the SNS jobs are the job's tag plus the SNS (login) type, so the game can tell the SNS apart.
     */
    public static int getSnsConnectCodeFromSnsType(int snsType) {
        return ConnectSNS.getValue() * 1000 + snsType;
    }

    public static int getSNSDisconnectCodeFromSnsType(int snsType) {
        return DisconnectSNS.getValue() * 1000 + snsType;
    }

    public static int getSnsUserInfoCodeFromSnsType(int snsType) {
        return GetSNSUserInfo.getValue() * 1000 + snsType;
    }
}
