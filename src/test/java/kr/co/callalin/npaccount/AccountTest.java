package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInBolt;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;

/** The account flows around a membership login, through NPAccount as the bridges call them. */
public class AccountTest extends SdkTestBase {

    private static final int KAKAO = NXToyLoginType.LoginTypeKakao.getValue();
    private static final int NAVER = NXToyLoginType.LoginTypeNaverChannel.getValue();
    private static final int AMAZON = NXToyLoginType.LoginTypeAmazon.getValue();

    private NXToyResult loginForKakao(String id) throws InterruptedException {
        Result result = new Result();
        account.loginForKakao(activity, id, "token-of-" + id, result);
        return result.await();
    }

    private NXToyResult call(java.util.function.Consumer<Result> flow) throws InterruptedException {
        Result result = new Result();
        flow.accept(result);
        return result.await();
    }

    @Test
    public void guestLinksAMembershipAndAnotherUsersIdIsResolvedToThatUser() throws Exception {
        long guest = ((NXToyLoginResult) guestLogin()).result.npSN;
        NXToyLoginResult linked = (NXToyLoginResult) loginForKakao("kakao-1");
        assertEquals(0, linked.errorCode);
        assertEquals(guest, linked.result.npSN);
        assertEquals(0, linked.result.loginResultType);
        assertEquals(KAKAO, account.getLoginType());

        // someone else's Kakao id, signed in from a new guest: the server asks to resolve
        call(account::logout);
        StandInBolt.User other = server.bolt.findUser(KAKAO, "kakao-1");
        call(r -> account.loginForKakao(activity, "kakao-2", "t", r));
        long owner = server.bolt.findUser(KAKAO, "kakao-2").npsn;
        call(account::logout);
        long newGuest = ((NXToyLoginResult) guestLogin()).result.npSN;
        assertEquals(other.npsn, newGuest);
        assertEquals(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode(), loginForKakao("kakao-2").errorCode);
        assertEquals(newGuest, NXToySessionManager.getInstance().getSession().getNpsn());

        NXToyResult resolved = call(r -> account.resolveAlreadyLoginedUser(activity, r));
        assertEquals(0, resolved.errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(owner, session.getNpsn());
        assertEquals(KAKAO, session.getType());
        assertEquals(server.bolt.users.get(owner).npToken, session.getNptoken());
        assertNull(session.getPendingAuthInfo());
    }

    @Test
    public void withdrawnUserIsRecoveredWithItsPendingCredentials() throws Exception {
        long npsn = ((NXToyLoginResult) loginForKakao("kakao-3")).result.npSN;
        assertEquals(0, call(account::unregisterService).errorCode);
        assertFalse(NXToyLoginType.isValidLoginType(account.getLoginType()));
        assertNull("the withdrawn user left the logs", account.getCommonField("npsn"));

        NXToyLoginResult refused = (NXToyLoginResult) loginForKakao("kakao-3");
        assertEquals(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), refused.errorCode);
        assertEquals(Integer.valueOf(30), NXToySessionManager.getInstance().getSession().getPendingAuthInfo().getWithdrawExpiresIn());

        NXToyResult recovered = call(r -> account.recoverUser(activity, r));
        assertEquals(0, recovered.errorCode);
        assertEquals(npsn, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(KAKAO, account.getLoginType());
        assertFalse(server.bolt.users.get(npsn).withdrawn);

        assertEquals(NXToyErrorCode.NOT_FOUND_LOGIN_INFO.getCode(), call(r -> account.recoverUser(activity, r)).errorCode);
    }

    @Test
    public void userInfoAndEnterNeedASession() throws Exception {
        NXToyResult before = call(account::getUserInfo);
        assertTrue(before instanceof NXToyUserInfoResult);
        assertEquals(NXToyErrorCode.NOT_USED_GUEST_USER_OR_NOT_LOGINED_USER.getCode(), before.errorCode);

        long npsn = ((NXToyLoginResult) loginForKakao("kakao-4")).result.npSN;
        NXToyUserInfoResult info = (NXToyUserInfoResult) call(account::getUserInfo);
        assertEquals(0, info.errorCode);
        assertEquals(npsn, info.result.npsnUserInfo.npsn);
        assertEquals(KAKAO, info.result.npsnUserInfo.memType);
        assertEquals("kakao-4", info.result.npsnUserInfo.memID);

        assertEquals(0, call(r -> account.enterToy(activity, r)).errorCode);
        assertNotNull(server.bolt.users.get(npsn).data.get("entered"));
        assertTrue(account.isAuthCrashError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()));
    }

    @Test
    public void changeAccountSwitchesToTheOtherAccountsUserAndLogsTheFormerProviderOut() throws Exception {
        OAuthLogin.signInOnNaver("naver-6", "mina@naver.example");
        long naverUser = ((NXToyLoginResult) call(r -> account.login(activity, NAVER, r))).result.npSN;

        AuthorizationManager.signInOnAmazon("amzn1.account.6", "Mina", "mina@amazon.example");
        NXToyLoginResult changed = (NXToyLoginResult) call(r -> account.changeAccount(activity, AMAZON, r));
        assertEquals(0, changed.errorCode);
        assertEquals(NXToyRequestTag.ChangeAccount.getValue(), changed.requestTag);
        assertEquals(server.bolt.findUser(AMAZON, "amzn1.account.6").npsn, changed.result.npSN);
        assertNotEquals(naverUser, changed.result.npSN);
        assertEquals(AMAZON, account.getLoginType());
        assertNull("Naver's session ended", OAuthLogin.getInstance().getAccessToken(activity));
    }

    @Test
    public void logoutEndsTheProvidersSessionAndTheSdks() throws Exception {
        OAuthLogin.signInOnNaver("naver-7", "mina@naver.example");
        assertEquals(0, call(r -> account.login(activity, NAVER, r)).errorCode);
        account.showMyAccount(activity, "My account");
        assertEquals("You are logged in with the Naver account mina@naver.example.",
                ((TextView) screen(NPUserInfoDialog.TAG).findViewById(R.id.login_text)).getText().toString());

        NXToyResult logout = call(account::logout);
        assertEquals(0, logout.errorCode);
        assertNull("Naver's session ended", OAuthLogin.getInstance().getAccessToken(activity));
        assertEquals(0, NXToySessionManager.getInstance().getSession().getNpsn());
        assertFalse(NXToyLoginType.isValidLoginType(account.getLoginType()));
    }

    @Test
    public void bannedUserGetsTheBanPopupBeforeTheResult() throws Exception {
        long npsn = ((NXToyLoginResult) loginForKakao("kakao-5")).result.npSN;
        call(account::logout);
        server.bolt.users.get(npsn).banned = true;

        Result result = new Result();
        account.loginForKakao(activity, "kakao-5", "t", result);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNull(result.value.get());
        View confirm = StandInBrowser.findByText(popup.getWindow().getDecorView(), activity.getString(R.string.confirm));
        confirm.performClick();
        assertEquals(NXToyErrorCode.AUTH_BANNED_USER.getCode(), result.await().errorCode);
        assertNotEquals(npsn, NXToySessionManager.getInstance().getSession().getNpsn());
    }
}
