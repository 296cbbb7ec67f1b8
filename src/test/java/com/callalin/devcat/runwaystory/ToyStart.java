package com.callalin.devcat.runwaystory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.standin.StandInConfig;
import com.callalin.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;
import kr.co.callalin.npaccount.mailbox.NXPMailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The start (README): the stand-in server starts on a free loopback port, the game's part sets the application
 * config that points the SDK at it, and Robolectric launches ToyActivity with the manifest's Application, as
 * Android would. Then the game logs in as a guest, asks for a product and pays for it (unpaid: canceled), sets up push, pages its mailbox and hears of a new mail, lists the banners and a promotion and opens the notice, agrees to the terms, backs up, opens a plate, registers the user's birth month on the funds settlement screen, reads its SNS links, logs a Facebook event, unlocks a Play Games achievement and submits a score, lists its Twitch Prime offers, logs in with Naver, shows its account, connects Facebook (its profile, friends, deferred app link, a permission and a share) and withdraws, and logs out, as the Unity bridge calls them. What the SDK logs
 * and what the server serves is printed. Run it with: mvn -B -ntp test -Dtest=ToyStart
 */
@RunWith(RobolectricTestRunner.class)
public class ToyStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer server = StandInServer.start();
        server.analytics.environment.put("m-log-period", "1s"); // the analytics service has its logs sent every second
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new StandInConfig(server.getUrl()));
        // every device has an ANDROID_ID; the SDK's part of the Application starts again with the config, as at the
        // next launch (the config is kept): analytics takes its service and host from it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f6a2c1b9d8e7f60");
        // a normal permission, granted at install (Facebook's web login checks it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // the device has no Google Play services: their advertising id service can't be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        NXPApplicationManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        ToyActivity activity = Robolectric.buildActivity(ToyActivity.class).setup().get();
        NPAccount account = NPAccount.getInstance(activity);
        System.out.println("ToyActivity started.");

        System.out.println("login(guest): " + call(listener -> account.login(activity, NPAccount.LoginTypeGuest, listener)));
        System.out.println("enterToy: " + call(listener -> account.enterToy(activity, listener)));
        server.store.play.addProduct("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"1,200 KRW\",\"price_amount_micros\":1200000000,\"price_currency_code\":\"KRW\",\"title\":\"100 gems\"}");
        System.out.println("billingRequestProducts: " + call(listener -> account.billingRequestProducts(java.util.Collections.singletonList("gem_100"), listener)));
        NXPPaymentInfo payment = NXJsonUtil.fromObject("{\"productId\":\"gem_100\"}", NXPPaymentInfo.class);
        System.out.println("billingPayment (unpaid): " + call(listener -> account.billingPayment(payment, activity, listener)));
        System.out.println("sendFunnel: " + account.sendFunnel("Tutorial", "{\"step\":1}"));
        System.out.println("sendNXLog: " + account.sendNXLog("Shop", "{\"item\":\"hat\"}"));
        System.out.println("sendStageLog: " + account.sendStageLog(7, "opened the shop"));
        System.out.println("sendErrorLog: " + account.sendErrorLog(404, "item not found"));
        System.out.println("addCrashlyticsLog: " + account.addCrashlyticsLog("entered the shop"));
        for (int i = 0; i < 1000 && server.analytics.logs.stream().noneMatch(log -> "Shop".equals(log.get("type"))); i++) {
            Thread.sleep(10);
        }
        for (java.util.Map<String, Object> log : server.analytics.logs) {
            System.out.println("analytics log received: " + log.get("type") + " " + log.get(log.get("type")) + " npsn=" + log.get("npsn"));
        }
        // push: this host has no usable Google Play services, so no push token; the policies and local pushes work
        AtomicReference<Integer> gcmResult = new AtomicReference<>();
        account.gcmInit(activity, gcmResult::set, false, "runwaystory-sender");
        System.out.println("gcmInit: " + gcmResult.get());
        System.out.println("setPushAgreement(1): " + call(listener -> account.setPushAgreement(1, listener)));
        System.out.println("getPushPolicy: " + call(account::getPushPolicy));
        account.dispatchLocalPush(activity, NXJsonUtil.fromObject("{\"notificationID\":1,\"pushType\":2,\"title\":\"Energy\",\"message\":\"Your energy is full\"}",
                kr.co.callalin.mdev.android.push.local.NPNotificationData.class));
        // Android runs the service the SDK started for it (the advertising id lookup, started at launch, came first)
        android.content.Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        while (!kr.co.callalin.npaccount.push.service.ToyLocalPushService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(kr.co.callalin.npaccount.push.service.ToyLocalPushService.class, started).create().startCommand(0, 1);
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(activity.getSystemService(android.app.AlarmManager.class));
        for (int i = 0; i < 2000 && alarms.peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        System.out.println("dispatchLocalPush: an alarm scheduled in " + Math.round((alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 1000.0)
                + " s for " + shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getShortClassName());
        System.out.println("session socket of the device linked to npsn: " + server.push.sessions.values().stream().map(session -> session.linkedNpsn).collect(java.util.stream.Collectors.toList()));
        mailbox(server, account);
        boards(server, account, activity);
        accountScreens(server, account, activity);
        social(server, account, activity);
        member(server, account, activity);
        System.out.println("logout: " + call(account::logout));
        System.out.println("getServiceInfo: " + call(account::getServiceInfo));
        System.out.println("getPublicIP: " + call(account::getPublicIP));
        System.out.println("getUUID: " + account.getUUID() + ", getLocaleLetterCode: " + account.getLocaleLetterCode()
                + ", getCountryLetterCode: " + account.getCountryLetterCode() + ", getOptions: " + account.getOptions());
        server.stop();
    }

    /** A game server sends mails; the game pages them, reads the setting and hears of a new mail by the polling. */
    private static void mailbox(StandInServer server, NPAccount account) throws InterruptedException {
        long npsn = NXToySessionManager.getInstance().getSession().getNpsn();
        for (int i = 1; i <= 3; i++) {
            server.mailbox.sendMail(npsn, "", "ACCOUNT", "mail " + i, i * 24 * 60 * 60 * 1000L);
        }
        AtomicReference<NXPMailboxEventSet> newMail = new AtomicReference<>();
        NXPMailboxInitialInfo info = NXJsonUtil.fromObject("{\"characterId\":\"hero\"}", NXPMailboxInitialInfo.class);
        info.setMailboxEventObserver(newMail::set);
        account.initializeMailbox(info);
        NXPMailboxQueryInfo query = NXJsonUtil.fromObject("{\"mailboxType\":\"0\",\"sortType\":\"0\",\"pageSize\":2}", NXPMailboxQueryInfo.class);
        NXToyMailboxResult page = (NXToyMailboxResult) call(listener -> account.queryMailbox(query, listener::onResult));
        System.out.println("queryMailbox: " + page);
        System.out.println("queryNextMailbox: " + call(listener -> account.queryNextMailbox(page.result.lastKeys, listener::onResult)));
        System.out.println("getMailboxSettingInfo: " + call(listener -> account.getMailboxSettingInfo(listener::onResult)));
        server.mailbox.sendMail(npsn, "hero", "CHARACTER", "a sword", 7 * 24 * 60 * 60 * 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the first newMessage poll
        for (int i = 0; i < 2000 && newMail.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        System.out.println("OnNewMail: " + newMail.get());
    }

    /** The service's console stores a banner and a promotion; the game lists and shows them and opens the notice. */
    private static void boards(StandInServer server, NPAccount account, ToyActivity activity) throws InterruptedException {
        server.boards.addBanner(1, 11, "Spring sale", 3, "", "reward-11", "Go");
        server.boards.putPromotion("lobby", "promo-1", server.boards.imageUrl("promo-1"), "");
        System.out.println("getBanners(1): " + call(listener -> account.getBanners(1, listener)));
        System.out.println("getPromotion(lobby): " + call(listener -> account.getPromotion(activity, "lobby", listener)));
        account.showNotice(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment notice = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("NPNoticeDialog");
        android.webkit.WebView page = kr.co.callalin.npaccount.StandInBrowser.webViewOf(notice.getDialog());
        System.out.println("showNotice: the notice board loads " + shadowOf(page).getLastLoadedUrl());
        notice.dismiss();
    }

    /** The account's own screens: the user agrees to the terms, backs up, opens the console's plate and closes it. */
    private static void accountScreens(StandInServer server, NPAccount account, ToyActivity activity) throws InterruptedException {
        System.out.println("showTermsOfAgree (agree to all): " + call(listener -> {
            account.showTermsOfAgree(activity, listener);
            tapWhenShown(activity, kr.co.callalin.toy.android.ui.auth.NXPTermsDialog.TAG, com.callalin.npaccount.R.id.npterms_agree_all);
        }));
        System.out.println("showDataBackup (closed): " + call(listener -> {
            account.showDataBackup(activity, listener);
            tapWhenShown(activity, kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog.TAG, com.callalin.npaccount.R.id.closeBtn);
        }));
        server.account.putPlate(7, "{\"title\":\"Menu\",\"group\":7,\"items\":[{\"code\":\"notice\",\"title\":\"Notice\"},{\"code\":\"terms\",\"title\":\"Terms\"}]}");
        System.out.println("showPlate(7) (closed): " + call(listener -> {
            account.showPlate(activity, 7, new java.util.HashMap<String, Object>(), listener::onResult);
            tapWhenShown(activity, kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog.TAG, com.callalin.npaccount.R.id.closeBtn);
        }));
        System.out.println("showSettlementFund (birth month 199005 typed and confirmed): " + call(listener -> {
            account.showSettlementFund(activity, "gem_100", "1,200 KRW", listener);
            confirmSettlementFundWhenShown("199005");
        }));
    }

    /** The game reads its SNS links, logs a Facebook event, uses Play Games (the player signed in on the device) and lists its Twitch Prime offers. */
    private static void social(StandInServer server, NPAccount account, ToyActivity activity) throws InterruptedException {
        System.out.println("getSnsConnectionStatus: " + call(listener -> account.getSnsConnectionStatus(activity, listener)));
        account.fbLogEvent("fb_mobile_tutorial_completion");
        com.google.android.gms.games.StandInPlayGames.defineAchievement("achievement-first-run", "First run", 0);
        com.google.android.gms.games.StandInPlayGames.signIn("g-player-start", "Runner");
        System.out.println("connectGamePlatform: " + call(listener -> account.connectGamePlatform(activity, listener)));
        System.out.println("unlockAchievementImmediate: " + call(listener -> account.unlockAchievementImmediate(activity, "achievement-first-run", listener)));
        System.out.println("loadAchievementData: " + call(listener -> account.loadAchievementData(activity, true, listener)));
        System.out.println("submitScoreImmediate: " + call(listener -> account.submitScoreImmediate(activity, "leaderboard-distance", 4200L, listener)));
        System.out.println("loadCurrentPlayerLeaderboardScore: " + call(listener -> account.loadCurrentPlayerLeaderboardScore(activity, "leaderboard-distance", 2, 0, listener)));
        server.social.addTwitchPrimeOffer(activity.getString(com.callalin.npaccount.R.string.amazon_game_id), "offer-1", "Prime outfit");
        System.out.println("getTwitchPrimeOffers: " + call(listener -> account.getTwitchPrimeOffers(listener::onResult)));

        // the engines' bridges, as Unity and Unreal call them: the engines' native side prints what it gets ([engine])
        kr.co.callalin.npaccount.jnisupport.NPAccountJNISupport.getUserInfo(account, new kr.co.callalin.npaccount.jnisupport.NXPListenerJNISupport(1, 1));
        kr.co.callalin.npaccount.NPAForUnreal.login(activity, NPAccount.LoginTypeGuest);
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A member: Naver's account signs in, the account screen names it, the member uses Facebook, and withdraws. */
    private static void member(StandInServer server, NPAccount account, ToyActivity activity) throws InterruptedException {
        com.nhn.android.naverlogin.OAuthLogin.signInOnNaver("naver-start", "mina@naver.example");
        System.out.println("login(Naver): " + call(listener -> account.login(activity, com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeNaverChannel.getValue(), listener)));
        account.showMyAccount(activity, "My account");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment mine = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog.TAG);
        System.out.println("showMyAccount: " + ((android.widget.TextView) mine.getDialog().findViewById(com.callalin.npaccount.R.id.login_text)).getText());
        mine.dismiss();
        // Facebook: Bo, a friend of the member's Facebook account, played the game on this device before; the member
        // connects hers, reads its profile, friends and deferred app link, grants a permission and shares
        int facebook = com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeFaceBook.getValue();
        server.facebook.addFriend("ann@facebook.example", "bo@facebook.example");
        System.out.println("snsConnect(Facebook, Bo): " + call(listener -> {
            account.snsConnect(activity, facebook, listener);
            onFacebooksPage(server, activity, "/dialog/oauth", java.util.Map.of("email", "bo@facebook.example", "name", "Bo"), "login");
        }));
        System.out.println("snsDisconnect(Facebook): " + call(listener -> account.snsDisconnect(activity, facebook, listener)));
        System.out.println("snsConnect(Facebook, Ann): " + call(listener -> {
            account.snsConnect(activity, facebook, listener);
            onFacebooksPage(server, activity, "/dialog/oauth", java.util.Map.of("email", "ann@facebook.example", "name", "Ann Lee"), "login");
        }));
        System.out.println("getSnsUserInfo(Facebook): " + call(listener -> account.getSnsUserInfo(facebook, activity, listener)));
        System.out.println("fbGetFriends: " + call(listener -> account.fbGetFriends(0, listener)));
        server.facebook.setDeferredAppLink(activity.getString(com.callalin.npaccount.R.string.facebook_app_id), "runwaystory://event/summer");
        System.out.println("fbFetchDeferredAppLink: " + call(listener -> account.fbFetchDeferredAppLink(activity, listener)));
        System.out.println("fbAddPermission(user_friends): " + call(listener -> {
            account.fbAddPermission(activity, java.util.Collections.singletonList("user_friends"), 2, listener);
            onFacebooksPage(server, activity, "/dialog/oauth", java.util.Map.of("email", "ann@facebook.example"), "login");
        }));
        System.out.println("fbShare: " + call(listener -> {
            account.fbShare(activity, "Runway Story", "Come play", "https://runwaystory.invalid/invite", null, listener);
            onFacebooksPage(server, activity, "/dialog/feed", java.util.Map.of(), "post");
        }));
        System.out.println("unregisterService: " + call(account::unregisterService) + ", npsn of the logs: " + account.getCommonField("npsn"));
    }

    /** A user's tap on a view of the screen shown under the tag, once the screen is up (its server answer in). */
    private static void tapWhenShown(ToyActivity activity, String tag, int viewId) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.DialogFragment screen = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            android.view.View view = screen == null || screen.getDialog() == null ? null : screen.getDialog().findViewById(viewId);
            if (view != null && view.isShown() && !(tag.equals(kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog.TAG)
                    && ((android.widget.TextView) screen.getDialog().findViewById(com.callalin.npaccount.R.id.mgToken)).length() == 0)) {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                view.performClick();
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The user acts on Facebook's page (login, feed) that the SDK's activity shows. */
    private static void onFacebooksPage(StandInServer server, ToyActivity activity, String dialog, java.util.Map<String, String> fields, String button) {
        try {
            kr.co.callalin.npaccount.StandInBrowser.onFacebooksPage(server.getUrl(), activity, dialog, fields, button);
        } catch (java.io.IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user types the birth month on the funds settlement screen, once it is up, and confirms. */
    private static void confirmSettlementFundWhenShown(String birthMonth) {
        for (int i = 0; i < 2000 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        android.app.AlertDialog screen = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("the funds settlement screen shows " + ((android.widget.TextView) screen.findViewById(android.R.id.message)).getText());
        ((android.widget.EditText) ((android.view.ViewGroup) screen.findViewById(android.R.id.custom)).getChildAt(0)).setText(birthMonth);
        screen.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static NXToyResult call(java.util.function.Consumer<NPListener> job) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        job.accept(result::set);
        for (int i = 0; i < 2000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get();
    }
}
