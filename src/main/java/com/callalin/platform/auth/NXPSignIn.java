package com.callalin.platform.auth;

import android.app.Activity;

/**
 * A provider that answers its sign-in as an NXPProviderAuthenticationInfo (login type, id, password or token, e-mail).
 */
public interface NXPSignIn {
    void signIn(Activity activity, NXPProviderAuthenticationListener listener);
}
