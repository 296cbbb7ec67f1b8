package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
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
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Facebook login, user info, friends, invitations, sharing and app events, on the Facebook SDK. The SDK's login,
 * share and game request screens answer through the activity's onActivityResult, which NPActivityResultManager
 * hands to this provider's CallbackManager.
 */
public class NPFacebook extends NPAuthPlugin implements NXPSignIn {

    public static final String SERVICE_NAME = "facebook";

    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email");
    private static final String ME_FIELDS = "id,name,email,first_name,middle_name,last_name,picture,gender,birthday,age_range,token_for_business";
    private static final String FRIEND_FIELDS = "id,name,first_name,last_name,picture,gender,birthday,age_range";

    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /** The next page of friends, after a getFriends. */
    private GraphRequest nextFriendsRequest;

    public NPFacebook(Activity activity) {
        super(activity);
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(applicationContext);
        }
    }

    /** The Facebook SDK's screen started for requestCode answers through the activity's onActivityResult. */
    private void handOnActivityResult(CallbackManagerImpl.RequestCodeOffset requestCode) {
        NPActivityResultManager.getInstance().registerActivityResultCallback(requestCode.toRequestCode(), new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        requestPermissions(activity, READ_PERMISSIONS, NXToyErrorCode.FACEBOOK_LOGIN_USER_CANCELED, NXToyErrorCode.FACEBOOK_LOGIN_FAIL, listener);
    }

    /** Facebook's login screen for these permissions: the token's user and token, or cancelCode / errorCode. */
    private void requestPermissions(Activity activity, final List<String> permissions, final NXToyErrorCode cancelCode, final NXToyErrorCode errorCode,
                                    final NPAuthListener listener) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ToyLog.d("Facebook login succeeded. userId:" + loginResult.getAccessToken().getUserId());
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", tokenBundle(loginResult.getAccessToken()));
            }

            @Override
            public void onCancel() {
                listener.onResult(cancelCode.getCode(), "user canceled", null);
            }

            @Override
            public void onError(FacebookException error) {
                ToyLog.d("Facebook login failed :" + error);
                listener.onResult(errorCode.getCode(), String.valueOf(error.getMessage()), null);
            }
        });
        handOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login);
        try {
            LoginManager.getInstance().logIn(activity, permissions);
        } catch (FacebookException e) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
            NPActivityResultManager.getInstance().onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
            ToyLog.d("Facebook login can't start :" + e);
            listener.onResult(errorCode.getCode(), String.valueOf(e.getMessage()), null);
        }
    }

    private static Bundle tokenBundle(AccessToken token) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", token.getUserId());
        bundle.putString("KEY_ACCESSTOKEN", token.getToken());
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        return bundle;
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        LoginManager.getInstance().logOut();
        nextFriendsRequest = null;
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    /** Facebook's Graph API /me: the user's profile and business token. */
    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (!isConnected()) {
            listener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                if (response.getError() != null || me == null) {
                    listener.onResult(NXToyErrorCode.FACEBOOK_ME_FAILED.getCode(), String.valueOf(response.getError()), null);
                    return;
                }
                NPAuthUser user = toUser(me);
                Bundle bundle = tokenBundle(token);
                bundle.putString("KEY_PERSON_NAME", user.name);
                bundle.putString("KEY_PICTURE_URL", user.pictureURL);
                bundle.putString("KEY_EMAIL", me.optString("email"));
                bundle.putInt("KEY_GENDER", user.gender);
                bundle.putInt("KEY_AGERANGE_MAX", user.agerangeMax);
                bundle.putInt("KEY_AGERANGE_MIN", user.agerangeMin);
                bundle.putString("KEY_BIRTHDAY", user.birthDay);
                bundle.putString("KEY_FIRSTNAME", user.firstName);
                bundle.putString("KEY_MIDDLENAME", me.optString("middle_name"));
                bundle.putString("KEY_LASTNAME", user.lastName);
                bundle.putString("KEY_FB_BIZ_TOKEN", me.optString("token_for_business"));
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", ME_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    private static NPAuthUser toUser(JSONObject json) {
        NPAuthUser user = new NPAuthUser();
        user.memID = json.optString("id");
        user.name = json.optString("name");
        user.firstName = json.optString("first_name");
        user.lastName = json.optString("last_name");
        user.birthDay = json.optString("birthday");
        String gender = json.optString("gender");
        user.gender = "male".equals(gender) ? 1 : "female".equals(gender) ? 2 : 0;
        JSONObject picture = json.optJSONObject("picture");
        JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
        user.pictureURL = pictureData == null ? "" : pictureData.optString("url");
        JSONObject ageRange = json.optJSONObject("age_range");
        if (ageRange != null) {
            user.agerangeMin = ageRange.optInt("min");
            user.agerangeMax = ageRange.optInt("max");
        }
        return user;
    }

    /** The user's friends who use the game, a page at a time: next reads the page after the last one read. */
    @Override
    public void getFriends(Context context, boolean next, final NPAuthFriendsListener listener) {
        if (!isConnected()) {
            listener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", false, null);
            return;
        }
        GraphRequest request = next ? nextFriendsRequest : GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/friends", null);
        if (request == null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", false, new ArrayList<NPAuthUser>());
            return;
        }
        if (!next) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", FRIEND_FIELDS);
            request.setParameters(parameters);
        }
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null || response.getJSONObject() == null) {
                    listener.onResult(NXToyErrorCode.FACEBOOK_GRAPHAPI_FAIL.getCode(), String.valueOf(response.getError()), false, null);
                    return;
                }
                List<NPAuthUser> friends = new ArrayList<>();
                JSONArray data = response.getJSONObject().optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    friends.add(toUser(data.optJSONObject(i)));
                }
                nextFriendsRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", nextFriendsRequest != null, friends);
            }
        });
        request.executeAsync();
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "not connected", null);
            return;
        }
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", tokenBundle(AccessToken.getCurrentAccessToken()));
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "", null);
    }

    @Override
    public boolean isConnected() {
        return AccessToken.isCurrentAccessTokenActive();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /** The Facebook user id, with the Facebook access token as its password. */
    @Override
    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {
        signInWithLogin(activity, NXToyLoginType.LoginTypeFaceBook.getValue(), listener);
    }

    /** Facebook's game request screen, inviting these friends (their Facebook ids). */
    public void invite(Activity activity, List<String> memberIds, String title, String message, final NPAuthListener listener) {
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_REQUEST_ID", result.getRequestId());
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }

            @Override
            public void onCancel() {
                listener.onResult(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), "user canceled", null);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onResult(NXToyErrorCode.FACEBOOK_APP_INVITE_ERROR.getCode(), String.valueOf(error.getMessage()), null);
            }
        });
        handOnActivityResult(CallbackManagerImpl.RequestCodeOffset.GameRequest);
        dialog.show(new GameRequestContent.Builder().setRecipients(memberIds).setTitle(title).setMessage(message).build());
    }

    /** Asks the user for more permissions; audience is the DefaultAudience (NONE, ONLY_ME, FRIENDS, EVERYONE) of what it posts. */
    public void addPermission(Activity activity, final List<String> permissions, int audience, final NPAuthListener listener) {
        DefaultAudience[] audiences = DefaultAudience.values();
        if (audience >= 0 && audience < audiences.length) {
            LoginManager.getInstance().setDefaultAudience(audiences[audience]);
        }
        requestPermissions(activity, permissions, NXToyErrorCode.FACEBOOK_PERM_REGISTER_CANCEL, NXToyErrorCode.FACEBOOK_PERM_REGISTER_ERROR, new NPAuthListener() {
            @Override
            public void onResult(int code, String description, Bundle data) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (code == NXToyErrorCode.SUCCESS.getCode() && token != null && !token.getPermissions().containsAll(permissions)) {
                    listener.onResult(NXToyErrorCode.FACEBOOK_PERM_NOT_GRANTED.getCode(), "declined " + token.getDeclinedPermissions(), data);
                    return;
                }
                listener.onResult(code, description, data);
            }
        });
    }

    /** App event parameters, given as a JSON object. */
    private static Bundle parameters(String json) {
        Bundle bundle = new Bundle();
        if (json == null || json.isEmpty()) {
            return bundle;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, object.optString(key));
            }
        } catch (Exception e) {
            ToyLog.d("Facebook event parameters are not a JSON object :" + json);
        }
        return bundle;
    }

    private AppEventsLogger logger() {
        return AppEventsLogger.newLogger(applicationContext);
    }

    public void logPurchase(Double purchaseAmount, String currencyCode, String parameter) {
        logger().logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyCode), parameters(parameter));
    }

    public void logEvent(String eventName) {
        logger().logEvent(eventName);
    }

    public void logEvent(String eventName, String parameter) {
        logger().logEvent(eventName, parameters(parameter));
    }

    public void logEvent(String eventName, double valueToSum) {
        logger().logEvent(eventName, valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, String parameter) {
        logger().logEvent(eventName, valueToSum, parameters(parameter));
    }

    public void activateApp(Application application) {
        AppEventsLogger.activateApp(application);
    }

    /** The app link that brought the user to install the game, if any (KEY_URL). */
    public void fetchDeferredAppLinkData(Context context, final NPAuthListener listener) {
        try {
            AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    Bundle bundle = new Bundle();
                    Uri target = appLinkData == null ? null : appLinkData.getTargetUri();
                    bundle.putString("KEY_URL", target == null ? null : target.toString());
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                }
            });
        } catch (Exception e) {
            listener.onResult(NXToyErrorCode.FACEBOOK_FETCH_DEFERRED_APPLINKDATA_ERROR.getCode(), e.toString(), null);
        }
    }

    /** Facebook's share screen for a link (text) with its title, description (subject) and image (url): the post's id, or the cancel. */
    public void share(Activity activity, Bundle savedInstanceState, String title, String subject, String text, String url, final NPAuthListener listener) {
        ShareLinkContent.Builder content = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(subject);
        if (text != null) {
            content.setContentUrl(Uri.parse(text));
        }
        if (url != null) {
            content.setImageUrl(Uri.parse(url));
        }
        show(activity, content.build(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), result.getPostId(), null);
            }

            @Override
            public void onCancel() {
                listener.onResult(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), "user canceled", null);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onResult(NXToyErrorCode.FACEBOOK_SHARE_ERROR.getCode(), String.valueOf(error.getMessage()), null);
            }
        });
    }

    /** Facebook's share screen for a picture. */
    public void shareImage(Activity activity, Bitmap bitmap, final NPListener listener) {
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build()).build();
        show(activity, content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", ""));
            }

            @Override
            public void onCancel() {
                listener.onResult(new NXToyResult(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), "user canceled", ""));
            }

            @Override
            public void onError(FacebookException error) {
                listener.onResult(new NXToyResult(NXToyErrorCode.FACEBOOK_SHARE_IMAGE_ERROR.getCode(), String.valueOf(error.getMessage()), ""));
            }
        });
    }

    private void show(Activity activity, ShareContent content, FacebookCallback<Sharer.Result> callback) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, callback);
        if (!dialog.canShow(content, ShareDialog.Mode.AUTOMATIC)) {
            callback.onError(new FacebookException("this share can't be shown"));
            return;
        }
        handOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Share);
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    public void setIsDebugEnabled(boolean enabled) {
        FacebookSdk.setIsDebugEnabled(enabled);
    }
}
