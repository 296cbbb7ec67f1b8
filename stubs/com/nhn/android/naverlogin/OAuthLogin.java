package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.util.UUID;

/**
 * Stand-in for the Naver login SDK's OAuthLogin (the Naver login SDK is not served): Naver's login screen, its
 * access token and the profile API. Who signs in comes from the run: signInOnNaver(...) plays the user signing in
 * on Naver's screen; a login with nobody signing in is the user canceling it.
 */
public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();
    private static volatile String[] signingIn;

    private volatile String userId;
    private volatile String email;
    private volatile String accessToken;

    public static OAuthLogin getInstance() {
        return instance;
    }

    /** The user signs in on Naver's login screen with this account. */
    public static void signInOnNaver(String userId, String email) {
        signingIn = new String[]{userId, email};
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        String[] account = signingIn;
        signingIn = null;
        if (account != null) {
            userId = account[0];
            email = account[1];
            accessToken = UUID.randomUUID().toString();
        }
        handler.run(account != null);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    /** The profile API, a network call as Naver's is: the logged-in account as Naver's JSON, when the token is the live one. */
    public String requestApi(Context context, String token, String url) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
        if (token == null || !token.equals(accessToken)) {
            return "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}";
        }
        return "{\"resultcode\":\"00\",\"message\":\"success\",\"response\":{\"id\":\"" + userId + "\",\"email\":\"" + email + "\"}}";
    }

    public void logout(Context context) {
        userId = null;
        email = null;
        accessToken = null;
    }
}
