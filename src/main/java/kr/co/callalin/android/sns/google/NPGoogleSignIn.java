/*
 * Connects an app to Google sign-in through Play services' GoogleApiClient for the plugin auth
 * framework. The constructor reads an optional server client ID from manifest metadata, builds
 * sign-in options that ask for an ID token only when that ID exists, and starts connecting the
 * single client. login launches Google's interactive sign-in, receives the activity result through
 * NPActivityResultManager, and hands it to handleSignInResult, which packs the account into a
 * Bundle for an NPAuthListener. signIn wraps login and turns that Bundle into an
 * NXPProviderAuthenticationInfo. getUserInfo, getAccessToken and isConnect use silent sign-in and
 * fail when the client is not yet connected, while logout reports success either way.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

public class NPGoogleSignIn extends NPAuthPlugin implements GoogleApiClient.ConnectionCallbacks, NXPSignIn {

    /**
     * SUCCESS is the code this class passes to listeners on success; both values match the codes
     * isGooglePlayServicesAvailable returns for an available and a missing service.
     */
    public static final int SERVICE_MISSING = 1;
    public static final int SUCCESS = 0;

    public static final String SERVICE_NAME = "google";

    /**
     * Request code that keys both the registered result callback and startActivityForResult in
     * login; it is kept distinct from REQUEST_PLAY_SERVICES_RESOLUTION so the two results are not
     * confused.
     */
    public static final int RC_SIGN_IN = 9010;

    /**
     * Created and connected once in the constructor and shared by every method; all sign-in calls
     * go through it.
     */
    private final GoogleApiClient mGoogleApiClient;

    /**
     * Request code under which the Play services resolution dialog returns its activity result.
     */
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9001;

    /**
     * Returns the raw availability code unchanged; the dialog is shown only when the error is
     * user-resolvable and withDialog is true. For example, an available service gives 0 (not
     * resolvable), so no dialog appears and 0 is returned.
     */
    public static int isAvailable(final Activity activity, boolean withDialog) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
            if (withDialog) {
                showGoogleErrorDialog(activity, result);
            }
        }

        return result;
    }

    public static void showGoogleErrorDialog(final Activity activity, final int result) {
        // Dialog creation and show are posted to the UI thread, so isAvailable can be called from
        // a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, result, REQUEST_PLAY_SERVICES_RESOLUTION);
                dialog.show();
            }
        });
    }

    public NPGoogleSignIn(Context context) {
        super(context);

        // Stays null if the package lookup fails or the metadata key is absent; the options are
        // then built without an ID token request.
        String googleSignInClientID = null;

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            googleSignInClientID = applicationInfo.metaData.getString("com.google.oauth.server_web_client_id");
            ToyLog.it(NXToyIntegrationTestCode.ActivateGoogleSignIn,"Save google key.","googleSignInClientID",googleSignInClientID);
        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.d("Google server web clientID CHECK! " + e.getMessage());
        }

        GoogleSignInOptions.Builder googleSignInOptionsBuilder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .requestProfile();

        // Without requestIdToken, accounts come back with a null ID token, which the result
        // handlers replace with a fixed string.
        if (NXStringUtil.isNotNull(googleSignInClientID)) {
            googleSignInOptionsBuilder.requestIdToken(googleSignInClientID);
        }

        GoogleSignInOptions gso = googleSignInOptionsBuilder.build();
        // This instance is registered as the connection callback. connect() is asynchronous, so
        // isConnected can still be false right after construction and the guarded methods then
        // report GOOGLE_NOT_CONNECTED.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.connect();
    }


    @Override
    public void login(Activity activity, final NPAuthListener listener) {

        // The callback is registered before the sign-in activity starts so it is in place when the
        // RC_SIGN_IN result arrives; it captures listener, which is called without a null check.
        NPActivityResultManager.getInstance().registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                // Only RC_SIGN_IN results are handled; any other request code returns without
                // calling the listener.
                if (requestCode == RC_SIGN_IN) {

                    // RESULT_OK is parsed into a sign-in result, RESULT_CANCELED becomes a
                    // user-cancel error, and any other code is a failure. For example, resultCode
                    // 1 produces "google error code:1".
                    if (resultCode == Activity.RESULT_OK) {
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(result, listener);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        listener.onResult(
                                NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode(),
                                "user cancel",
                                null);
                    } else {
                        listener.onResult(
                                NXToyErrorCode.GOOGLE_LOGIN_FAIL.getCode(),
                                "google error code:" + resultCode,
                                null);
                    }
                }
            }
        });

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout(Context context, final NPAuthListener listener) {

        // When connected, success is reported from signOut's callback whatever Status it carries;
        // when not connected, success is reported at once without contacting Google. A null
        // listener is allowed on both paths.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (listener != null) {
                                listener.onResult(NPGoogleSignIn.SUCCESS, "", null);
                            }
                        }
                    }
            );
        } else {
            if (listener != null) {
                listener.onResult(NPGoogleSignIn.SUCCESS, "", null);
            }
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        if (mGoogleApiClient.isConnected()) {
            // Silent sign-in reuses an earlier sign-in without UI, and the result arrives through
            // the callback rather than being returned here.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {

                @Override
                public void onResult(GoogleSignInResult result) {
                    if (result.isSuccess()) {
                        GoogleSignInAccount account = result.getSignInAccount();

                        ToyLog.d("Google signIn was succeed. account id is " + account.getId());
                        // This Bundle differs from handleSignInResult's: it adds KEY_ACCOUNTNAME
                        // and KEY_PICTURE_URL, omits KEY_SNS_NAME, and stores the display name
                        // under two keys.
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_ID", account.getId());
                        bundle.putString("KEY_ACCOUNTNAME", account.getDisplayName());
                        bundle.putString("KEY_EMAIL", account.getEmail());
                        bundle.putString("KEY_PERSON_NAME", account.getDisplayName());
                        // Defaults to "" so KEY_PICTURE_URL is always present even when the
                        // account has no photo.
                        String picture = "";
                        if (account.getPhotoUrl() != null) {
                            picture = account.getPhotoUrl().toString();
                        }
                        bundle.putString("KEY_PICTURE_URL", picture);
                        GoogleSignInAccount authAccount = result.getSignInAccount();
                        String token = "GoogleSignIn_Token";
                        // The fixed token string is used when the account or its ID token is
                        // missing, as happens when no server client ID was configured.
                        if (authAccount != null && NXStringUtil.isNotNull(authAccount.getIdToken())) {
                            token = authAccount.getIdToken();
                        }
                        bundle.putString("KEY_ACCESSTOKEN", token);
                        listener.onResult(SUCCESS, "", bundle);
                    } else {
                        ToyLog.d("isFailed");
                        // Silent-sign-in failure here uses GOOGLE_GET_PERSON_FAILED, while
                        // getAccessToken and isConnect report the same failure as
                        // GOOGLE_NOT_CONNECTED.
                        listener.onResult(NXToyErrorCode.GOOGLE_GET_PERSON_FAILED.getCode(), "silent login failed", null);
                    }

                }
            });
        } else {
            listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "api client not connected", null);
        }
    }

    @Override
    public void getFriends(Context context, boolean isExtras, NPAuthFriendsListener listener) {
        // Friend lists are not offered: the listener always gets code 90200, "not support", a
        // false flag and no data, and Google is never contacted.
        listener.onResult(90200, "not support", false, null);
    }

    @Override
    public void getAccessToken(Context context, final NPAuthListener listener) {
        if (mGoogleApiClient.isConnected()) {
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result) {
                    if (result.isSuccess()) {
                        ToyLog.d("isSuccess");
                        // Success goes through handleSignInResult, so the Bundle has the same keys
                        // as an interactive login.
                        handleSignInResult(result, listener);
                    } else {
                        ToyLog.d("isFailed");
                        listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "silent login failed", null);
                    }
                }
            });
        } else {
            listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "api client not connected", null);
        }
    }


    @Override
    public void isConnect(Context context, final NPAuthListener listener) {
        // Unlike isConnected, this needs both a connected client and a successful silent sign-in,
        // and it returns no account data.
        if (mGoogleApiClient.isConnected()) {
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result) {
                    if (result.isSuccess()) {
                        ToyLog.d("isSuccess");
                        listener.onResult(SUCCESS, "", null);
                    } else {
                        ToyLog.d("isFailed");
                        listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "silent login failed", null);
                    }
                }
            });
        } else {
            listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "api client not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        // Reports only the client's connection, not whether any user is signed in.
        return mGoogleApiClient.isConnected();
    }

    /**
     * Shared by login's activity result and getAccessToken. A null ID token is replaced with a
     * fixed string, so KEY_ACCESSTOKEN is never null on success. On failure, Google's status code
     * and message go to the listener unchanged, and a null listener is skipped.
     */
    public void handleSignInResult(GoogleSignInResult result, final NPAuthListener listener) {
        ToyLog.d("Handle google SignIn. handleSignInResult:" + result.toString());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            Bundle bundle = new Bundle();

            bundle.putString("KEY_ID", acct.getId());
            // Adds the service name "google" to tell this provider apart; getUserInfo's Bundle
            // does not include it.
            bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
            String token = acct.getIdToken();
            if (token == null) {
                token = "GoogleSignIn_Token";
            }
            bundle.putString("KEY_ACCESSTOKEN", token);
            bundle.putString("KEY_EMAIL", acct.getEmail());
            bundle.putString("KEY_PERSON_NAME", acct.getDisplayName());
            if (listener != null) {
                listener.onResult(SUCCESS, "", bundle);
            }

        } else {
            if (listener != null) {
                listener.onResult(result.getStatus().getStatusCode(), result.getStatus().getStatusMessage(), null);
            }
        }
    }

    @Override
    public void signIn(Activity activity, final NXPProviderAuthenticationListener listener) {
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String description, Bundle data) {
                // Any code other than NXToyErrorCode.SUCCESS's code is passed to onFailure along
                // with its description, and no provider info is built.
                if (code != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onFailure(code, description);
                    }
                    return;
                }

                // These keys are read from the Bundle built by handleSignInResult on the success
                // path.
                String id = data.getString("KEY_ID");
                String token = data.getString("KEY_ACCESSTOKEN");
                String email = data.getString("KEY_EMAIL");
                // Only a masked form of the email and the id are logged; the token itself is not
                // written to the log.
                ToyLog.d("google id:" + id + " , pw:pw ,email:" + NXStringUtil.getMaskedEmail(email));
                // Provider info is tagged with the Google login type value and carries the id, ID
                // token (or fixed string) and email.
                NXPProviderAuthenticationInfo providerAuthenticationInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeGoogle.getValue(),
                        id,
                        token,
                        email);

                if (listener != null) {
                    listener.onSuccess(providerAuthenticationInfo);
                }
            }
        });
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Nothing is notified on connect; callers learn the state only through isConnected or the
     * not-connected errors of the guarded methods.
     */
    @Override
    public void onConnected(Bundle bundle) {
        //DO Nothing.
    }

    /**
     * Suspension is not handled here; while suspended, the methods guarded by isConnected take
     * their not-connected branch.
     */
    @Override
    public void onConnectionSuspended(int i) {
        //DO Nothing.
    }
}
