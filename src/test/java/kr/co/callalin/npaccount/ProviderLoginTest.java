package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.games.StandInPlayGames;
import com.kakaogame.KGSession;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * Login by each provider's type, as the engine bridges call it (NPAccount.login(activity, type, listener)): the
 * provider's SDK (real or stand-in) or web page gives the account, the stand-in server's sign-in makes the session.
 */
public class ProviderLoginTest extends SdkTestBase {

    private static final int KAKAO = NXToyLoginType.LoginTypeKakao.getValue();
    private static final int NAVER = NXToyLoginType.LoginTypeNaverChannel.getValue();
    private static final int AMAZON = NXToyLoginType.LoginTypeAmazon.getValue();
    private static final int FACEBOOK = NXToyLoginType.LoginTypeFaceBook.getValue();
    private static final int TWITTER = NXToyLoginType.LoginTypeTwitter.getValue();
    private static final int APPLE = NXToyLoginType.LoginTypeApple.getValue();
    private static final int NEXON_JAPAN = NXToyLoginType.LoginTypeNXJapan.getValue();
    private static final int NXNET = NXToyLoginType.LoginTypeNXNet.getValue();

    @Before
    public void internetIsGranted() {
        // a normal permission, granted at install (Facebook's web login checks it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    private Result login(int loginType) {
        Result result = new Result();
        account.login(activity, loginType, result);
        return result;
    }

    /** The login ended in the session of the server's user of this membership, of this login type. */
    private void assertSessionOf(NXToyResult result, int loginType, Object memId) {
        assertEquals(result.errorText, 0, result.errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(server.bolt.findUser(loginType, String.valueOf(memId)).npsn, session.getNpsn());
        assertEquals(loginType, session.getType());
    }

    @Test
    public void tokenProvidersSignInWithTheAccountSignedInOnTheirSdk() throws InterruptedException {
        KGSession.signInOnKakao("kakao-player-7", "member-7", "Mina");
        assertSessionOf(login(KAKAO).await(), KAKAO, "kakao-player-7");

        OAuthLogin.signInOnNaver("naver-7", "mina@naver.example");
        assertSessionOf(login(NAVER).await(), NAVER, "naver-7");

        AuthorizationManager.signInOnAmazon("amzn1.account.7", "Mina", "mina@amazon.example");
        assertSessionOf(login(AMAZON).await(), AMAZON, "amzn1.account.7");

        StandInPlayGames.signIn("g-player-7", "Mina");
        int gameCenter = NXToyLoginType.LoginTypeGameCenter.getValue();
        assertSessionOf(login(gameCenter).await(), gameCenter, "g-player-7");
        assertEquals("g-player-7", NXToySessionManager.getInstance().getSession().getGcId());
    }

    @Test
    public void googleSignInSignsInWithTheAccountItsSignInScreenReturns() throws InterruptedException {
        Result result = login(NPAccount.LoginTypeGoogle);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // the account the user picked on Google's screen, as play services returns it (id, id token, e-mail, name...)
        GoogleSignInAccount picked = GoogleSignInAccount.zaa("108-mina", "id-token-of-108", "mina@gmail.example", "Mina", null, null, null,
                System.currentTimeMillis() / 1000 + 3600, "obfuscated-108", new HashSet<>());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", picked));
        assertSessionOf(result.await(), NPAccount.LoginTypeGoogle, "108-mina");
    }

    @Test
    public void aProvidersCancelReachesTheListenerAndAnUnsupportedTypeIsRefused() throws InterruptedException {
        long guest = guestLoginNpsn();

        // nobody signs in on Naver's screen
        assertEquals(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode(), login(NAVER).await().errorCode);
        // no provider serves VKontakte here
        assertEquals(NXToyErrorCode.UNSUPPORTED.getCode(), login(NXToyLoginType.LoginTypeVKontakte.getValue()).await().errorCode);

        assertEquals(guest, NXToySessionManager.getInstance().getSession().getNpsn());
    }

    private long guestLoginNpsn() throws InterruptedException {
        assertEquals(0, guestLogin().errorCode);
        return NXToySessionManager.getInstance().getSession().getNpsn();
    }

    @Test
    public void facebookSignsInWithTheAccountOfFacebooksLoginPageAndItsCancelIsTheCancelCode() throws Exception {
        Result result = login(FACEBOOK);
        StandInBrowser.onFacebooksPage(server.getUrl(), activity, "/dialog/oauth", Map.of("email", "mina@facebook.example"), "login");
        assertSessionOf(result.await(), FACEBOOK, server.facebook.accountId("mina@facebook.example"));

        Result canceled = login(FACEBOOK);
        StandInBrowser.onFacebooksPage(server.getUrl(), activity, "/dialog/oauth", Map.of(), "cancel");
        assertEquals(NXToyErrorCode.FACEBOOK_LOGIN_USER_CANCELED.getCode(), canceled.await().errorCode);
    }

    @Test
    public void twitterSignsInWithTheAccountOfTwittersSignInPage() throws Exception {
        Result result = login(TWITTER);
        StandInBrowser.submit(server.getUrl(), StandInBrowser.awaitPage("/twitter/oauth/authenticate"), Map.of("screen_name", "mina"), "allow");
        assertSessionOf(result.await(), TWITTER, server.twitter.accountId("mina"));
    }

    @Test
    public void webLoginPagesSignInWithTheirAccount() throws Exception {
        Result apple = login(APPLE);
        StandInBrowser.submit(server.getUrl(), StandInBrowser.awaitPage("/page/appleid/login/"), Map.of("email", "mina@icloud.example"), "login");
        assertSessionOf(apple.await(), APPLE, "000" + server.loginPages.accountId("apple", "mina@icloud.example") + ".apple");

        Result nexonJapan = login(NEXON_JAPAN);
        StandInBrowser.submit(server.getUrl(), StandInBrowser.awaitPage("/nexonjapan/login"), Map.of("email", "mina@jp.example"), "login");
        assertSessionOf(nexonJapan.await(), NEXON_JAPAN, server.loginPages.accountId("nexonjapan", "mina@jp.example"));

        Result nxNet = login(NXNET);
        StandInBrowser.submit(server.getUrl(), StandInBrowser.awaitPage("/auth/login"), Map.of("email", "mina@nxnet.example"), "login");
        assertSessionOf(nxNet.await(), NXNET, server.loginPages.accountId("nxnet", "mina@nxnet.example"));
    }

    @Test
    public void nexonSNOfTheNaverChannelMembershipIsTheOneItsNexonAccountHas() throws InterruptedException {
        guestLogin();
        OAuthLogin.signInOnNaver("naver-9", "mina@naver.example");
        Result result = new Result();
        account.getNexonSNByNaverChannel(activity, result);
        NXToyNexonSNResult nexonSN = (NXToyNexonSNResult) result.await();

        assertEquals(nexonSN.errorText, 0, nexonSN.errorCode);
        assertEquals(server.auth.nexonSNOf(NAVER, "naver-9").longValue(), nexonSN.result.nexonSN);
        assertEquals(NXToyRequestTag.GetNexonSN.getValue(), nexonSN.requestTag);
    }
}
