package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebook;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager: Facebook's login screen. Who logs in comes from the run
 * (StandInFacebook.signInOnFacebook); a login nobody signs in to is canceled. A logged-in user asked for more
 * permissions grants them.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logIn(Activity activity, Collection<String> permissions, FacebookCallback<AccessToken> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            accessToken = StandInFacebook.takeSigningIn();
        }
        if (accessToken == null) {
            callback.onCancel();
            return;
        }
        StandInFacebook.logIn(accessToken, permissions);
        callback.onSuccess(accessToken);
    }

    public void logOut() {
        StandInFacebook.logIn(null, null);
    }
}
