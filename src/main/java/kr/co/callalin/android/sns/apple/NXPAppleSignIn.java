/*
 * Adapts the web-based Apple sign-in helper to two plugin interfaces, the listener-based
 * NPAuthPlugin methods and NXPSignIn. login hands the work to an NXPAppleWebOAuth created in the
 * constructor and repackages its result Bundle under the shared "KEY_ID", "KEY_ACCESSTOKEN" and
 * "KEY_EMAIL" keys. signIn wraps login and turns that Bundle into an
 * NXPProviderAuthenticationInfo. getUserInfo, getAccessToken and isConnect only read values the
 * helper has already stored, and logout clears them. Throughout, the Apple ID token is what gets
 * reported as the access token.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPAppleSignIn extends NPAuthPlugin implements NXPSignIn {
    private static final String SERVICE_NAME = "apple";
    /**
     * Holds the stored credentials that every query method here reads; assigned once in the
     * constructor.
     */
    private NXPAppleOAuthInterface appleOAuth;

    public NXPAppleSignIn(Context context) {
        super(context);
        appleOAuth = new NXPAppleWebOAuth(context);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        // Devices below API level 21 are rejected before any dialog opens; the listener gets the
        // not-supported code, a localized message and a null Bundle.
        if (Build.VERSION.SDK_INT < 21) {
            if (listener != null) {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);

                listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_SUPPORTED_VERSION.getCode(), localeManager.getString(R.string.npres_auth_apple_not_supported_version), null);
            }

            return;
        }
        // The callback fires later, from the web dialog's scheme handlers or its close listener,
        // so results reach the listener asynchronously.
        appleOAuth.signIn(activity, new SignInCallback() {
            @Override
            public void onFailed(int code, String message) {
                if(listener != null) {
                    listener.onResult(code, message, null);
                }
            }

            @Override
            public void onSignIn(Bundle result) {
                String userId = result.getString(NXPAppleWebOAuth.KEY_USERID);
                String idToken = result.getString(NXPAppleWebOAuth.KEY_ID_TOKEN);
                // Only email gets a default of ""; userId and idToken can be read without one
                // because the helper calls onSignIn only after checking both are non-empty.
                String email = result.getString(NXPAppleWebOAuth.KEY_ID_EMAIL, "");

                // Keys are renamed to the plugin-wide names, and the ID token goes under
                // KEY_ACCESSTOKEN, which signIn reads back.
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ID", userId);
                bundle.putString("KEY_ACCESSTOKEN", idToken);
                bundle.putString("KEY_EMAIL", email);

                if(listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                }
            }
        });
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // Only the locally stored entries are removed, and success is reported even if nothing was
        // stored.
        appleOAuth.signOut();

        if(listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        if(listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        // A null or empty token means no sign-in has completed since install or since the last
        // logout.
        String accessToken = appleOAuth.getAccessToken();

        if (NXStringUtil.isNullOrEmpty(accessToken)) {
            listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(), "appleID not connected", null);
            return;
        }

        // Missing email and userId become "", so the Bundle never carries null for them.
        String email = appleOAuth.getEmail();
        if(email == null) {
            email = "";
        }

        String userId = appleOAuth.getUserId();
        if(userId == null) {
            userId = "";
        }

        Bundle result = new Bundle();
        result.putString("KEY_ID", userId);
        result.putString("KEY_ACCESSTOKEN", accessToken);
        result.putString("KEY_EMAIL", email);

        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", result);
    }

    @Override
    public void getFriends(Context context, boolean invite, NPAuthFriendsListener listener) {
        if(listener != null) {
            // Friends are not available for this provider; the literal code is returned with false
            // and a null list.
            listener.onResult(90200, "not supported", false,null);
        }
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if(listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        // Reads the same stored token as getUserInfo but reports a different error code when it is
        // missing.
        String accessToken = appleOAuth.getAccessToken();
        if (NXStringUtil.isNullOrEmpty(accessToken)) {
            listener.onResult(NXToyErrorCode.APPLE_AUTH_GET_ACCESSTOKEN_FAILED.getCode(), "failed to get accessToken", null);
            return;
        }

        Bundle result = new Bundle();
        result.putString("KEY_ACCESSTOKEN", accessToken);

        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", result);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        // Connected means only that a non-empty token is stored; expiry is not checked.
        if(isConnected() == true) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        } else {
            listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(), "appleID not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        return appleOAuth.isConnected();
    }

    @Override
    public void signIn(Activity activity, final NXPProviderAuthenticationListener listener) {
        // Going through login keeps the version check and the dialog flow. resultData is non-null
        // on the success path because login always builds a Bundle before reporting success.
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle resultData) {
                if(code != NXToyErrorCode.SUCCESS.getCode()) {
                    if(listener != null) {
                        listener.onFailure(code, message);
                    }

                    return;
                }

                String id = resultData.getString("KEY_ID");
                String accessToken = resultData.getString("KEY_ACCESSTOKEN");
                String email = resultData.getString("KEY_EMAIL");

                if(listener != null) {
                    listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeApple.getValue(), id, accessToken, email));
                }
            }
        });
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
