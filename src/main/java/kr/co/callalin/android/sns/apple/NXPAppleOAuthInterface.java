package kr.co.callalin.android.sns.apple;

import android.app.Activity;

/**
 * Sign in with Apple: the sign-in, and the signed-in user's id, id token and e-mail it keeps.
 */
public interface NXPAppleOAuthInterface {

    void signIn(Activity activity, SignInCallback signInCallback);

    void signOut();

    boolean isConnected();

    String getAccessToken();

    String getEmail();

    String getUserId();
}
