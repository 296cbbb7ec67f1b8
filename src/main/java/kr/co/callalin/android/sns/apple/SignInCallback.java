package kr.co.callalin.android.sns.apple;

import android.os.Bundle;

/**
 * The answer of a sign-in with Apple: the user (user id, id token, e-mail), or the code and text of its failure.
 */
public interface SignInCallback {

    void onFailed(int code, String message);

    void onSignIn(Bundle result);
}
