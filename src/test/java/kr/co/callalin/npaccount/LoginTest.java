package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.request.NXToyNotifyTwitchPrimeRewardRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class LoginTest extends SdkTestBase {

    @Test
    public void guestLoginStoresTheServersSessionAndLogoutClearsIt() throws Exception {
        NXToyResult result = guestLogin();

        assertEquals(0, result.errorCode);
        long npsn = ((NXToyLoginResult) result).result.npSN;
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(npsn, session.getNpsn());
        assertEquals(server.bolt.users.get(npsn).npToken, session.getNptoken());
        assertEquals(NPAccount.LoginTypeGuest, account.getLoginType());

        assertEquals(npsn, ((NXToyLoginResult) guestLogin()).result.npSN);

        Result logout = new Result();
        account.logout(logout);
        assertEquals(0, logout.await().errorCode);
        assertEquals(0, NXToySessionManager.getInstance().getSession().getNpsn());
        assertNotEquals(NPAccount.LoginTypeGuest, account.getLoginType());
    }

    @Test
    public void serverErrorsReachTheListenerAsTheRequestsResultClass() throws Exception {
        Result unsupported = new Result();
        account.login(activity, com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeVKontakte.getValue(), unsupported);
        assertEquals(NXToyErrorCode.UNSUPPORTED.getCode(), unsupported.await().errorCode);

        // an error the server answers in the body
        NXToyResult signIn = post(new NXToySignInRequest("0", "", new char[0], "uuid", "uuid2", NPAccount.LoginTypeEmail,
                new NXToySignInRequestOptionalBody(activity, null, null, null)));
        assertTrue(signIn instanceof NXToyLoginResult);
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), signIn.errorCode);

        // an HTTP error: the body is encoded for another npsn than the header names
        guestLogin();
        NXToyNotifyTwitchPrimeRewardRequest request = new NXToyNotifyTwitchPrimeRewardRequest("t", "o");
        request.putMessageHeader(java.util.Collections.singletonMap("npsn", "1"));
        NXToyResult answer = post(request);
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), answer.errorCode);
        assertEquals("undecodable request", answer.errorText);
    }

    @Test
    public void unreachableServerAnswersConnectionLost() throws Exception {
        guestLogin();
        NXToyNotifyTwitchPrimeRewardRequest request = new NXToyNotifyTwitchPrimeRewardRequest("t", "o");
        server.stop();
        NXToyResult answer = post(request);
        assertEquals(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), answer.errorCode);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        long npsn = ((NXToyLoginResult) guestLogin()).result.npSN;
        String oldToken = NXToySessionManager.getInstance().getSession().getNptoken();
        server.bolt.expireToken(npsn);

        NXToyResult answer = post(new NXToyNotifyTwitchPrimeRewardRequest("reward-token", "offer-1"));

        assertEquals(0, answer.errorCode);
        String newToken = NXToySessionManager.getInstance().getSession().getNptoken();
        assertNotEquals(oldToken, newToken);
        assertEquals(server.bolt.users.get(npsn).npToken, newToken);
        assertEquals("reward-token", server.bolt.users.get(npsn).data.get("twitchPrimeReward:offer-1"));
        assertTrue(server.getRequestLog().toString().contains("/bolt/sdk/createNPToken.nx 200"));
    }

    private static NXToyResult post(com.callalin.core.requestpostman.request.NXToyRequest request) throws InterruptedException {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NXToyRequestPostman.getInstance().postRequest(request, answer::set);
        return awaitValue(answer);
    }
}
