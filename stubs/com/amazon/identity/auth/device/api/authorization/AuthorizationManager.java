package com.amazon.identity.auth.device.api.authorization;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Login with Amazon's AuthorizationManager (Amazon's login SDK is not served): Amazon's authorization
 * screen, the user's profile and access token. Who signs in comes from the run: signInOnAmazon(...) plays the user
 * signing in on Amazon's screen; an authorization with nobody signing in is the user canceling it.
 */
public class AuthorizationManager {

    /** The outcome of an authorization. */
    public interface AuthorizeListener {
        void onSuccess(AuthorizeResult result);

        void onCancel();
    }

    /** An authorized user and its access token. */
    public static class AuthorizeResult {
        private final String userId;
        private final String userName;
        private final String userEmail;
        private final String accessToken;

        AuthorizeResult(String userId, String userName, String userEmail, String accessToken) {
            this.userId = userId;
            this.userName = userName;
            this.userEmail = userEmail;
            this.accessToken = accessToken;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    private static volatile String[] signingIn;
    private static volatile AuthorizeResult authorized;

    /** The user signs in on Amazon's screen with this account. */
    public static void signInOnAmazon(String userId, String userName, String userEmail) {
        signingIn = new String[]{userId, userName, userEmail};
    }

    public static void authorize(Activity activity, AuthorizeListener listener) {
        String[] account = signingIn;
        signingIn = null;
        if (account == null) {
            listener.onCancel();
            return;
        }
        authorized = new AuthorizeResult(account[0], account[1], account[2], UUID.randomUUID().toString());
        listener.onSuccess(authorized);
    }

    /** The current authorization, or null. */
    public static AuthorizeResult getAuthorization(Context context) {
        return authorized;
    }

    public static void signOut(Context context) {
        authorized = null;
    }
}
