package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyShareType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.npaccount.R;
import com.callalin.mpub.ads.NXAdsTest;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.StandInPlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.kakaogame.KGKakaoInvitation;
import com.kakaogame.KGSession;
import com.kakaogame.KGSessionForCustomUI;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXAuthConnectionStatusListResult;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;
import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.model.NXAuthConnectionStatus;
import kr.co.callalin.npaccount.sns.NXPKakaoOptions;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;

/**
 * The social jobs through NPAccount, as the Unity bridge calls them, with a logged-in user: SNS connections and
 * friends, sharing, Facebook events, Kakao connection, friends, invitations and guild chat, Play Games, Twitch Prime.
 */
public class SocialTest extends SdkTestBase {

    private static final int FACEBOOK = NXToyLoginType.LoginTypeFaceBook.getValue();
    private static final int TWITTER = NXToyLoginType.LoginTypeTwitter.getValue();
    private static final int KAKAO = NXToyLoginType.LoginTypeKakao.getValue();

    @Before
    public void signedOutOfProviders() {
        // a normal permission, granted at install (Facebook's web login checks it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        LoginManager.getInstance().logOut();
        KGSessionForCustomUI.logout(activity, r -> { });
        AuthorizationManager.signOut(activity);
    }

    private long login(String kakaoLoginId) throws InterruptedException {
        Result result = new Result();
        account.loginForKakao(activity, kakaoLoginId, "token", result);
        return ((NXToyLoginResult) result.await()).result.npSN;
    }

    @Test
    public void snsConnectShowsInTheStatusAndDisconnectRemovesIt() throws Exception {
        login("social-1");
        Result connect = new Result();
        account.snsConnect(activity, FACEBOOK, connect);
        StandInBrowser.onFacebooksPage(server.getUrl(), activity, "/dialog/oauth", Map.of("email", "ann@facebook.example"), "login");
        assertEquals(0, connect.await().errorCode);
        assertEquals(1, facebookStatus().isConnect);

        Result disconnect = new Result();
        account.snsDisconnect(activity, FACEBOOK, disconnect);
        assertEquals(0, disconnect.await().errorCode);
        assertEquals(0, facebookStatus().isConnect);
    }

    private NXAuthConnectionStatus facebookStatus() throws InterruptedException {
        Result status = new Result();
        account.getSnsConnectionStatus(activity, status);
        for (NXAuthConnectionStatus connection : ((NXAuthConnectionStatusListResult) status.await()).result.list) {
            if (connection.type == FACEBOOK) {
                return connection;
            }
        }
        throw new AssertionError("no facebook status");
    }

    @Test
    public void friendsComeBackFromTheProviderWithTheirNpsn() throws Exception {
        long friendNpsn = login("social-friend");
        server.social.link(TWITTER, String.valueOf(server.twitter.accountId("bo")), friendNpsn);
        login("social-2");
        server.twitter.follow("ann", "bo");
        server.twitter.follow("ann", "cy");
        Result connect = new Result();
        account.snsConnect(activity, TWITTER, connect);
        StandInBrowser.submit(server.getUrl(), StandInBrowser.awaitPage("/twitter/oauth/authenticate"), Map.of("screen_name", "ann"), "allow");
        assertEquals(0, connect.await().errorCode);

        Result result = new Result();
        account.getFriends(TWITTER, 0, "friends", result);
        NXToyFriendsResult friendsResult = (NXToyFriendsResult) result.await();
        assertEquals(0, friendsResult.errorCode);
        assertEquals(1, friendsResult.result.friends.size());
        assertEquals(String.valueOf(server.twitter.accountId("bo")), friendsResult.result.friends.get(0).memID);
        assertEquals("bo", friendsResult.result.friends.get(0).name);
        assertEquals(friendNpsn, friendsResult.result.friends.get(0).npsn);
    }

    /** Signs in to Facebook on its login page, for the job that opened it. */
    private NXToyResult onFacebook(Call job, String email, String name) throws Exception {
        Result result = new Result();
        job.run(result);
        StandInBrowser.onFacebooksPage(server.getUrl(), activity, "/dialog/oauth", Map.of("email", email, "name", name), "login");
        return result.await();
    }

    @Test
    public void facebookFriendsWhoPlayComeBackWithTheNpsnOfTheirUser() throws Exception {
        long bo = ((NXToyLoginResult) onFacebook(r -> account.login(activity, FACEBOOK, r), "bo@facebook.example", "Bo")).result.npSN;
        call(account::logout);
        login("social-fb-friends");
        assertEquals(0, onFacebook(r -> account.snsConnect(activity, FACEBOOK, r), "ann@facebook.example", "Ann").errorCode);
        server.facebook.addFriend("ann@facebook.example", "bo@facebook.example");
        server.facebook.addFriend("ann@facebook.example", "cy@facebook.example");

        NXToyFriendsResult friends = (NXToyFriendsResult) call(r -> account.getFriends(FACEBOOK, 0, "friends", r));
        assertEquals(0, friends.errorCode);
        assertEquals(1, friends.result.friends.size());
        assertEquals(String.valueOf(server.facebook.accountId("bo@facebook.example")), friends.result.friends.get(0).memID);
        assertEquals(bo, friends.result.friends.get(0).npsn);
    }

    @Test
    public void facebookProfileAnswersTheNameAndEmailAndARefusedTokenTheSdksError() throws Exception {
        login("social-fb-profile");
        onFacebook(r -> account.snsConnect(activity, FACEBOOK, r), "dee@facebook.example", "Dee Park");
        NXToyUserInfo profile = ((NXToyUserInfoResult) call(r -> account.getSnsUserInfo(FACEBOOK, activity, r))).result.npsnUserInfo;
        assertEquals("Dee Park", profile.name);
        assertEquals("dee@facebook.example", profile.email);
        assertEquals("Park", profile.lastName);

        server.facebook.revokeTokens();
        assertEquals(NXToyErrorCode.FACEBOOK_ME_FAILED.getCode(), call(r -> account.getSnsUserInfo(FACEBOOK, activity, r)).errorCode);
    }

    @Test
    public void facebookShareOnTheFeedDialogAnswersThePostId() throws Exception {
        login("social-fb-share");
        onFacebook(r -> account.snsConnect(activity, FACEBOOK, r), "eve@facebook.example", "Eve");
        Result shared = new Result();
        account.fbShare(activity, "Runway", "Come play", "https://game.invalid/share", null, shared);
        StandInBrowser.onFacebooksPage(server.getUrl(), activity, "/dialog/feed", Map.of(), "post");
        NXToyShareResult share = (NXToyShareResult) shared.await();
        assertEquals(0, share.errorCode);
        assertEquals("https://game.invalid/share", server.facebook.posts.get(share.errorText));
    }

    @Test
    public void connectingATypeTheRegistryHasNotGotIsUnsupported() throws Exception {
        login("social-3");
        Result result = new Result();
        account.snsConnect(activity, NXToyLoginType.LoginTypeVKontakte.getValue(), result);
        assertEquals(NXToyErrorCode.UNSUPPORTED.getCode(), result.await().errorCode);
    }

    private void shareBySms(Result result) {
        account.commonShare(activity, NXToyShareType.ALL.getType(), "Runway", "Come play", "https://game.invalid/share", result);
        NPShareDialog dialog = (NPShareDialog) shown("NPShareDialog");
        assertNotNull(dialog);
        GridView grid = dialog.getDialog().findViewById(R.id.share_type_Info);
        View sms = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View button = grid.getAdapter().getView(i, null, grid);
            if (Integer.valueOf(NXToyShareType.SMS.getType()).equals(button.getTag())) {
                sms = button;
            }
        }
        sms.performClick();
    }

    @Test
    public void shareOpensTheShareDialogAndItsTargetRuns() throws Exception {
        guestLogin();
        // a device without a messaging app (a tablet) answers that none is installed
        Result none = new Result();
        shareBySms(none);
        assertEquals(NXToyErrorCode.SHARE_NOT_INSTALLED.getCode(), none.await().errorCode);

        // the phone's messaging app takes the text
        ComponentName messages = new ComponentName("org.sms.client", "org.sms.client.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messages);
        IntentFilter texts = new IntentFilter(Intent.ACTION_SENDTO);
        texts.addDataScheme("smsto");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messages, texts);
        Result result = new Result();
        shareBySms(result);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertTrue(started.getStringExtra("sms_body").contains("Come play"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        NXToyShareResult share = (NXToyShareResult) result.await();
        assertEquals(0, share.errorCode);
        assertEquals(NXToyShareType.SMS.getType(), share.result.shareAppNo);

        // straight to e-mail: the phone's mail app takes the text
        ComponentName mail = new ComponentName("org.mail.client", "org.mail.client.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, sends);
        Result email = new Result();
        account.commonShare(activity, NXToyShareType.EMAIL.getType(), "Runway", "Come play", "https://game.invalid/share", email);
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Come play"));
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals(NXToyShareType.EMAIL.getType(), ((NXToyShareResult) email.await()).result.shareAppNo);
    }

    @Test
    public void aFacebookEventReachesTheSdk() throws Exception {
        guestLogin();
        // the Facebook SDK logs each app event it makes
        account.fbSetIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        account.fbLogEvent("fb_mobile_level_achieved", 3.0, "{\"level\":\"5\"}");
        List<JSONObject> events = NXAdsTest.facebookEvents();
        JSONObject event = events.get(events.size() - 1);
        assertEquals("fb_mobile_level_achieved", event.getString("_eventName"));
        assertEquals(3.0, event.getDouble("_valueToSum"), 0);
        assertEquals("5", event.getString("level"));
    }

    @Test
    public void kakaoConnectFriendsInviteAndGuildChat() throws Exception {
        long friendNpsn = login("social-kakao-friend");
        server.social.link(KAKAO, "kp-2", friendNpsn);
        long npsn = login("social-kakao");
        account.setLocale(NXLocale.LOCALE.KO_KR);
        NXPKakaoOptions options = new NXPKakaoOptions();
        options.getConnectPopupOptions().setEnabled(false);
        account.setKakaoOptions(options);

        KGSession.signInOnKakao("kp-1", "mk-1", "Ann");
        AtomicReference<NXPKakaoConnectionResult> connection = new AtomicReference<>();
        account.connectKakao(activity, connection::set);
        assertEquals(0, awaitValue(connection).errorCode);
        assertEquals(npsn, connection.get().result.npsn);
        assertEquals("kp-1", connection.get().result.playerId);

        KGSession.addFriend("kp-2", "mk-2", "Bo");
        KGSession.addFriend(null, "mk-3", "Cy");
        AtomicReference<NXPKakaoFriendsResult> friends = new AtomicReference<>();
        account.getKakaoFriends(friends::set);
        assertEquals(0, awaitValue(friends).errorCode);
        assertEquals(1, friends.get().result.friends.size());
        assertEquals(friendNpsn, friends.get().result.friends.get(0).npsn);

        AtomicReference<NXPKakaoFriendsResult> invitable = new AtomicReference<>();
        account.getKakaoInvitableFriends(0, 10, invitable::set);
        assertEquals("mk-3", awaitValue(invitable).result.friends.get(0).memberKey);
        Map<String, Object> args = new HashMap<>();
        args.put("level", 5.0);
        Result invite = new Result();
        account.sendKakaoInviteMessage(activity, "mk-3", "invite-template", args, invite);
        assertEquals(0, invite.await().errorCode);
        KGKakaoInvitation.Invitation sent = KGKakaoInvitation.getSentInvitations().get(KGKakaoInvitation.getSentInvitations().size() - 1);
        assertEquals("mk-3", sent.memberKey);
        assertEquals("5", sent.args.get("level"));

        AtomicReference<NXPCreateKakaoGuildChatResult> created = new AtomicReference<>();
        account.createKakaoGuildChat(activity, "guild-1", "Wings", "Ann", "world-1", null, "desc", null, created::set);
        clickPopup(R.string.npres_kakao_nickname_agreement_confirm);
        assertEquals(0, awaitValue(created).errorCode);
        assertNotNull(created.get().result.guildChatId);
        assertEquals(0, call(r -> account.joinKakaoGuildChat(activity, "guild-1", "Ann", "world-1", null, r)).errorCode);
        assertEquals(0, call(r -> account.sendKakaoGuildChatFeedMessage(activity, "guild-1", "hello", null, "world-1", r)).errorCode);
        assertEquals("hello", server.social.guildChats.get("world-1/guild-1").messages.get(0).get("message"));
        assertEquals(0, call(r -> account.leaveKakaoGuildChat(activity, "guild-1", "world-1", r)).errorCode);
        assertEquals(0, call(r -> account.deleteKakaoGuildChat(activity, "guild-1", "world-1", r)).errorCode);
        assertTrue(server.social.guildChats.isEmpty());

        assertEquals(NXToyErrorCode.KAKAO_SERVER_BAD_REQUEST.getCode(),
                call(r -> account.leaveKakaoGuildChat(activity, "no-such-guild", "world-1", r)).errorCode);
    }

    @Test
    public void kakaoCallsWithoutAKakaoLoginAnswerNotConnected() throws Exception {
        login("social-kakao-2");
        account.setLocale(NXLocale.LOCALE.KO_KR);
        AtomicReference<NXPKakaoFriendsResult> friends = new AtomicReference<>();
        account.getKakaoFriends(friends::set);
        assertEquals(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), awaitValue(friends).errorCode);
        assertEquals(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(),
                call(r -> account.joinKakaoGuildChat(activity, "guild-1", "Ann", null, null, r)).errorCode);
    }

    @Test
    public void playGamesAchievementUnlockedAndScoreSubmittedComeBack() throws Exception {
        guestLogin();
        StandInPlayGames.defineAchievement("achievement-first-run", "First run", 0);
        StandInPlayGames.signIn("g-player-social", "Ann");
        assertEquals(0, call(r -> account.connectGamePlatform(activity, r)).errorCode);

        assertEquals(0, call(r -> account.unlockAchievementImmediate(activity, "achievement-first-run", r)).errorCode);
        NXToyAchievementsResult achievements = (NXToyAchievementsResult) call(r -> account.loadAchievementData(activity, true, r));
        assertEquals(0, achievements.errorCode);
        int state = -1;
        for (int i = 0; i < achievements.result.achievements.size(); i++) {
            if ("achievement-first-run".equals(achievements.result.achievements.get(i).achievementID)) {
                state = achievements.result.achievements.get(i).state;
            }
        }
        assertEquals(Achievement.STATE_UNLOCKED, state);

        assertEquals(0, call(r -> account.submitScoreImmediate(activity, "leaderboard-distance", 4200L, r)).errorCode);
        NXToyLeaderboardScoreResult score = (NXToyLeaderboardScoreResult) call(r -> account.loadCurrentPlayerLeaderboardScore(activity, "leaderboard-distance", 2, 0, r));
        assertEquals(0, score.errorCode);
        assertEquals(4200L, score.result.score.rawScore);
        assertEquals("Ann", score.result.score.scoreHolderDisplayName);
    }

    @Test
    public void twitchPrimeOffersAndRewardNotifyReachTheirListeners() throws Exception {
        long npsn = login("social-twitch");
        server.social.addTwitchPrimeOffer("runwaystory", "offer-1", "Prime skin");
        AtomicReference<NXPToyTwitchPrimeOffersResult> offers = new AtomicReference<>();
        account.getTwitchPrimeOffers(offers::set);
        assertEquals(0, awaitValue(offers).errorCode);
        assertEquals("offer-1", offers.get().result.offers.get(0).get("offerId"));

        AuthorizationManager.signInOnAmazon("amzn-1", "Ann", "ann@mail.invalid");
        AtomicReference<NXPToyTwitchPrimeMembershipResult> membership = new AtomicReference<>();
        account.verifyTwitchPrimeMembership(activity, membership::set);
        assertEquals(0, awaitValue(membership).errorCode);
        assertEquals(false, membership.get().result.isPrimeMember);

        assertEquals(0, call(r -> account.notifyTwitchPrimeReward(activity, "offer-1", r)).errorCode);
        assertEquals(AuthorizationManager.getAuthorization(activity).getAccessToken(), server.bolt.users.get(npsn).data.get("twitchPrimeReward:offer-1"));
    }

    private interface Call {
        void run(Result result) throws Exception;
    }

    private NXToyResult call(Call call) throws Exception {
        Result result = new Result();
        call.run(result);
        return result.await();
    }

    private void clickPopup(int textId) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        StandInBrowser.findByText(popup.getWindow().getDecorView(), activity.getString(textId)).performClick();
    }
}
