package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Facebook login, friends, app events, deferred app links and sharing, through the Facebook SDK.
 * NXPProviderManager registers it when the Facebook SDK is on the class path.
 */
public class NPFacebook extends NPAuthPlugin {

    public static final String SERVICE_NAME = "facebook";

    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");

    public NPFacebook(Activity activity) {
        super(activity);
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        LoginManager.getInstance().logIn(activity, READ_PERMISSIONS, new FacebookCallback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", toBundle(accessToken));
            }

            @Override
            public void onCancel() {
                listener.onResult(NXToyErrorCode.FACEBOOK_LOGIN_USER_CANCELED.getCode(), "user canceled", null);
            }
        });
    }

    private static Bundle toBundle(AccessToken accessToken) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", accessToken.getUserId());
        bundle.putString("KEY_ACCESSTOKEN", accessToken.getToken());
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        return bundle;
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        LoginManager.getInstance().logOut();
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            listener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "not connected", null);
            return;
        }
        GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me) {
                if (me == null) {
                    listener.onResult(NXToyErrorCode.FACEBOOK_ME_FAILED.getCode(), "me request failed", null);
                    return;
                }
                Bundle bundle = toBundle(accessToken);
                bundle.putString("KEY_PERSON_NAME", me.optString("name"));
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        }).executeAsync();
    }

    @Override
    public void getFriends(Context context, boolean next, final NPAuthFriendsListener listener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            listener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "not connected", false, null);
            return;
        }
        GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects) {
                if (objects == null) {
                    listener.onResult(NXToyErrorCode.FACEBOOK_GRAPHAPI_FAIL.getCode(), "friends request failed", false, null);
                    return;
                }
                List<NPAuthUser> friends = new ArrayList<>();
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject object = objects.optJSONObject(i);
                    NPAuthUser friend = new NPAuthUser();
                    friend.memID = object.optString("id");
                    friend.name = object.optString("name");
                    friends.add(friend);
                }
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", false, friends);
            }
        }).executeAsync();
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            listener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "not connected", null);
            return;
        }
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", toBundle(accessToken));
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "", null);
    }

    @Override
    public boolean isConnected() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Facebook no longer serves app invites: the answer says so.
     */
    public void invite(Activity activity, List<String> memberIds, String title, String message, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.FACEBOOK_APP_INVITE_ERROR.getCode(), "Facebook app invites are not served", null);
    }

    /**
     * Asks the logged-in user for more permissions (audience: the kind the game names).
     */
    public void addPermission(Activity activity, final List<String> permissions, int audience, final NPAuthListener listener) {
        if (AccessToken.getCurrentAccessToken() == null) {
            listener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
            return;
        }
        LoginManager.getInstance().logIn(activity, permissions, new FacebookCallback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                boolean granted = permissions == null || accessToken.getPermissions().containsAll(permissions);
                listener.onResult(granted ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.FACEBOOK_PERM_NOT_GRANTED.getCode(), "", null);
            }

            @Override
            public void onCancel() {
                listener.onResult(NXToyErrorCode.FACEBOOK_PERM_REGISTER_CANCEL.getCode(), "user canceled", null);
            }
        });
    }

    public void logPurchase(Double purchaseAmount, String currencyCode, String parameter) {
        AppEventsLogger.newLogger(applicationContext).logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyCode), toParameters(parameter));
    }

    public void logEvent(String eventName) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName);
    }

    public void logEvent(String eventName, String parameter) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, toParameters(parameter));
    }

    public void logEvent(String eventName, double valueToSum) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, String parameter) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, valueToSum, toParameters(parameter));
    }

    /** The event parameters the game gives as a JSON object, as the logger takes them. */
    private static Bundle toParameters(String json) {
        Bundle parameters = new Bundle();
        if (NXStringUtil.isNullOrEmpty(json)) {
            return parameters;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                parameters.putString(key, object.optString(key));
            }
        } catch (Exception e) {
            ToyLog.d("Facebook event parameters are not a JSON object. parameter:" + json);
        }
        return parameters;
    }

    public void activateApp(Application application) {
        AppEventsLogger.activateApp(application);
    }

    public void fetchDeferredAppLinkData(Context context, final NPAuthListener listener) {
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData == null || appLinkData.getTargetUri() == null) {
                    listener.onResult(NXToyErrorCode.FACEBOOK_FETCH_DEFERRED_APPLINKDATA_ERROR.getCode(), "no deferred app link", null);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("KEY_URL", appLinkData.getTargetUri().toString());
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        });
    }

    /**
     * Shares a link on Facebook, with the title, subject and text as its quote.
     */
    public void share(Activity activity, Bundle savedState, String title, String subject, String text, String url, final NPAuthListener listener) {
        StringBuilder quote = new StringBuilder();
        for (String part : new String[]{title, subject, text}) {
            if (NXStringUtil.isNotEmpty(part)) {
                quote.append(quote.length() == 0 ? "" : "\n").append(part);
            }
        }
        ShareLinkContent content = new ShareLinkContent(NXStringUtil.isNotEmpty(url) ? Uri.parse(url) : null, quote.toString());
        new ShareDialog(activity).show(content, new FacebookCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            }

            @Override
            public void onCancel() {
                listener.onResult(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), "user canceled", null);
            }
        });
    }

    public void shareImage(Activity activity, Bitmap bitmap, final NPListener listener) {
        new ShareDialog(activity).show(new ShareLinkContent(bitmap), new FacebookCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
            }

            @Override
            public void onCancel() {
                listener.onResult(new NXToyResult(NXToyErrorCode.FACEBOOK_SHARE_IMAGE_ERROR.getCode(), "user canceled"));
            }
        });
    }

    public void setIsDebugEnabled(boolean enabled) {
        FacebookSdk.setIsDebugEnabled(enabled);
    }
}
