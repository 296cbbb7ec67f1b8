package kr.co.callalin.android.sns.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter login (OAuth 1.0a) on twitter4j: a request token, Twitter's sign-in page in a web view, which calls back
 * with the verifier, then the user's access token and secret, kept in the preferences. The game's consumer key and
 * secret, and Twitter's addresses, come from twitter4j's own configuration (twitter4j.properties, system properties).
 */
public class NPTwitter extends NPAuthPlugin {

    public static final String SERVICE_NAME = "twitter";

    /** Where Twitter's sign-in page sends the user back; the web view catches it. */
    private static final String CALLBACK_URL = "nptwitter://callback";

    private static final String PREF_TOKEN = "token";
    private static final String PREF_SECRET = "secret";
    private static final String PREF_USER_ID = "userId";
    private static final String PREF_SCREEN_NAME = "screenName";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The cursor of the next page of friends, after a getFriends (0: no more). */
    private long nextFriendsCursor = -1;

    public NPTwitter(Activity activity) {
        super(activity);
    }

    private static Twitter newTwitter() {
        return new TwitterFactory(new ConfigurationBuilder().build()).getInstance();
    }

    /** Twitter with the logged-in user's access token, or null. */
    private Twitter userTwitter() {
        String token = getPref().getString(PREF_TOKEN, null);
        if (token == null) {
            return null;
        }
        Twitter twitter = newTwitter();
        twitter.setOAuthAccessToken(new AccessToken(token, getPref().getString(PREF_SECRET, null), getPref().getLong(PREF_USER_ID, -1)));
        return twitter;
    }

    private static void answer(final NPAuthListener listener, final int code, final String detail, final Bundle bundle) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, detail, bundle);
            }
        });
    }

    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        final Twitter twitter = newTwitter();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSignInPage(activity, twitter, requestToken, listener);
                        }
                    });
                } catch (TwitterException | IllegalStateException e) {
                    ToyLog.d("Twitter request token failed :" + e);
                    answer(listener, NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode(), e.toString(), null);
                }
            }
        });
    }

    /** Twitter's sign-in page: it calls back with the verifier of the request token, or "denied". */
    private void showSignInPage(Activity activity, final Twitter twitter, final RequestToken requestToken, final NPAuthListener listener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    listener.onResult(NXToyErrorCode.TWITTER_LOGIN_USER_CANCELED.getCode(), "user denied", null);
                    return true;
                }
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        getAccessToken(twitter, requestToken, verifier, listener);
                    }
                });
                return true;
            }
        });
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onResult(NXToyErrorCode.TWITTER_LOGIN_USER_CANCELED.getCode(), "user canceled", null);
            }
        });
        // the page of this Twitter's configuration (RequestToken.getAuthenticationURL reads twitter4j's first, global one)
        webView.loadUrl(twitter.getConfiguration().getOAuthAuthenticationURL() + "?oauth_token=" + requestToken.getToken());
        dialog.show();
    }

    private void getAccessToken(Twitter twitter, RequestToken requestToken, String verifier, NPAuthListener listener) {
        try {
            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
            getEditor().putString(PREF_TOKEN, accessToken.getToken())
                    .putString(PREF_SECRET, accessToken.getTokenSecret())
                    .putLong(PREF_USER_ID, accessToken.getUserId())
                    .putString(PREF_SCREEN_NAME, accessToken.getScreenName())
                    .commit();
            nextFriendsCursor = -1;
            answer(listener, NXToyErrorCode.SUCCESS.getCode(), "", tokenBundle());
        } catch (TwitterException e) {
            ToyLog.d("Twitter access token failed :" + e);
            answer(listener, NXToyErrorCode.TWITTER_GET_TOKEN_FAIL.getCode(), e.toString(), null);
        }
    }

    private Bundle tokenBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", String.valueOf(getPref().getLong(PREF_USER_ID, -1)));
        bundle.putString("KEY_ACCESSTOKEN", getPref().getString(PREF_TOKEN, null));
        bundle.putString("KEY_SECRETTOKEN", getPref().getString(PREF_SECRET, null));
        bundle.putString("KEY_PERSON_NAME", getPref().getString(PREF_SCREEN_NAME, null));
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        return bundle;
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        getEditor().clear().commit();
        nextFriendsCursor = -1;
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    /** The user's profile (account/verify_credentials). */
    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        final Twitter twitter = userTwitter();
        if (twitter == null) {
            listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "not connected", null);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    User user = twitter.verifyCredentials();
                    Bundle bundle = tokenBundle();
                    bundle.putString("KEY_PERSON_NAME", user.getName());
                    bundle.putString("KEY_PICTURE_URL", user.getProfileImageURLHttps());
                    bundle.putString("KEY_EMAIL", user.getEmail());
                    answer(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                } catch (TwitterException e) {
                    answer(listener, e.getStatusCode() == 401 ? NXToyErrorCode.TWITTER_INVALID_TOKEN.getCode() : NXToyErrorCode.TWITTER_SHOW_USER_FAILED.getCode(), e.toString(), null);
                }
            }
        });
    }

    /** The users the user follows, a page at a time: next reads the page after the last one read. */
    @Override
    public void getFriends(Context context, final boolean next, final NPAuthFriendsListener listener) {
        final Twitter twitter = userTwitter();
        if (twitter == null) {
            listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "not connected", false, null);
            return;
        }
        if (next && nextFriendsCursor == 0) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", false, new ArrayList<NPAuthUser>());
            return;
        }
        final long cursor = next ? nextFriendsCursor : -1;
        final long userId = getPref().getLong(PREF_USER_ID, -1);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PagableResponseList<User> page = twitter.getFriendsList(userId, cursor);
                    final List<NPAuthUser> friends = new ArrayList<>();
                    for (User user : page) {
                        NPAuthUser friend = new NPAuthUser();
                        friend.memID = String.valueOf(user.getId());
                        friend.name = user.getName();
                        friend.pictureURL = user.getProfileImageURLHttps();
                        friends.add(friend);
                    }
                    nextFriendsCursor = page.getNextCursor();
                    final boolean hasNext = page.hasNext();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", hasNext, friends);
                        }
                    });
                } catch (final TwitterException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(), e.toString(), false, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "not connected", null);
            return;
        }
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", tokenBundle());
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "", null);
    }

    @Override
    public boolean isConnected() {
        return getPref().getString(PREF_TOKEN, null) != null;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
