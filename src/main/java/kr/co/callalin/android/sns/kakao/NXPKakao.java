/*
 * Adapts the KG game SDK to the NPAuthPlugin callback contract, turning each asynchronous KGResult
 * into an NXToyErrorCode integer, a description and an optional Bundle. Login, getUserInfo and
 * both friend requests first go through refreshLocalPlayer. That method checks the KGSession login
 * state and refreshes the profile; on two token-related codes it logs out and then reports not
 * connected. Invitable friends fetched page by page are cached by member key, and
 * sendInviteMessage can only target a friend found in that cache. Two boolean flags in
 * SharedPreferences outlive the instance: whether a login has ever completed, which feeds
 * isConnectionSupported, and nickname-usage consent.
 */
package kr.co.callalin.android.sns.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.kakaogame.KGIdpProfile;
import com.kakaogame.KGKakaoAuthType;
import com.kakaogame.KGKakaoGuildChat;
import com.kakaogame.KGKakaoInvitation;
import com.kakaogame.KGKakaoProfile;
import com.kakaogame.KGKakaoTalkMessage;
import com.kakaogame.KGLocalPlayer;
import com.kakaogame.KGPlayer;
import com.kakaogame.KGResult;
import com.kakaogame.KGResultCallback;
import com.kakaogame.KGSession;
import com.kakaogame.KGSessionForCustomUI;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Instance state is the initialized flag and the invitable-friend cache; the preference flags are
 * shared by every instance opened on the same file.
 */
public class NXPKakao extends NPAuthPlugin {

    public static final String SERVICE_NAME = "kakao";

    /**
     * Public Bundle keys for results. Result Bundles also use the inline literals "KEY_ID",
     * "KEY_PERSON_NAME", "KEY_PICTURE_URL" and "KEY_ACCESSTOKEN", so readers must match those
     * exact strings.
     */
    public static final String KEY_MEMBER_KEY = "KEY_MEMBER_KEY";
    public static final String KEY_PROFILE_IMAGE_URL = "KEY_PROFILE_IMAGE_URL";
    public static final String KEY_FRIEND_LIST = "KEY_FRIEND_LIST";
    public static final String KEY_IS_ALLOWED_MESSAGE = "KEY_IS_ALLOWED_MESSAGE";
    public static final String KEY_INVITABLE_FRIENDS_COUNT = "KEY_INVITABLE_FRIENDS_COUNT";
    public static final String KEY_REMAINING_INVITE_COUNT = "KEY_REMAINING_INVITE_COUNT";
    public static final String KEY_REMAINING_GROUP_MESSAGE_COUNT = "KEY_REMAINING_GROUP_MESSAGE_COUNT";

    /**
     * Both flags default to false when absent, and code in this class only ever writes true to
     * them, so once set they stay set for the life of the preference file.
     */
    private static final String PREF_KEY_HAS_LOGGED_IN = "PREF_KEY_HAS_LOGGED_IN";
    private static final String PREF_KEY_NICKNAME_USAGE_AGREED = "PREF_KEY_NICKNAME_USAGE_AGREED";

    /**
     * A fixed file name, so every instance and every launch reads and writes the same flags.
     */
    private static final String KAKAO_PREF_NAME = "nxpKakaoPreferences";

    /**
     * Filled by loadInvitableFriends and read by sendInviteMessage. Profiles whose member key is
     * null or empty are never stored, and a later profile with an existing key replaces the
     * earlier one.
     */
    private final HashMap<String, KGKakaoProfile> invitableFriends = new HashMap<>();

    private final SharedPreferences preferences;

    /**
     * Becomes true only after KGSession.start reports success, so a failed start leaves it false
     * and the next initialize call retries. Nothing here resets it, including logout.
     */
    private boolean initialized = false;

    public NXPKakao(Context applicationContext) {
        super(applicationContext);
        // MODE_PRIVATE keeps the file to this app; the context handed to super is also read later
        // through the inherited applicationContext field.
        this.preferences = applicationContext.getSharedPreferences(KAKAO_PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public boolean supportSocialConnectWithGuest() {
        return false;
    }

    /**
     * Returns true when any one of four conditions holds: the app locale is KO_KR, the device
     * default locale maps to KO_KR, the configured country is Korea, or a login has completed
     * before. For example, with an English app locale, an en_US device and a US country, the
     * result still comes out true once PREF_KEY_HAS_LOGGED_IN was stored by an earlier loginKakao.
     */
    public boolean isConnectionSupported() {
        NXToyLocaleManager manager = NXToyLocaleManager.getInstance(applicationContext);
        NXLocale.LOCALE locale = manager.getLocale();
        // Locale.toString yields the language_COUNTRY form, for example "ko_KR";
        // NXLocale.getLocaleCode does the mapping to its enum.
        NXLocale.LOCALE deviceLocale = NXLocale.getLocaleCode(Locale.getDefault().toString());
        NXLocale.COUNTRY country = manager.getCountry();
        boolean hasLoggedIn = preferences.getBoolean(PREF_KEY_HAS_LOGGED_IN, false);
        ToyLog.d("NXPKakao.isConnectionSupported",
                "locale", locale.name(),
                "deviceLocale", deviceLocale.name(),
                "country", country.name(),
                "hasLoggedIn", "" + hasLoggedIn);

        // All values are logged before this check, so the log shows every input even when an
        // earlier term short-circuits the result.
        return locale == NXLocale.LOCALE.KO_KR ||
                deviceLocale == NXLocale.LOCALE.KO_KR ||
                country == NXLocale.COUNTRY.Korea ||
                hasLoggedIn;
    }

    /**
     * Idempotent after one success: later calls report SUCCESS at once without touching the SDK. A
     * failed start is reported as KAKAO_LOGIN_FAILED with the SDK description, and a null listener
     * is allowed on every path.
     */
    public void initialize(Activity activity, NPAuthListener listener) {
        if (initialized) {
            ToyLog.d("NXPKakao.initialize - Already initialized");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            }
            return;
        }

        // The start is asynchronous, so the flag and the listener are only updated inside this
        // callback.
        KGSession.start(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                ToyLog.d("NXPKakao.initialize ",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());
                if (!result.isSuccess()) {
                    if (listener != null) {
                        listener.onResult(NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode(), result.getDescription(), null);
                    }
                    return;
                }
                // The flag is set before the listener runs, so a call to initialize from inside
                // that listener sees the finished state and does not start the session again.
                initialized = true;
                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                }
            }
        });
    }

    /**
     * Tries to reuse an existing session first. If refreshLocalPlayer reports SUCCESS, its Bundle
     * (KEY_ID, KEY_MEMBER_KEY, KEY_ACCESSTOKEN) is passed through as is. Any other outcome,
     * including KAKAO_GET_USERINFO_FAILED, falls through to the interactive loginKakao.
     */
    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        refreshLocalPlayer(activity.getApplicationContext(), new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultDesc, Bundle data) {
                if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // data is non-null here because refreshLocalPlayer only sends SUCCESS together
                    // with a filled Bundle.
                    ToyLog.d("NXPKakao.login - Already logged in", "playerId", data.getString("KEY_ID"));
                    if (listener != null) {
                        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", data);
                    }
                    return;
                }

                // The reuse path above never writes PREF_KEY_HAS_LOGGED_IN; only a completed
                // interactive login does.
                loginKakao(activity, listener);
            }
        });
    }

    /**
     * Runs the SDK login with KakaoAllType. Failures are mapped to plugin codes; success is
     * confirmed by reading the current local player before anything is reported.
     */
    private void loginKakao(Activity activity, final NPAuthListener listener) {
        KGSessionForCustomUI.loginKakao(activity, KGKakaoAuthType.KakaoAllType, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (!result.isSuccess()) {
                    ToyLog.d("NXPKakao.loginKakao - Failed",
                            "resultCode", result.getCode(),
                            "resultDesc", result.getDescription(),
                            "resultMessage", result.getMessage());

                    if (listener != null) {
                        // Mapping: 1001, 2001 and 2004 become KAKAO_NETWORK_ERROR, 403 becomes
                        // KAKAO_FORBIDDEN, 9001 becomes KAKAO_LOGIN_CANCELED, and any other code
                        // becomes KAKAO_LOGIN_FAILED. The SDK description is always passed along.
                        switch (result.getCode()) {
                            case 1001:
                            case 2001:
                            case 2004:
                                listener.onResult(NXToyErrorCode.KAKAO_NETWORK_ERROR.getCode(), result.getDescription(), null);
                                break;

                            case 403:
                                listener.onResult(NXToyErrorCode.KAKAO_FORBIDDEN.getCode(), result.getDescription(), null);
                                break;

                            // 사용자가 명시적으로 로그인을 취소한 경우
                            case 9001:
                                listener.onResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), result.getDescription(), null);
                                break;

                            default:
                                listener.onResult(NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode(), result.getDescription(), null);
                                break;
                        }
                    }

                    return;
                }

                // A successful SDK result is not enough on its own. With no current player this is
                // reported as KAKAO_LOGIN_FAILED with a fixed message, and the login flag is not
                // stored.
                KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
                if (localPlayer == null) {
                    int errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
                    ToyLog.d("NXPKakao.loginKakao - Failed",
                            "errorCode", errorCode,
                            "errorDetail", "Player Id is null or empty.");
                    if (listener != null) {
                        listener.onResult(errorCode, "Player Id is null or empty.", null);
                    }
                    return;
                }

                String playerId = localPlayer.getPlayerId();
                String memberKey = localPlayer.getMemberKey();
                ToyLog.d("NXPKakao.loginKakao - Success",
                        "playerId", playerId,
                        "memberKey", memberKey);

                // Written only after a confirmed player, and from then on isConnectionSupported
                // returns true whatever the locale. apply writes asynchronously.
                preferences.edit().putBoolean(PREF_KEY_HAS_LOGGED_IN, true).apply();

                if (listener != null) {
                    // Same three keys as the Bundle from refreshLocalPlayer, so callers of login
                    // read one shape on both paths.
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ID", playerId);
                    bundle.putString(KEY_MEMBER_KEY, memberKey);
                    // The token is read from KGSession at the moment of the callback, not from the
                    // login result.
                    bundle.putString("KEY_ACCESSTOKEN", KGSession.getAccessToken());
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                }
            }
        });
    }

    /**
     * The SDK logout needs a running Activity, which comes from the NPAccount singleton rather
     * than from the arguments. Either a missing NPAccount or an Activity that is not running fails
     * with KAKAO_LOGOUT_FAILED before any state changes.
     */
    @Override
    public void logout(Context applicationContext, final NPAuthListener listener) {
        if (NPAccount.getInstance() == null) {
            int errorCode = NXToyErrorCode.KAKAO_LOGOUT_FAILED.getCode();
            ToyLog.d("NXPKakao.logout - Failed",
                    "errorCode", errorCode,
                    "errorDetail", "NPAccount is null.");
            if (listener != null) {
                listener.onResult(errorCode, "NPAccount is null.", null);
            }
            return;
        }

        Activity activity = NPAccount.getInstance().getActivity();
        if (NXActivityUtil.isNotRunningActivity(activity)) {
            int errorCode = NXToyErrorCode.KAKAO_LOGOUT_FAILED.getCode();
            ToyLog.d("NXPKakao.logout - Failed",
                    "errorCode", errorCode,
                    "errorDetail", "Activity is not running");
            if (listener != null) {
                listener.onResult(errorCode, "Activity is not running", null);
            }
            return;
        }

        // The invitable cache is cleared once both checks pass and before the SDK call, so it is
        // empty afterwards whatever the SDK reports. A later sendInviteMessage then needs a fresh
        // load at offset 0.
        clearInvitableFriends();

        KGSessionForCustomUI.logout(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                ToyLog.d("NXPKakao.logout",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());
                // The SDK result is only logged; the listener receives SUCCESS either way.
                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                }
            }
        });
    }

    /**
     * Synchronous read of the SDK's current player, with no refresh and no connection check. It
     * returns null when there is no player.
     */
    public String getCurrentPlayerId() {
        KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
        if (localPlayer == null) {
            ToyLog.d("NXPKakao.getCurrentPlayerId - currentPlayer is null");
            return null;
        } else {
            String playerId = localPlayer.getPlayerId();
            ToyLog.d("NXPKakao.getCurrentPlayerId", "playerId", playerId);
            return playerId;
        }
    }

    /**
     * Same pattern as getCurrentPlayerId, but returns the member key; null when there is no
     * current player.
     */
    public String getCurrentMemberKey() {
        KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
        if (localPlayer == null) {
            ToyLog.d("NXPKakao.getCurrentMemberKey - currentPlayer is null");
            return null;
        } else {
            String memberKey = localPlayer.getMemberKey();
            ToyLog.d("NXPKakao.getCurrentMemberKey", "memberKey", memberKey);
            return memberKey;
        }
    }

    /**
     * The shared gate for login, getUserInfo and the friend requests. The local KGSession check
     * comes first, so a session that is not logged in gets KAKAO_NOT_CONNECTED with no network
     * call. Otherwise the IdP profile is refreshed and the current player is reported.
     */
    public void refreshLocalPlayer(final Context applicationContext, final NPAuthListener listener) {
        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
            }
            return;
        }

        // The refresh updates the profile that KGLocalPlayer.getCurrentPlayer later returns, which
        // callers such as getUserInfo read right after SUCCESS.
        KGIdpProfile.refreshLocalIdpProfile(new KGResultCallback<KGIdpProfile>() {
            @Override
            public void onResult(KGResult<KGIdpProfile> result) {
                ToyLog.d("NXPKakao.reloadUserInfo - refreshLocalIdpProfile",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());

                if (!result.isSuccess()) {
                    // Codes -401 and 4010 trigger a logout and then KAKAO_NOT_CONNECTED. Any other
                    // failure returns KAKAO_GET_USERINFO_FAILED and keeps the session. For
                    // example, 4010 clears the invitable cache, runs the SDK logout and yields
                    // KAKAO_NOT_CONNECTED, so login() moves on to loginKakao.
                    switch (result.getCode()) {
                        case -401:
                        case 4010:
                            logout(applicationContext, new NPAuthListener() {
                                @Override
                                public void onResult(int resultCode, String resultDesc, Bundle data) {
                                    if (listener != null) {
                                        // 로그아웃 처리 후 로그아웃 실패로 간주하여도, 일관된 결과를 반환하기 위해 토큰이 무효화 된 상태로 간주하도록 KAKAO_NOT_CONNECTED 에러를 반환한다.
                                        listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
                                    }
                                }
                            });
                            break;

                        default:
                            if (listener != null) {
                                // 카카오 로그인의 연결이 끊기지 않은 상태의 에러가 발생하는 경우 에러를 리턴하도록 한다.
                                listener.onResult(NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode(), result.getDescription(), null);
                            }
                    }
                    return;
                }

                // With no listener the refresh still runs for its effect on the SDK profile; there
                // is just nobody to report to.
                if (listener == null) {
                    return;
                }

                // The player is read again after the refresh, and a missing one is treated as not
                // connected rather than as an error.
                KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
                if (localPlayer == null) {
                    listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("KEY_ID", localPlayer.getPlayerId());
                bundle.putString(KEY_MEMBER_KEY, localPlayer.getMemberKey());
                bundle.putString("KEY_ACCESSTOKEN", KGSession.getAccessToken());
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        });
    }

    @Override
    public void getAccessToken(Context applicationContext, NPAuthListener listener) {
    }

    /**
     * Refreshes first, then builds a fuller Bundle from the player's profile. A failed refresh is
     * forwarded unchanged (code, description and data), so callers may see KAKAO_NOT_CONNECTED or
     * KAKAO_GET_USERINFO_FAILED here.
     */
    @Override
    public void getUserInfo(final Context applicationContext, final NPAuthListener listener) {
        refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultDesc, Bundle data) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(resultCode, resultDesc, data);
                    }
                    return;
                }

                // Read after a SUCCESS from refreshLocalPlayer, which reports SUCCESS only when
                // getCurrentPlayer returned a player at that moment.
                KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
                String playerId = localPlayer.getPlayerId();
                String memberKey = localPlayer.getMemberKey();
                ToyLog.d("NXPKakao.getUserInfo - Success",
                        "playerId", playerId,
                        "memberKey", memberKey);

                if (listener != null) {
                    // Requires the player's IdP profile to be a KGKakaoProfile; the cast throws
                    // ClassCastException otherwise.
                    KGKakaoProfile profile = (KGKakaoProfile) localPlayer.getIdpProfile();
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ID", playerId);
                    bundle.putString(KEY_MEMBER_KEY, memberKey);
                    bundle.putString("KEY_PERSON_NAME", profile.getNickname());
                    bundle.putString(KEY_PROFILE_IMAGE_URL, profile.getProfileImageUrl());
                    bundle.putString("KEY_PICTURE_URL", profile.getThumbnailImageUrl());
                    bundle.putBoolean(KEY_IS_ALLOWED_MESSAGE, profile.isAllowedMessage());
                    bundle.putInt(KEY_REMAINING_INVITE_COUNT, profile.getRemainingInviteCount());
                    bundle.putInt(KEY_REMAINING_GROUP_MESSAGE_COUNT, profile.getRemainingGroupMessageCount());
                    bundle.putString("KEY_ACCESSTOKEN", KGSession.getAccessToken());
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                }
            }
        });
    }

    /**
     * Synchronous token read with no connection check and no profile refresh, unlike the Bundles
     * built after refreshLocalPlayer.
     */
    public String getAccessToken() {
        return KGSession.getAccessToken();
    }

    /**
     * Callback form of isConnected. A null listener returns before the session is even checked,
     * and not connected is reported as KAKAO_NOT_CONNECTED.
     */
    @Override
    public void isConnect(Context applicationContext, NPAuthListener listener) {
        if (listener == null) {
            return;
        }

        if (isConnected()) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        } else {
            listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected.", null);
        }
    }

    @Override
    public boolean isConnected() {
        // Only the SDK's local login state is consulted; no request is made and the token is not
        // validated here, which is why refreshLocalPlayer handles token failures separately.
        boolean isLoggedIn = KGSession.isLoggedIn();
        ToyLog.d("NXPKakao.isConnected", "isLoggedIn", isLoggedIn);
        return isLoggedIn;
    }


    @Override
    public boolean needToLinkMemIdToNpsn() {
        return true;
    }

    @Override
    public void getFriends(Context applicationContext, boolean forceGet, NPAuthFriendsListener listener) {
    }

    /**
     * Errors from the refresh are forwarded unchanged, so a caller can get refresh codes instead
     * of KAKAO_GET_FRIENDS_FAILED.
     */
    public void getFriends(Context applicationContext, final NPAuthListener listener) {
        // 카카오톡 유저 정보를 갱신하기 위해 회원 정보 요청 후 친구 목록을 얻는다.
        refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultDesc, Bundle data) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(resultCode, resultDesc, data);
                    }
                    return;
                }

                loadFriends(listener);
            }
        });
    }

    /**
     * Loads friend players and flattens each into a Bundle under KEY_FRIEND_LIST. These friends
     * are not put into the invitable cache, so they cannot be passed to sendInviteMessage unless
     * the invitable load also returns them.
     */
    private void loadFriends(final NPAuthListener listener) {
        KGPlayer.loadFriendPlayers(new KGResultCallback<List<KGPlayer>>() {
            @Override
            public void onResult(KGResult<List<KGPlayer>> result) {
                if (!result.isSuccess()) {
                    ToyLog.d("NXPKakao.getFriends - Failed loadFriendPlayers",
                            "resultCode", result.getCode(),
                            "resultDesc", result.getDescription(),
                            "resultMessage", result.getMessage());

                    if (listener == null) {
                        return;
                    }

                    // 7202 becomes KAKAO_NOT_KAKAOTALK_USER, the same mapping used for invitable
                    // friends, message settings and invites; every other failure becomes
                    // KAKAO_GET_FRIENDS_FAILED.
                    if (result.getCode() == 7202) {
                        listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), result.getDescription(), null);
                    } else {
                        listener.onResult(NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode(), result.getDescription(), null);
                    }

                    return;
                }

                // The friend list is attached to the result Bundle before the loop fills it.
                Bundle bundle = new Bundle();
                ArrayList<Bundle> friendList = new ArrayList<>();
                ArrayList<String> playerIds = new ArrayList<>();
                bundle.putParcelableArrayList(KEY_FRIEND_LIST, friendList);

                List<KGPlayer> kakaoFriends = result.getContent();
                // Null content is treated as an empty list: the listener still gets SUCCESS, with
                // an empty KEY_FRIEND_LIST and a log of count 0 and "[]".
                if (kakaoFriends != null) {
                    for (KGPlayer friend : kakaoFriends) {
                        // Requires each friend's IdP profile to be a KGKakaoProfile. Unlike
                        // invitable-friend entries, these Bundles carry KEY_ID and the
                        // remaining-count keys.
                        KGKakaoProfile profile = (KGKakaoProfile) friend.getIdpProfile();
                        String friendId = friend.getPlayerId();
                        Bundle friendInfo = new Bundle();
                        friendInfo.putString("KEY_ID", friendId);
                        friendInfo.putString(KEY_MEMBER_KEY, profile.getMemberKey());
                        friendInfo.putString("KEY_PERSON_NAME", profile.getNickname());
                        friendInfo.putString(KEY_PROFILE_IMAGE_URL, profile.getProfileImageUrl());
                        friendInfo.putString("KEY_PICTURE_URL", profile.getThumbnailImageUrl());
                        friendInfo.putBoolean(KEY_IS_ALLOWED_MESSAGE, profile.isAllowedMessage());
                        friendInfo.putInt(KEY_REMAINING_INVITE_COUNT, profile.getRemainingInviteCount());
                        friendInfo.putInt(KEY_REMAINING_GROUP_MESSAGE_COUNT, profile.getRemainingGroupMessageCount());
                        friendList.add(friendInfo);

                        // The player ids are gathered only for the success log line.
                        playerIds.add(friendId);
                    }
                }

                ToyLog.d("NXPKakao.getFriends - Success",
                        "count", friendList.size(),
                        "playerIds", "[" + TextUtils.join(", ", playerIds) + "]");

                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                }
            }
        });
    }

    /**
     * Paged request; offset and limit go unchanged to loadInvitableFriends after a successful
     * refresh, and refresh errors are forwarded as they are.
     */
    public void getInvitableFriends(Context applicationContext, final int offset, final int limit, final NPAuthListener listener) {
        // 카카오톡 유저 정보를 갱신하기 위해 회원 정보 요청 후 초대 가능 친구 목록을 얻는다.
        refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultDesc, Bundle data) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(resultCode, resultDesc, data);
                    }
                    return;
                }

                loadInvitableFriends(offset, limit, listener);
            }
        });
    }

    /**
     * Offset 0 starts a new paging sequence, so the cache holds only the friends of the current
     * sequence, and later pages add to it. For example, offset 0 limit 20 followed by offset 20
     * limit 20 leaves up to 40 entries keyed by member key.
     */
    private void loadInvitableFriends(final int offset, final int limit, final NPAuthListener listener) {
        // The clear happens before the request, so a failed first page still leaves the cache
        // empty.
        if (offset == 0) {
            clearInvitableFriends();
        }

        // Offset and limit are passed without checks; bounds are left to the SDK.
        KGKakaoInvitation.loadInvitableFriendProfiles(0, offset, limit, new KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse>() {
            @Override
            public void onResult(KGResult<KGKakaoProfile.KGKakaoFriendsResponse> result) {
                if (!result.isSuccess()) {
                    ToyLog.d("NXPKakao.getInvitableFriends - Failed loadInvitableFriendProfiles",
                            "resultCode", result.getCode(),
                            "resultDesc", result.getDescription(),
                            "resultMessage", result.getMessage());
                    if (listener == null) {
                        return;
                    }

                    if (result.getCode() == 7202) {
                        listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), result.getDescription(), null);
                    } else {
                        listener.onResult(NXToyErrorCode.KAKAO_GET_INVITABLE_FRIENDS_FAILED.getCode(), result.getDescription(), null);
                    }

                    return;
                }

                KGKakaoProfile.KGKakaoFriendsResponse response = result.getContent();
                // A successful result without content is reported with the same code as an SDK
                // failure, so only the fixed description tells the two apart.
                if (response == null) {
                    int errorCode = NXToyErrorCode.KAKAO_GET_INVITABLE_FRIENDS_FAILED.getCode();
                    ToyLog.d("NXPKakao.getInvitableFriends - Failed",
                            "errorCode", errorCode,
                            "errorDetail", "KGKakaoFriendsResponse is null");
                    if (listener != null) {
                        listener.onResult(errorCode, "KGKakaoFriendsResponse is null", null);
                    }
                    return;
                }

                List<KGKakaoProfile> responseFriendList = response.getFriendList();

                Bundle bundle = new Bundle();
                ArrayList<Bundle> friendListBundleList = new ArrayList<>();
                bundle.putParcelableArrayList(KEY_FRIEND_LIST, friendListBundleList);
                // The count is the response's total, not the size of this page, so callers can
                // plan further offsets. For example, a total of 57 with limit 20 needs pages at
                // offsets 0, 20 and 40.
                bundle.putInt(KEY_INVITABLE_FRIENDS_COUNT, response.getTotalCount());

                if (responseFriendList != null) {
                    for (KGKakaoProfile friend : responseFriendList) {
                        Bundle friendBundle = new Bundle();
                        // These Bundles carry no KEY_ID; the member key is the value to pass to
                        // sendInviteMessage.
                        friendBundle.putString(KEY_MEMBER_KEY, friend.getMemberKey());
                        friendBundle.putString("KEY_PERSON_NAME", friend.getNickname());
                        friendBundle.putString(KEY_PROFILE_IMAGE_URL, friend.getProfileImageUrl());
                        friendBundle.putString("KEY_PICTURE_URL", friend.getThumbnailImageUrl());
                        friendBundle.putBoolean(KEY_IS_ALLOWED_MESSAGE, friend.isAllowedMessage());
                        friendListBundleList.add(friendBundle);

                        // Each profile is cached as it is listed. A friend with an empty member
                        // key still shows up in the Bundle, but an invite to them fails with
                        // KAKAO_NOT_FOUND_INVITABLE_FRIEND.
                        saveInvitableFriend(friend);
                    }
                }

                ToyLog.d("NXPKakao.getInvitableFriends - Success",
                        "count", friendListBundleList.size());

                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                }
            }
        });
    }

    /**
     * Opens the SDK message-permission view directly, without refreshLocalPlayer, so there is no
     * connection check here. On success it returns the chosen setting under
     * KEY_IS_ALLOWED_MESSAGE.
     */
    public void showKakaoMessageSettings(Activity activity, final NPAuthListener listener) {
        KGKakaoTalkMessage.showAllowMessageSettingView(activity, new KGResultCallback<Boolean>() {
            @Override
            public void onResult(KGResult<Boolean> result) {
                ToyLog.d("NXPKakao.showKakaoMessageSettings",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());

                if (listener == null) {
                    return;
                }

                // 7202 maps to KAKAO_NOT_KAKAOTALK_USER; any other failure maps to
                // KAKAO_MESSAGE_SETTINGS_FAILED.
                if (!result.isSuccess()) {
                    if (result.getCode() == 7202) {
                        listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), result.getDescription(), null);
                    } else {
                        listener.onResult(NXToyErrorCode.KAKAO_MESSAGE_SETTINGS_FAILED.getCode(), result.getDescription(), null);
                    }
                    return;
                }

                Bundle bundle = new Bundle();
                // The content is unboxed from Boolean, so a success result must carry a non-null
                // value.
                bundle.putBoolean(KEY_IS_ALLOWED_MESSAGE, result.getContent());

                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        });
    }

    /**
     * The target must be in the invitable cache, so a loadInvitableFriends page that listed this
     * member key has to have run since the last offset-0 load or logout. A null, empty or unknown
     * key fails at once with KAKAO_NOT_FOUND_INVITABLE_FRIEND.
     */
    public void sendInviteMessage(final String memberKey, String message, Map<String, String> metaInfo, final NPAuthListener listener) {
        // Final so the callback can report the target's nickname.
        final KGKakaoProfile targetFriendProfile = getInvitableFriend(memberKey);
        if (targetFriendProfile == null) {
            int errorCode = NXToyErrorCode.KAKAO_NOT_FOUND_INVITABLE_FRIEND.getCode();
            ToyLog.d("NXPKakao.sendInviteMessage - Failed",
                    "errorCode", errorCode,
                    "errorDetail", "Failed getInvitableFriend with memberKey.");

            if (listener != null) {
                listener.onResult(errorCode, "Failed getInvitableFriend with memberKey.", null);
            }
            return;
        }

        KGKakaoInvitation.sendInviteMessage(
                0,
                targetFriendProfile,
                message,
                metaInfo,
                new KGResultCallback<Void>() {
                    @Override
                    public void onResult(KGResult<Void> result) {
                        int errorCode;
                        if (result.isSuccess()) {
                            ToyLog.d("NXPKakao.sendInviteMessage - Success");
                            errorCode = NXToyErrorCode.SUCCESS.getCode();
                        } else {
                            ToyLog.d("NXPKakao.sendInviteMessage - Failed",
                                    "resultCode", result.getCode(),
                                    "resultDesc", result.getDescription(),
                                    "resultMessage", result.getMessage());
                            // 7202 maps to KAKAO_NOT_KAKAOTALK_USER, 7001 to
                            // KAKAO_EXCEED_MONTHLY_USAGE, 7002 to KAKAO_EXCEED_DAILY_USAGE, 7101
                            // to KAKAO_MESSAGE_SETTING_DISABLE, and anything else to
                            // KAKAO_SEND_INVITE_MESSAGE_FAILED.
                            switch (result.getCode()) {
                                case 7202:
                                    errorCode = NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode();
                                    break;
                                case 7001:
                                    errorCode = NXToyErrorCode.KAKAO_EXCEED_MONTHLY_USAGE.getCode();
                                    break;
                                case 7002:
                                    errorCode = NXToyErrorCode.KAKAO_EXCEED_DAILY_USAGE.getCode();
                                    break;
                                case 7101:
                                    errorCode = NXToyErrorCode.KAKAO_MESSAGE_SETTING_DISABLE.getCode();
                                    break;
                                default:
                                    errorCode = NXToyErrorCode.KAKAO_SEND_INVITE_MESSAGE_FAILED.getCode();
                                    break;
                            }
                        }

                        // The nickname Bundle is sent on success and on failure alike, and the
                        // description is always empty, so callers tell outcomes apart by code
                        // alone.
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PERSON_NAME", targetFriendProfile.getNickname());
                            listener.onResult(errorCode, "", bundle);
                        }
                    }
                }
        );
    }

    /**
     * Reads consent from the preference file, false until setNicknameUsageAgreed runs.
     */
    public boolean isNicknameUsageAgreed() {
        return preferences.getBoolean(PREF_KEY_NICKNAME_USAGE_AGREED, false);
    }

    /**
     * Stores consent as true; this class provides no way to withdraw it.
     */
    public void setNicknameUsageAgreed() {
        preferences.edit().putBoolean(PREF_KEY_NICKNAME_USAGE_AGREED, true).apply();
    }

    /**
     * The SDK view has three outcomes. Agreement gives SUCCESS; refusal gives
     * KAKAO_GUILD_CHAT_AGREEMENT_CANCELED with a fixed message; an SDK failure gives the same code
     * with the SDK description.
     */
    public void showGuildChatAgreement(Activity activity, final NPAuthListener listener) {
        KGKakaoGuildChat.showGuildChatAgreementView(activity, new KGResultCallback<Boolean>() {
            @Override
            public void onResult(KGResult<Boolean> result) {
                ToyLog.d("NXPKakao.showGuildChatAgreement ",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());

                if (listener == null) {
                    return;
                }

                if (!result.isSuccess()) {
                    // 실패한 경우에도 동의 거부와 같은 에러 코드로 처리한다.
                    listener.onResult(NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode(), result.getDescription(), null);
                    return;
                }

                // The content is unboxed from Boolean, so a success result must carry a non-null
                // value.
                if (result.getContent()) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                } else {
                    listener.onResult(NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode(), "User disagrees with the agreement", null);
                }
            }
        });
    }

    /**
     * Called on logout and when an offset-0 page load starts.
     */
    private void clearInvitableFriends() {
        invitableFriends.clear();
    }

    /**
     * Skips profiles with no member key, since they could never be looked up. A repeated key
     * overwrites the earlier profile.
     */
    private void saveInvitableFriend(KGKakaoProfile profile) {
        String memberKey = profile.getMemberKey();
        if (NXStringUtil.isNullOrEmpty(memberKey)) {
            return;
        }

        invitableFriends.put(memberKey, profile);
    }

    /**
     * Returns null for a blank key without touching the map, and null for any key absent from the
     * current cache.
     */
    private KGKakaoProfile getInvitableFriend(String memberKey) {
        if (NXStringUtil.isNullOrEmpty(memberKey)) {
            return null;
        }

        return invitableFriends.get(memberKey);
    }

}
