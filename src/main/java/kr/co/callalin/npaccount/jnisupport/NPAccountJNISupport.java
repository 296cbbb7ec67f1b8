/*
 * Exposes NPAccount and a few related singletons through static methods that take every argument,
 * including the NPAccount instance, as a parameter, so the class keeps no state of its own. Most
 * methods that receive an Activity post their work with runOnUiThread and return at once, and the
 * result then arrives only through the supplied listener. Methods without an Activity run on the
 * calling thread and return NPAccount's answer directly. Arguments that arrive as JSON or base64
 * text are decoded into typed objects before forwarding, and a parse failure is printed and
 * usually turns into a null argument. A few methods adapt callbacks or reach helpers through
 * reflection.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.store.internal.Utility;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.network.session.socket.NXPWebSocket;
import kr.co.callalin.mdev.network.session.socket.listener.NXPSessionMessageObserver;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.listener.NXPPushTokenListener;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeMembershipListener;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeOffersListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxEventObserver;
import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;
import kr.co.callalin.npaccount.mailbox.NXPMailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyPushStatusResult;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.sns.NXPKakaoOptions;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountJNISupport {

    /**
     * Runs on the caller's thread and returns NPAccount's boolean unchanged, so it can be used
     * synchronously; nothing is checked or mapped here.
     */
    public static boolean isAuthCrashError(NPAccount NPAccount, int errorCode) {
        return NPAccount.isAuthCrashError(errorCode);
    }

    /**
     * Forwarded directly on the calling thread with the listener object as given. There is no
     * UI-thread hop, unlike the Activity-taking methods below.
     */
    public static void registerPush(NPAccount NPAccount, NPListener listener) {
        NPAccount.registerPush(listener);
    }

    /**
     * Also runs on the calling thread. It hands the listener straight to NPAccount.unregisterPush
     * without looking it up or comparing it here.
     */
    public static void unregisterPush(NPAccount NPAccount, NPListener listener) {
        NPAccount.unregisterPush(listener);
    }

    /**
     * Posts gcmInit to the UI thread. If the caller is already on it, runOnUiThread runs the
     * Runnable immediately; otherwise it is queued and this method returns first. The parameters
     * are final so the anonymous Runnable can capture them.
     */
    public static void pushInit(final NPAccount NPAccount, final Activity activity, final NPGCMListener listener, final boolean useFuseAd, final String senderId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.gcmInit(activity, listener, useFuseAd, senderId);
            }
        });
    }

    /**
     * Same UI-thread hop as the overload above, with a token listener passed ahead of the general
     * listener. Both listeners and the remaining values go to gcmInit in that order.
     */
    public static void pushInit(final NPAccount NPAccount, final Activity activity, final NXPPushTokenListener tokenListener, final NPGCMListener listener, final boolean useFuseAd, final String senderId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.gcmInit(activity, tokenListener, listener, useFuseAd, senderId);
            }
        });
    }

    /**
     * The login flow is started on the UI thread, and the method returns before it runs. The
     * caller learns the outcome only through the listener.
     */
    public static void login(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.login(activity, listener);
            }
        });
    }

    /**
     * snsType is passed through as a plain int with no range check in this layer, so any value
     * reaches NPAccount.login unchanged.
     */
    public static void login(final NPAccount NPAccount, final Activity activity, final int snsType, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.login(activity, snsType, listener);
            }
        });
    }

    /**
     * id and token are forwarded verbatim, with no null or empty check, inside the UI-thread
     * Runnable.
     */
    public static void loginForKakao(final NPAccount NPAccount, final Activity activity, final String id, final String token, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.loginForKakao(activity, id, token, listener);
            }
        });
    }

    /**
     * No Activity is needed here, so the call happens on the calling thread.
     */
    public static void unregisterService(final NPAccount NPAccount, final NPListener listener) {
        NPAccount.unregisterService(listener);
    }

    /**
     * Hops to the UI thread because NPAccount.recoverUser is given the Activity.
     */
    public static void recoverUser(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.recoverUser(activity, listener);
            }
        });
    }

    /**
     * Direct call on the caller's thread; completion is reported through the listener.
     */
    public static void logout(final NPAccount NPAccount, final NPListener listener) {
        NPAccount.logout(listener);
    }

    /**
     * Direct call. The user info is delivered to the listener rather than returned.
     */
    public static void getUserInfo(final NPAccount NPAccount, final NPListener listener) {
        NPAccount.getUserInfo(listener);
    }

    /**
     * Wrapped in runOnUiThread like the other calls that pass an Activity to NPAccount.
     */
    public static void verifyRealNameForNexonMembership(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.verifyRealNameForNexonMembership(activity, listener);
            }
        });
    }

    /**
     * Runs on the calling thread. flag and key are passed unchanged to the two-value getFriends.
     */
    public static void getFriends(final NPAccount NPAccount, final int flag, final String key, final NPListener listener) {
        NPAccount.getFriends(flag, key, listener);
    }

    /**
     * Adds a count argument between flag and key and otherwise behaves like the overload above.
     */
    public static void getFriends(final NPAccount NPAccount, final int flag, final int count, final String key, final NPListener listener) {
        NPAccount.getFriends(flag, count, key, listener);
    }

    /**
     * Both share overloads route to commonShare, but the argument order differs. Here imagePath
     * comes before the two user-data strings, and there is no listener, so no result comes back
     * through this path.
     */
    public static void share(final NPAccount NPAccount, final Activity activity, final int snsType, final String imagePath, final String userData1, final String userData2) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.commonShare(activity, snsType, imagePath, userData1, userData2);
            }
        });
    }

    /**
     * In this overload userData1 comes first, then message, then imagePath, and a listener
     * receives the result. A caller must match the exact order of the overload it calls.
     */
    public static void share(final NPAccount NPAccount, final Activity activity, final int snsType, final String userData1, final String message, final String imagePath, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.commonShare(activity, snsType, userData1, message, imagePath, listener);
            }
        });
    }

    /**
     * Shows banners for groupID on the UI thread, with bannerListener handed through unchanged.
     */
    public static void showBanner(final NPAccount NPAccount, final Activity activity, final int groupID, final NPBannerListener bannerListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showBanner(activity, groupID, bannerListener);
            }
        });
    }

    /**
     * Fetches banner data without showing anything, so it runs on the calling thread.
     */
    public static void getBanners(final NPAccount NPAccount, final int groupID, final NPListener listener) {
        NPAccount.getBanners(groupID, listener);
    }

    /**
     * The id and pw strings are passed verbatim to NPAccount.NXLogin on the UI thread.
     */
    public static void NXLogin(final NPAccount NPAccount, final Activity activity, final String id, final String pw, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.NXLogin(activity, id, pw, listener);
            }
        });
    }

    /**
     * Fixes the boolean argument to false. This matches calling the next overload with useContact
     * set to false.
     */
    public static void getNexonSN(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getNexonSN(activity, false, listener);
            }
        });
    }

    /**
     * Forwards the caller's useContact choice instead of the fixed false used above.
     */
    public static void getNexonSN(final NPAccount NPAccount, final Activity activity, final boolean useContact, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getNexonSN(activity, useContact, listener);
            }
        });
    }

    /**
     * Lets the caller supply a title and description along with useContact. All values are passed
     * unchanged on the UI thread.
     */
    public static void getNexonSN(final NPAccount NPAccount, final Activity activity, final String activityTitle, final String activityDescription, final boolean useContact, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getNexonSN(activity, activityTitle, activityDescription, useContact, listener);
            }
        });
    }

    /**
     * UI-thread hop for the channel-based lookup variant.
     */
    public static void getNexonSNByNaverChannel(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getNexonSNByNaverChannel(activity, listener);
            }
        });
    }

    /**
     * Synchronous read on the calling thread; the int comes straight from NPAccount.
     */
    public static int getLoginType(final NPAccount NPAccount) {
        return NPAccount.getLoginType();
    }

    /**
     * The notice is shown without a close callback, so the caller gets no signal when it is
     * dismissed.
     */
    public static void showNotice(final NPAccount NPAccount, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showNotice(activity);
            }
        });
    }

    /**
     * Same as above, but callback is handed to NPAccount so the caller can learn when the notice
     * closes.
     */
    public static void showNotice(final NPAccount NPAccount, final Activity activity, final NPCloseListener callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showNotice(activity, callback);
            }
        });
    }

    /**
     * Displays the FAQ on the UI thread. There is no listener, so nothing is reported back.
     */
    public static void showFAQ(final NPAccount NPAccount, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showFAQ(activity);
            }
        });
    }

    /**
     * groupID is passed unchanged. Like showFAQ, this method reports nothing back.
     */
    public static void showForum(final NPAccount NPAccount, final Activity activity, final int groupID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showForum(activity, groupID);
            }
        });
    }

    /**
     * UI-thread display call that takes only the Activity.
     */
    public static void showItemProbability(final NPAccount NPAccount, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showItemProbability(activity);
            }
        });
    }

    /**
     * Plain title and URL variant. Both strings are forwarded without checks.
     */
    @Deprecated
    public static void showWeb(final NPAccount NPAccount, final Activity activity, final String menuTitle, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showWeb(activity, menuTitle, url);
            }
        });
    }

    /**
     * Adds postData, which is handed to NPAccount.showWeb as given.
     */
    @Deprecated
    public static void showWeb(final NPAccount NPAccount, final Activity activity, final String menuTitle, final String url, final String postData) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showWeb(activity, menuTitle, url, postData);
            }
        });
    }

    /**
     * Takes the page description as a JSON string. The parsing happens inside the Runnable, so it
     * runs on the UI thread.
     */
    public static void showWeb(final NPAccount NPAccount, final Activity activity, final String jsonWebInfo, final NXPWebSchemeActionListener schemeActionListener, final NPCloseListener closeListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // webInfo starts as null. If fromObject throws, the stack trace is printed and the
                // null stays.
                NXPWebInfo webInfo = null;
                try {
                    webInfo = NXJsonUtil.fromObject(jsonWebInfo, NXPWebInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Scheme-action callbacks are attached only when parsing succeeded, the parsed
                // info lists actions, and a listener was supplied. In every other case the actions
                // keep whatever listener they had.
                if(webInfo != null && webInfo.getSchemeActions() != null && schemeActionListener != null) {
                    // Each action gets its own wrapper, but every wrapper forwards value and
                    // content to the same schemeActionListener. The caller therefore receives all
                    // actions through one callback.
                    for(NXPSchemeAction action : webInfo.getSchemeActions()) {
                        action.setSchemeActionListener(new NXPWebSchemeActionListener() {
                            @Override
                            public void actionPerformed(String value, String content) {
                                schemeActionListener.actionPerformed(value, content);
                            }
                        });
                    }
                }
                // Called even when parsing failed, in which case NPAccount.showWeb receives a null
                // webInfo.
                NPAccount.showWeb(activity, webInfo, closeListener);
            }
        });
    }

    /**
     * The Activity is used only to reach the UI thread; closeWeb itself takes no arguments.
     */
    public static void closeWeb(final NPAccount NPAccount, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.closeWeb();
            }
        });
    }

    /**
     * The url string is forwarded unchanged on the UI thread.
     */
    public static void showEventWeb(final NPAccount NPAccount, final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showEventWeb(activity, url);
            }
        });
    }

    /**
     * Shows the ending banner, and endingBannerListener receives its events.
     */
    public static void showEndingBanner(final NPAccount NPAccount, final Activity activity, final NPEndingBannerListener endingBannerListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showEndingBanner(activity, endingBannerListener);
            }
        });
    }

    /**
     * The parameter string is converted on the calling thread before the Runnable is posted, so
     * only the resulting map is captured. An empty or unparseable param becomes a null map and is
     * forwarded as null.
     */
    public static void showHelpCenter(final NPAccount NPAccount, final Activity activity, final String param) {
        final Map<String, Object> helpCenterTypeMap = convertParamToMap(param);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showHelpCenter(activity, helpCenterTypeMap);
            }
        });
    }

    /**
     * Unlike showHelpCenter, param is passed as the raw string and is not converted with
     * convertParamToMap.
     */
    public static void showTermsList(final NPAccount NPAccount, final Activity activity, final String param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showTermsList(activity, param);
            }
        });
    }

    /**
     * The numeric code is mapped to a country object by NXLocale.getCountryFromCodeNumber before
     * reaching NPAccount. getCountry maps it back with getCountryCodeNumber.
     */
    public static void setCountry(final NPAccount NPAccount, final int countryCode) {
        NPAccount.setCountry(NXLocale.getCountryFromCodeNumber(countryCode));
    }

    /**
     * Reads the current country object and returns its numeric code, the same numbering that
     * setCountry accepts.
     */
    public static int getCountry(final NPAccount NPAccount) {
        return NPAccount.getCountry().getCountryCodeNumber();
    }

    /**
     * Returns NPAccount's letter-code string directly, on the caller's thread.
     */
    public static String getCountryLetterCode(final NPAccount NPAccount) {
        return NPAccount.getCountryLetterCode();
    }

    /**
     * Works like setCountry: the int is turned into a locale object through
     * NXLocale.getLocaleFromCodeNumber.
     */
    public static void setLocale(final NPAccount NPAccount, final int localecode) {
        NPAccount.setLocale(NXLocale.getLocaleFromCodeNumber(localecode));
    }

    /**
     * Returns the numeric locale code, the counterpart of setLocale.
     */
    public static int getLocale(final NPAccount NPAccount) {
        return NPAccount.getLocale().getLocaleCodeNumber();
    }

    /**
     * Synchronous pass-through of the locale letter code.
     */
    public static String getLocaleLetterCode(final NPAccount NPAccount) {
        return NPAccount.getLocaleLetterCode();
    }

    /**
     * Decodes the base64 text with Utility.base64DecodeStr and dispatches it on the calling
     * thread. It does not use runOnUiThread, and it calls the two-argument dispatch, whereas
     * dispatchLocalPush passes an extra true.
     */
    public static void dispatchLocalPushWithEncodedFullBase64(final NPAccount NPAccount, final Activity activity, final String encodedstring){
        NPNotification.dispatch(activity, Utility.base64DecodeStr(encodedstring));
    }

    /**
     * List version of the base64 path: decoded, then passed to dispatchList on the caller's thread
     * without the trailing true flag.
     */
    public static void dispatchLocalPushListWithEncodedFullBase64(final NPAccount NPAccount, final Activity activity, final String listEncodedString){
        NPNotification.dispatchList(activity, Utility.base64DecodeStr(listEncodedString));
    }

    /**
     * Takes notification data as plain text, with no base64 step. It is dispatched on the UI
     * thread using the three-argument form with true.
     */
    public static void dispatchLocalPush(final NPAccount NPAccount, final Activity activity, final String notificationData) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPNotification.dispatch(activity, notificationData, true);
            }
        });
    }

    /**
     * Plain-text list counterpart of dispatchLocalPush, also posted to the UI thread with the true
     * flag.
     */
    public static void dispatchLocalPushList(final NPAccount NPAccount, final Activity activity, final String notificationDataList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPNotification.dispatchList(activity, notificationDataList, true);
            }
        });
    }


    /**
     * Cancels a single notification by its int id on the UI thread.
     */
    public static void cancelLocalPush(final NPAccount NPAccount, final Activity activity, final int notificationID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPNotification.cancel(activity, notificationID);
            }
        });
    }

    /**
     * Expects a JSON array of integer ids, for example "[3,7]", and cancels them all in one
     * NPNotification.cancel call.
     */
    public static void cancelLocalPushList(final NPAccount NPAccount, final Activity activity, final String notificationIDList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToyLog.d("notificationIDs : " + notificationIDList);
                // The TypeToken keeps the generic ArrayList<Integer> type at runtime, so Gson
                // builds Integer elements instead of its default numeric type for untyped lists.
                Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
                List<Integer> notificationIDs = (List<Integer>) NXJsonUtil.fromObject(notificationIDList, type);
                ToyLog.d("notificationIDs : " + notificationIDs.toString());

                // Converts the boxed list to the int[] that NPNotification.cancel takes. For
                // "[3,7]" the loop runs twice and produces {3, 7}; an empty array "[]" produces a
                // zero-length int[].
                int[] notificationIdList = new int[notificationIDs.size()];
                for (int cnt = 0; cnt < notificationIDs.size(); cnt++) {
                    notificationIdList[cnt] = notificationIDs.get(cnt);
                }

                NPNotification.cancel(activity, notificationIdList);
            }
        });
    }

    /**
     * Removes every local notification through NPNotification.cancelAll on the UI thread.
     */
    public static void cancelAllLocalPush(final NPAccount NPAccount, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPNotification.cancelAll(activity);
            }
        });
    }

    /**
     * Opens the achievement UI; the listener receives the outcome.
     */
    public static void showAchievement(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showAchievement(activity, listener);
            }
        });
    }

    /**
     * s and i are forwarded in order. This variant has no listener, so the caller gets no
     * completion signal.
     */
    public static void setStepsAchievement(final NPAccount NPAccount, final Activity activity, final String s, final int i) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.setStepsAchievement(activity, s, i);
            }
        });
    }

    /**
     * Same values as setStepsAchievement, plus a listener that NPAccount calls with the result.
     */
    public static void setStepsAchievementImmediate(final NPAccount NPAccount, final Activity activity, final String s, final int i, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.setStepsAchievementImmediate(activity, s, i, listener);
            }
        });
    }

    /**
     * Takes only s and reports nothing back; the Immediate variant below adds a listener.
     */
    public static void unlockAchievement(final NPAccount NPAccount, final Activity activity, final String s) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.unlockAchievement(activity, s);
            }
        });
    }

    /**
     * Listener-bearing counterpart of unlockAchievement, also posted to the UI thread.
     */
    public static void unlockAchievementImmediate(final NPAccount NPAccount, final Activity activity, final String s, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.unlockAchievementImmediate(activity, s, listener);
            }
        });
    }

    /**
     * s and i are passed unchanged to incrementAchievement, with no listener.
     */
    public static void incrementAchievement(final NPAccount NPAccount, final Activity activity, final String s, final int i) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.incrementAchievement(activity, s, i);
            }
        });
    }

    /**
     * Adds a listener to the increment call, so the caller receives a result.
     */
    public static void incrementAchievementImmediate(final NPAccount NPAccount, final Activity activity, final String s, final int i, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.incrementAchievementImmediate(activity, s, i, listener);
            }
        });
    }

    /**
     * The boolean b and the listener go to loadAchievementData on the UI thread.
     */
    public static void loadAchievementData(final NPAccount NPAccount, final Activity activity, final boolean b, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.loadAchievementData(activity, b, listener);
            }
        });
    }

    /**
     * Opens the full leaderboard list on the UI thread; results go to the listener.
     */
    public static void showAllLeaderBoard(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showAllLeaderBoard(activity, listener);
            }
        });
    }

    /**
     * Opens the leaderboard selected by s.
     */
    public static void showLeaderBoard(final NPAccount NPAccount, final Activity activity, final String s, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showLeaderBoard(activity, s, listener);
            }
        });
    }

    /**
     * s and the long l go to submitScore. No listener is involved, so nothing is reported back.
     */
    public static void submitScore(final NPAccount NPAccount, final Activity activity, final String s, final long l) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.submitScore(activity, s, l);
            }
        });
    }

    /**
     * Listener-bearing counterpart of submitScore.
     */
    public static void submitScoreImmediate(final NPAccount NPAccount, final Activity activity, final String s, final long l, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.submitScoreImmediate(activity, s, l, listener);
            }
        });
    }

    /**
     * The four values s, i, i1 and the listener are forwarded in the same order on the UI thread.
     */
    public static void loadCurrentPlayerLeaderboardScore(final NPAccount NPAccount, final Activity activity, final String s, final int i, final int i1, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.loadCurrentPlayerLeaderboardScore(activity, s, i, i1, listener);
            }
        });
    }

    /**
     * Connects on the UI thread with the Activity; the listener gets the outcome.
     */
    public static void connectGamePlatform(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.connectGamePlatform(activity, listener);
            }
        });
    }

    /**
     * Mirror of connectGamePlatform for disconnecting.
     */
    public static void disconnectGamePlatform(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.disconnectGamePlatform(activity, listener);
            }
        });
    }

    /**
     * NPAccount.logoutGamePlatform receives only the listener; the Activity serves just to reach
     * the UI thread.
     */
    public static void logoutGamePlatform(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.logoutGamePlatform(listener);
            }
        });
    }

    /**
     * Synchronous boolean read on the caller's thread.
     */
    public static boolean isEnableGamePlatform(final NPAccount NPAccount) {
        return NPAccount.isEnableGamePlatform();
    }

    /**
     * The capture is started on the UI thread, and the listener receives the outcome.
     */
    public static void screenCapture(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.screenCapture(activity, listener);
            }
        });
    }

    /**
     * Runs on the calling thread; b and the listener are passed unchanged.
     */
    public static void getPlayerStats(final NPAccount NPAccount, final boolean b, final NPListener listener) {
        NPAccount.getPlayerStats(b, listener);
    }

    /**
     * plateData is converted to a map before posting, so an empty or malformed string yields null.
     * The NPPlateListener adapter passes each NXToyResult object unchanged to the caller's
     * NPListener.onResult.
     */
    public static void showPlate(final NPAccount NPAccount, final Activity activity, final int plateCode, final String plateData, final NPListener listener) {
        final Map<String, Object> plateDataMap = convertParamToMap(plateData);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showPlate(activity, plateCode, plateDataMap, new NPPlateListener() {
                    @Override
                    public void onActionPerformedResult(NXToyResult result) {
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Full overload: the converted map and all five listeners go straight to NPAccount.showPlate
     * without any adapters.
     */
    public static void showPlate(final NPAccount NPAccount, final Activity activity, final int plateCode, final String plateData,
                                 final NPCloseListener closeListener, final NPListener listenerForBackUp, final NPListener listenerForRestore,
                                 final NPListener listenerForUnregister, final NPPlateListener listener) {
        final Map<String, Object> plateDataMap = convertParamToMap(plateData);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showPlate(activity, plateCode, plateDataMap, closeListener, listenerForBackUp, listenerForRestore, listenerForUnregister, listener);
            }
        });
    }

    /**
     * Shows the terms-agreement screen on the UI thread; the listener receives the result.
     */
    public static void showTermsOfAgree(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showTermsOfAgree(activity, listener);
            }
        });
    }

    /**
     * accountType is an int forwarded without validation.
     */
    public static void snsConnect(final NPAccount NPAccount, final Activity activity, final int accountType, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.snsConnect(activity, accountType, listener);
            }
        });
    }

    /**
     * Counterpart of snsConnect with the same argument order.
     */
    public static void snsDisconnect(final NPAccount NPAccount, final Activity activity, final int accountType, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.snsDisconnect(activity, accountType, listener);
            }
        });
    }

    /**
     * Queries connection status through the UI thread; the answer arrives at the listener.
     */
    public static void getSnsConnectionStatus(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getSnsConnectionStatus(activity, listener);
            }
        });
    }

    /**
     * NPAccount.getSnsUserInfo takes accountType before the Activity, the reverse of this method's
     * parameter order.
     */
    public static void getSnsUserInfo(final NPAccount NPAccount, final Activity activity, final int accountType, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getSnsUserInfo(accountType, activity, listener);
            }
        });
    }

    /**
     * Forwards the token-list request on the UI thread.
     */
    public static void getSnsTokenList(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getSnsTokenList(activity, listener);
            }
        });
    }

    /**
     * Runs on the calling thread; the located country arrives through the listener.
     */
    public static void loadLocatedCountry(final NPAccount NPAccount, final NPListener listener) {
        NPAccount.loadLocatedCountry(listener);
    }

    /**
     * Returns the UUID string from NPAccount synchronously.
     */
    public static String getUUID(final NPAccount NPAccount) {
        return NPAccount.getUUID();
    }

    /**
     * Opens data backup with the default title.
     */
    public static void showDataBackup(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showDataBackup(activity, listener);
            }
        });
    }

    /**
     * Adds a caller-supplied activityTitle to the backup screen.
     */
    public static void showDataBackup(final NPAccount NPAccount, final Activity activity, final String activityTitle, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showDataBackup(activity, activityTitle, listener);
            }
        });
    }

    /**
     * Restore counterpart of the first showDataBackup.
     */
    public static void showDataRestore(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showDataRestore(activity, listener);
            }
        });
    }

    /**
     * Restore counterpart that takes a title.
     */
    public static void showDataRestore(final NPAccount NPAccount, final Activity activity, final String activityTitle, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showDataRestore(activity, activityTitle, listener);
            }
        });
    }

    /**
     * Posted to the UI thread; the listener receives the result.
     */
    public static void resolveAlreadyLoginedUser(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.resolveAlreadyLoginedUser(activity, listener);
            }
        });
    }

    /**
     * enterToy is called on the UI thread with the Activity and listener.
     */
    public static void enterToy(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.enterToy(activity, listener);
            }
        });
    }

    /**
     * This overload takes two strings before the listener and the next takes three, so Java tells
     * them apart by argument count.
     */
    public static void showSettlementFund(final NPAccount NPAccount, final Activity activity, final String paymentInfoTid, final String privateOverlay, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showSettlementFund(activity, paymentInfoTid, privateOverlay, listener);
            }
        });
    }

    /**
     * userId, engineVersion and privateOverlay are passed through in the same order.
     */
    public static void showSettlementFund(final NPAccount NPAccount, final Activity activity, final String userId, final String engineVersion, final String privateOverlay, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showSettlementFund(activity, userId, engineVersion, privateOverlay, listener);
            }
        });
    }

    /**
     * Wraps the caller's listener so that any result from the push and SMS settings screen reaches
     * the caller as a single NXToyPushStatusResult.
     */
    public static void showPushNSmsSetting(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPListener newListener = new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        // The error fields and requestTag are copied from whatever result arrived.
                        // pushStatus starts at -1 for results that are neither an on-result nor an
                        // off-result.
                        NXToyPushStatusResult pushStatusResult = new NXToyPushStatusResult();
                        pushStatusResult.errorCode = result.errorCode;
                        pushStatusResult.errorText = result.errorText;
                        pushStatusResult.errorDetail = result.errorDetail;
                        pushStatusResult.requestTag = result.requestTag;
                        pushStatusResult.result.pushStatus = -1;

                        // An on-result sets pushStatus to 1 and an off-result sets it to 0, and
                        // either copies createdAt and status. For example, an NXToyOffPushResult
                        // reaches the caller with pushStatus 0 and the same errorCode; any other
                        // type keeps -1 and leaves createdAt and status unset.
                        if (result instanceof NXToyOnPushResult) {
                            NXToyOnPushResult onPushResult = (NXToyOnPushResult) result;
                            pushStatusResult.result.createdAt = onPushResult.result.createdAt;
                            pushStatusResult.result.status = onPushResult.result.status;
                            pushStatusResult.result.pushStatus = 1;
                        } else if (result instanceof NXToyOffPushResult) {
                            NXToyOffPushResult offPushResult = (NXToyOffPushResult) result;
                            pushStatusResult.result.createdAt = offPushResult.result.createdAt;
                            pushStatusResult.result.status = offPushResult.result.status;
                            pushStatusResult.result.pushStatus = 0;
                        }

                        listener.onResult(pushStatusResult);
                    }
                };
                NPAccount.showPushNSmsSetting(activity, newListener);
            }
        });
    }

    /**
     * Shows the push menu, and the listener receives results unadapted, unlike
     * showPushNSmsSetting.
     */
    public static void showPushMenu(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showPushMenu(activity, listener);
            }
        });
    }

    /**
     * Runs on the calling thread; service info is delivered to the listener.
     */
    public static void getServiceInfo(final NPAccount NPAccount, final NPListener listener) {
        NPAccount.getServiceInfo(listener);
    }

    /**
     * Runs on the calling thread; the advertising id is delivered to the listener.
     */
    public static void getAdvertisingId(final NPAccount NPAccount, final NPListener listener) {
        NPAccount.getAdvertisingId(listener);
    }

    /**
     * productIds is a JSON array such as ["a","b"], parsed into a raw List of two entries. If
     * parsing throws, billingRequestProducts receives null. Everything runs on the calling thread.
     */
    public static void billingRequestProducts(final NPAccount NPAccount, final String productIds, final NPListener listener) {
        List<String> productIdList = null;

        try {
            productIdList = NXJsonUtil.fromObject(productIds, List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NPAccount.billingRequestProducts(productIdList, listener);
    }

    /**
     * This overload posts the same parsing and forwarding to the UI thread by calling the
     * Activity-less overload from inside the Runnable.
     */
    public static void billingRequestProducts(final NPAccount NPAccount, final Activity activity, final String productIds, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingRequestProducts(NPAccount, productIds, listener);
            }
        });
    }

    /**
     * The payment JSON is parsed inside the UI-thread Runnable. If it throws,
     * NPAccount.billingPayment receives null. The type is fully qualified because the local
     * variable shares the class's simple name.
     */
    public static void billingPayment(final NPAccount NPAccount, final Activity activity, final String paymentInfo, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPPaymentInfo NXPPaymentInfo = null;
                try {
                    NXPPaymentInfo = NXJsonUtil.fromObject(paymentInfo, kr.co.callalin.npaccount.billing.NXPPaymentInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                NPAccount.billingPayment(NXPPaymentInfo, activity, listener);
            }
        });
    }

    /**
     * Parses the restore JSON on the UI thread and passes the flag, Activity and listener after
     * it. A failed parse forwards a null restore object.
     */
    public static void billingRestore(final NPAccount NPAccount, final Activity activity, final String restoreInfo, final boolean shouldBeDisappearProgress, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPRestoreInfo restore = null;
                try {
                    restore = NXJsonUtil.fromObject(restoreInfo, NXPRestoreInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                NPAccount.billingRestore(restore, shouldBeDisappearProgress, activity, listener);
            }
        });
    }

    /**
     * purchaseData is passed as the raw string; the Activity serves only to reach the UI thread.
     */
    public static void billingFinishForServerless(final NPAccount NPAccount, final Activity activity, final String purchaseData, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.billingFinishForServerless(purchaseData, listener);
            }
        });
    }

    /**
     * sku is forwarded unchanged on the UI thread.
     */
    public static void openSubscriptionManagement(final NPAccount NPAccount, final Activity activity, final String sku) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.openSubscriptionManagement(activity, sku);
            }
        });
    }

    /**
     * Takes only the Activity.
     */
    public static void openPaymentMethodsManagement(final NPAccount NPAccount, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.openPaymentMethodsManagement(activity);
            }
        });
    }

    /**
     * Parses the options JSON on the calling thread. If parsing throws, NPAccount.setOptions is
     * still called, with null.
     */
    public static void setOptions(final NPAccount NPAccount, final String options) {
        NPOptions npOptions = null;
        try {
            npOptions = NXJsonUtil.fromObject(options, NPOptions.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NPAccount.setOptions(npOptions);
    }

    /**
     * Serializes the current options back to JSON, the same format that setOptions parses.
     */
    public static String getOptions(final NPAccount NPAccount) {
        return NXJsonUtil.toJsonString(NPAccount.getOptions());
    }

    /**
     * price, currency and payload are forwarded synchronously; there is no listener or return
     * value.
     */
    public static void fbLogPurchase(final NPAccount NPAccount, final double price, final String currency, final String payload) {
        NPAccount.fbLogPurchase(price, currency, payload);
    }

    /**
     * This and the next three overloads all run on the calling thread. Java selects among them by
     * the static types of the extra arguments.
     */
    public static void fbLogEvent(final NPAccount NPAccount, final String eventName) {
        NPAccount.fbLogEvent(eventName);
    }

    /**
     * Event name plus one String param.
     */
    public static void fbLogEvent(final NPAccount NPAccount, final String eventName, final String param) {
        NPAccount.fbLogEvent(eventName, param);
    }

    /**
     * The double named i is forwarded as the numeric argument.
     */
    public static void fbLogEvent(final NPAccount NPAccount, final String eventName, final double i) {
        NPAccount.fbLogEvent(eventName, i);
    }

    /**
     * Carries both a numeric value and a String param.
     */
    public static void fbLogEvent(final NPAccount NPAccount, final String eventName, final double valueToSum, final String param) {
        NPAccount.fbLogEvent(eventName, valueToSum, param);
    }

    /**
     * Passes the Application, not the Activity, to fbActivateApp. It runs on the calling thread.
     */
    public static void fbActivateApp(final NPAccount NPAccount, final Activity activity) {
        NPAccount.fbActivateApp(activity.getApplication());
    }

    /**
     * Unlike fbActivateApp, this one hops to the UI thread before calling NPAccount.
     */
    public static void fbFetchDeferredAppLink(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.fbFetchDeferredAppLink(activity, listener);
            }
        });
    }

    /**
     * Although it takes an Activity, this call is not posted with runOnUiThread; it runs on
     * whatever thread calls it.
     */
    public static void fbShare(final NPAccount NPAccount, final Activity activity, final String type, final String url, final String id, final String description, final NPListener listener) {
        NPAccount.fbShare(activity, type, url, id, description, listener);
    }

    /**
     * num and the listener are forwarded on the calling thread.
     */
    public static void fbGetFriends(final NPAccount NPAccount, final int num, final NPListener listener) {
        NPAccount.fbGetFriends(num, listener);
    }


    /**
     * Synchronous pass-through of the boolean flag.
     */
    public static void fbSetIsDebugEnabled(final NPAccount NPAccount, final boolean enable) {
        NPAccount.fbSetIsDebugEnabled(enable);
    }

    /**
     * pushType is an int forwarded unchanged; the result arrives at the listener.
     */
    public static void setPushAgreement(final NPAccount NPAccount, final int pushType, final NPListener listener) {
        NPAccount.setPushAgreement(pushType, listener);
    }

    /**
     * permissions is a JSON array of permission names. It is parsed on the UI thread and converted
     * to String[] for NPAccount.requestPermissions.
     */
    public static void requestPermissions(final NPAccount NPAccount, final Activity activity, final String permissions, final int requestCode, final String rationaleMsg, final NPRuntimePermissionListenerJNISupport runtimePermissionJNIListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] requestPermissions = null;

                try {
                    // If parsing or toArray throws, for example on a null list, the exception is
                    // printed and requestPermissions stays null, which is what NPAccount then
                    // receives.
                    List<String> list = NXJsonUtil.fromObject(permissions, List.class);
                    requestPermissions = list.toArray(new String[list.size()]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NPAccount.requestPermissions(activity, requestPermissions, requestCode, rationaleMsg, new NPRuntimePermissionListener() {
                    @Override
                    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                        // The three callback values are packed into one
                        // NXToyRuntimePermissionResultExt because the caller's listener takes a
                        // single result object.
                        NXToyRuntimePermissionResultExt result = new NXToyRuntimePermissionResultExt();
                        result.result.grantResults = grantResults;
                        result.result.permissions = permissions;
                        result.result.requestCode = requestCode;
                        runtimePermissionJNIListener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Variant driven by a JSON-encoded NXPRequestPermissionInfo instead of a name list, with no
     * rationale message. A failed parse forwards null.
     */
    public static void requestPermissions(final NPAccount NPAccount, final Activity activity, final String jsonData, final int requestCode, final NPRuntimePermissionListenerJNISupport runtimePermissionJNIListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPRequestPermissionInfo NXPRequestPermissionInfo = null;
                try {
                    NXPRequestPermissionInfo = NXJsonUtil.fromObject(jsonData, kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                NPAccount.requestPermissions(activity, NXPRequestPermissionInfo, requestCode, new NPRuntimePermissionListener() {
                    @Override
                    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                        // The same packing as the other overload, so both deliver the same result
                        // shape.
                        NXToyRuntimePermissionResultExt result = new NXToyRuntimePermissionResultExt();
                        result.result.grantResults = grantResults;
                        result.result.permissions = permissions;
                        result.result.requestCode = requestCode;
                        runtimePermissionJNIListener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Uses NPAccount's default caching behavior; the next overload lets the caller choose
     * allowCache.
     */
    public static void getPromotion(final NPAccount NPAccount, final Activity activity, final String adPlacementId, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getPromotion(activity, adPlacementId, listener);
            }
        });
    }

    /**
     * allowCache is forwarded as given on the UI thread.
     */
    public static void getPromotion(final NPAccount NPAccount, final Activity activity, final String adPlacementId, final boolean allowCache, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getPromotion(activity, adPlacementId, allowCache, listener);
            }
        });
    }

    /**
     * Defaults isFullSizeImage to true and delegates to the overload below, which does the
     * UI-thread hop.
     */
    public static void showPromotion(final NPAccount NPAccount, final Activity activity, final String adPlacementId, final NPListener listener) {
        showPromotion(NPAccount, activity, adPlacementId, true, listener);
    }

    /**
     * The single place where showPromotion is posted to the UI thread; the overload above relies
     * on it.
     */
    public static void showPromotion(final NPAccount NPAccount, final Activity activity, final String adPlacementId, final boolean isFullSizeImage, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showPromotion(activity, adPlacementId, isFullSizeImage, listener);
            }
        });
    }

    /**
     * Opens the account menu; npListener receives the results.
     */
    public static void showAccountMenu(final NPAccount NPAccount, final Activity activity, final NPListener npListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showAccountMenu(activity, npListener);
            }
        });
    }

    /**
     * Shows the group's content without a listener, so nothing is reported back.
     */
    public static void showToday(final NPAccount NPAccount, final Activity activity, final int groupID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showToday(activity, groupID);
            }
        });
    }

    /**
     * Adds the checkbox flag and an NPTodayListener, both passed unchanged.
     */
    public static void showToday(final NPAccount NPAccount, final Activity activity, final int groupID, final boolean showCheckboxInBanner, final NPTodayListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showToday(activity, groupID, showCheckboxInBanner, listener);
            }
        });
    }

    /**
     * productType is forwarded unchanged on the UI thread.
     */
    public static void webShop(final NPAccount NPAccount, final Activity activity, final int productType, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.webShop(activity, productType, listener);
            }
        });
    }

    /**
     * strPermissions is a JSON array parsed into a raw List on the UI thread. If parsing throws,
     * fbAddPermission receives null together with actionType and the listener.
     */
    public static void fbAddPermission(final NPAccount NPAccount, final Activity activity, final String strPermissions, final int actionType, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> permList = null;
                try {
                    permList = NXJsonUtil.fromObject(strPermissions, List.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NPAccount.fbAddPermission(activity, permList, actionType, listener);
            }
        });
    }

    /**
     * Posted to the UI thread; the answer arrives through the listener.
     */
    public static void getSmsEnabled(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.getSmsEnabled(activity, listener);
            }
        });
    }

    /**
     * Runs on the calling thread; the policy is delivered to the listener.
     */
    public static void getPushPolicy(final NPAccount NPAccount, final NPListener listener) {
        NPAccount.getPushPolicy(listener);
    }

    /**
     * The policies JSON is parsed without a try block, so an exception from NXJsonUtil.fromObject
     * propagates to the caller instead of being printed.
     */
    public static void setPushPolicy(final NPAccount NPAccount, final String jsonPolicies, final NPListener listener) {
        NPAccount.setPushPolicy(NXJsonUtil.fromObject(jsonPolicies, NXPPushPolicies.class), listener);
    }

    /**
     * This group of logging methods runs on the calling thread and returns NPAccount's boolean
     * unchanged.
     */
    public static boolean sendFunnel(final NPAccount NPAccount, String funnelName) {
        return NPAccount.sendFunnel(funnelName);
    }

    /**
     * Two-string overload: funnelNo then category.
     */
    public static boolean sendFunnel(final NPAccount NPAccount, String funnelNo, String category) {
        return NPAccount.sendFunnel(funnelNo, category);
    }

    /**
     * section and sectionData go through unchanged.
     */
    public static boolean sendNXLog(final NPAccount NPAccount, String section, String sectionData) {
        return NPAccount.sendNXLog(section, sectionData);
    }

    /**
     * Same shape as sendNXLog, but routed to NPAccount.sendLog.
     */
    public static boolean sendLog(final NPAccount NPAccount, String section, String data) {
        return NPAccount.sendLog(section, data);
    }

    /**
     * funnelCode and data are forwarded; the boolean comes straight from NPAccount.
     */
    public static boolean sendOnlyOnceLog(final NPAccount NPAccount, String funnelCode, String data) {
        return NPAccount.sendOnlyOnceLog(funnelCode, data);
    }

    /**
     * cookedStage is an int passed through with no range check.
     */
    public static boolean sendStageLog(final NPAccount NPAccount, int cookedStage, String log) {
        return NPAccount.sendStageLog(cookedStage, log);
    }

    /**
     * errorCode and log go through unchanged.
     */
    public static boolean sendErrorLog(final NPAccount NPAccount, int errorCode, String log) {
        return NPAccount.sendErrorLog(errorCode, log);
    }

    /**
     * Unlike the neighboring setters, this one returns nothing.
     */
    public static void setNexonAnalyticsUserInfo(final NPAccount NPAccount, final String namespaceCode, final String keyValue) {
        NPAccount.setNexonAnalyticsUserInfo(namespaceCode, keyValue);
    }

    /**
     * Returns NPAccount's boolean for the key and value pair.
     */
    public static boolean setNexonAnalyticsUserExtraInfo(final NPAccount NPAccount, final String keyCode, final String value) {
        return NPAccount.setNexonAnalyticsUserExtraInfo(keyCode, value);
    }

    /**
     * level is forwarded without range checking here.
     */
    public static boolean setNexonAnalyticsDevLogLevel(final NPAccount NPAccount, int level) {
        return NPAccount.setNexonAnalyticsDevLogLevel(level);
    }

    /**
     * Same level pass-through as above, plus the data string.
     */
    public static boolean sendDevLog(final NPAccount NPAccount, final int level, final String data) {
        return NPAccount.sendDevLog(level, data);
    }

    /**
     * Forwards one data string and returns the boolean.
     */
    public static boolean sendSystemInfoLog(final NPAccount NPAccount, final String data) {
        return NPAccount.sendSystemInfoLog(data);
    }

    /**
     * namespaceCode and keyValue pass through like in setNexonAnalyticsUserInfo, but a boolean is
     * returned.
     */
    public static boolean sendAssignInfoUser(final NPAccount NPAccount, final String namespaceCode, final String keyValue) {
        return NPAccount.sendAssignInfoUser(namespaceCode, keyValue);
    }

    public static String getCommonField(final NPAccount NPAccount, final String param) {
        // When NXStringUtil.isNull reports the param, null is returned without consulting
        // NPAccount at all.
        if (NXStringUtil.isNull(param)) {
            return null;
        }

        return NPAccount.getCommonField(param);
    }

    /**
     * Synchronous availability check on the caller's thread.
     */
    public static boolean isAvailableOfferwall(final NPAccount NPAccount) {
        return NPAccount.isAvailableOfferwall();
    }

    /**
     * Shows the offerwall on the UI thread; the close listener fires when it is closed.
     */
    public static void showOfferwall(final NPAccount NPAccount, final Activity activity, final NPCloseListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showOfferwall(activity, listener);
            }
        });
    }

    /**
     * Posted to the UI thread; npListener receives the setup result.
     */
    public static void setupSecondPassword(final NPAccount NPAccount, final Activity activity, final NPListener npListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.setupSecondPassword(activity, npListener);
            }
        });
    }

    /**
     * Verification counterpart of setupSecondPassword.
     */
    public static void verifySecondPassword(final NPAccount NPAccount, final Activity activity, final NPListener npListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.verifySecondPassword(activity, npListener);
            }
        });
    }

    /**
     * marginRect uses the text format read by Rect.unflattenFromString, four space-separated ints
     * such as "10 20 30 40", which becomes left 10, top 20, right 30, bottom 40.
     */
    public static void showCustomWeb(final NPAccount NPAccount, final Activity activity, final String marginRect, final NPListener npListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToyLog.dd("marginParam :" + marginRect);
                Rect rect = null;
                if (marginRect != null) {
                    // unflattenFromString returns null for text that doesn't match its format,
                    // which the next check covers.
                    rect = Rect.unflattenFromString(marginRect);
                }
                // A null or unreadable marginRect falls back to an all-zero Rect, so
                // NPAccount.showCustomWeb always receives a non-null rectangle.
                if (rect == null) {
                    rect = new Rect(0, 0, 0, 0);
                }
                NPAccount.showCustomWeb(activity, rect, npListener);
            }
        });
    }

    /**
     * Accepts either a JSON object or a JSON array of two lists [keys, values];
     * keys without a matching value are mapped to an empty string.
     */
    public static Map<String, Object> convertParamToMap(final String stringParam) {
        // An empty or null string returns null before any parsing is tried.
        if (NXStringUtil.isNullOrEmpty(stringParam)) {
            return null;
        }

        Map convertedMap = null;
        try {
            // Parsing first to a JsonElement lets the method inspect the shape and choose between
            // the array and object forms.
            JsonElement jsonElement = NXJsonUtil.fromObject(stringParam, JsonElement.class);
            if (jsonElement == null) {
                return null;
            }
            if(jsonElement.isJsonArray()) {
                List paramList = NXJsonUtil.fromObject(jsonElement, List.class);
                // The array form must hold exactly two elements; a three-element array or a single
                // list returns null.
                if (paramList == null || paramList.size() != 2) {
                    return null;
                }
                // If either element isn't a JSON list, the cast throws ClassCastException. The
                // catch below prints it, and the method returns null because convertedMap is still
                // unset.
                List keyList = (List) paramList.get(0);
                List valueList = (List) paramList.get(1);
                // An empty key list returns null, while an empty value list is allowed and maps
                // every key to "".
                if (keyList == null || keyList.isEmpty() || valueList == null) {
                    return null;
                }

                // LinkedHashMap keeps keys in their input order. A duplicate key keeps its first
                // position but takes the later value.
                convertedMap = new LinkedHashMap<>();
                for (int i = 0; i < keyList.size(); i++) {
                    // Keys are paired with values by index. For [["a","b"],["x"]], a maps to "x"
                    // and b maps to "". Values beyond the key count are dropped.
                    if (i < valueList.size()) {
                        convertedMap.put(keyList.get(i), valueList.get(i));
                    } else {
                        convertedMap.put(keyList.get(i), "");
                    }
                }
            } else {
                // An object such as {"k":"v"} is converted straight to a Map. A JSON primitive
                // also lands here, and whatever fromObject does with it is returned or caught.
                convertedMap = NXJsonUtil.fromObject(jsonElement, Map.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertedMap;
    }

    /**
     * url and postData go to NPAccount.goCustomWebUrl, which takes no Activity, so the Activity is
     * used only for the UI-thread hop.
     */
    public static void goCustomWebUrl(final NPAccount NPAccount, final Activity activity, final String url, final String postData, final NPListener npListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.goCustomWebUrl(url, postData, npListener);
            }
        });
    }

    /**
     * Closes the custom web view through the UI thread; the listener receives the result.
     */
    public static void closeCustomWeb(final NPAccount NPAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.closeCustomWeb(listener);
            }
        });
    }

    /**
     * Three separate listeners are forwarded for clicks, closing and results.
     */
    public static void showCommunity(final NPAccount NPAccount, final Activity activity, final NPBannerClickListener clickListener, final NPCloseListener closeListener, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAccount.showCommunity(activity, clickListener, closeListener, listener);
            }
        });
    }

    /**
     * Synchronous read of the service key.
     */
    public static String getServiceKey(final NPAccount npAccount) {
        return npAccount.getServiceKey();
    }

    /**
     * Returns whether NPAccount accepted the new key.
     */
    public static boolean setServiceKey(final NPAccount npAccount, String serviceKey) {
        return npAccount.setServiceKey(serviceKey);
    }

    /**
     * Reads the StoreVerify URL from the NXPApplicationConfigManager singleton; no NPAccount is
     * involved.
     */
    public static String getToySampleVerificationUrl() {
        ToyLog.d("getToySampleVerificationUrl : ");
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.StoreVerify);
    }

    /**
     * Same lookup as above for the MailboxReceive server type.
     */
    public static String getToySampleMailboxReceiveUrl() {
        ToyLog.d("getToySampleMailboxReceiveUrl : ");
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.MailboxReceive);
    }

    /**
     * Posted to the UI thread because the Activity is passed on.
     */
    public static void unregisterNexonMembership(final NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.unregisterNexonMembership(activity, listener);
            }
        });
    }

    /**
     * NPAccount.getPublicIP receives only the listener; the Activity serves solely for the thread
     * hop.
     */
    public static void getPublicIP(final NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.getPublicIP(listener);
            }
        });
    }

    /**
     * Registers on the process-wide NXPWebSocket singleton, so the observer is not tied to any
     * NPAccount instance.
     */
    public static void registerSessionMessageObserver(NXPSessionMessageObserver observer) {
        NXPWebSocket.getInstance().registerSessionMessageObserver(observer);
    }

    /**
     * Removes the observer from the same NXPWebSocket singleton.
     */
    public static void unregisterSessionMessageObserver(NXPSessionMessageObserver observer) {
        NXPWebSocket.getInstance().unregisterSessionMessageObserver(observer);
    }

    /**
     * Calls setDebugEnabled(boolean) on the socket singleton through reflection. getDeclaredMethod
     * searches only the socket's exact runtime class, and setAccessible allows a non-public
     * method.
     */
    public static void setSessionDebugMode(boolean isEnable) {
        try {
            NXPWebSocket socket = NXPWebSocket.getInstance();
            Method method = socket.getClass().getDeclaredMethod("setDebugEnabled", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(socket, isEnable);
        } catch (Exception e) {
            // Any failure, whether the method is missing, access is denied or the call throws, is
            // only logged, so the caller never sees an exception.
            ToyLog.d("can't find WebSocket class. error:" + e);
        }
    }

    public static void startEmptyTranslucentActivity(final Activity activity) {
        try {
            // The target Activity class is looked up by name at runtime. If it isn't on the
            // classpath, ClassNotFoundException is logged and nothing starts.
            Class<?> clz = Class.forName("com.callalin.platform.sdk.sample.ToyEmptyTranslucentActivity");
            // The Intent is built with the Application context but launched from the Activity, so
            // it starts within the caller's task. Only ClassNotFoundException is caught here.
            Intent toyEmptyTranslucentActivityIntent = new Intent(activity.getApplication(), clz);
            activity.startActivity(toyEmptyTranslucentActivityIntent);
        } catch (ClassNotFoundException exceptionToyEmptyTranslucentActivity) {
            ToyLog.d("can't find onPauseTest class.");
        }
    }

    public static void skipServerAckProcessing(boolean isSkip) {
        try {
            NXPWebSocket socket = NXPWebSocket.getInstance();
            // Same reflective pattern as setSessionDebugMode, this time for
            // skipServerAckProcessing(boolean) on the socket singleton.
            Method method = socket.getClass().getDeclaredMethod("skipServerAckProcessing", new Class[] { boolean.class });
            method.setAccessible(true);
            method.invoke(socket, isSkip);
        } catch (Exception e) {
            // Failures are logged and swallowed.
            ToyLog.d("can't find WebSocket class. error:" + e);
        }
    }

    public static void loggingNDKString(String log) {
        // Writes the given text to the debug log with a fixed prefix.
        ToyLog.d("From NDK : " + log);
    }

    /**
     * Runs on the calling thread. The JSON becomes NXPMailboxInitialInfo, and a forwarding
     * observer is attached before NPAccount.initializeMailbox is called.
     */
    public static void initializeMailbox(final NPAccount npAccount, final String jsonMailboxInitialInfo, final NXPMailboxEventObserver observer) {
        NXPMailboxInitialInfo initialInfo = null;
        try {
            initialInfo = NXJsonUtil.fromObject(jsonMailboxInitialInfo, NXPMailboxInitialInfo.class);
            // The wrapper checks the observer for null on each event, so a null observer is
            // tolerated and simply receives nothing.
            initialInfo.setMailboxEventObserver(new NXPMailboxEventObserver() {
                @Override
                public void onNewMail(NXPMailboxEventSet mailboxEventSet) {
                    if (observer != null) {
                        observer.onNewMail(mailboxEventSet);
                    }
                }
            });
        } catch (Exception e) {
            // If parsing throws, initialInfo stays null and NPAccount.initializeMailbox still
            // receives it. If only attaching the observer throws, the parsed object goes through
            // without the wrapper.
            e.printStackTrace();
        }
        npAccount.initializeMailbox(initialInfo);
    }

    /**
     * Parses the query JSON on the calling thread; a parse exception leaves queryInfo null, which
     * is forwarded.
     */
    public static void queryMailbox(final NPAccount npAccount, final String jsonQueryInfo, final NXPMailboxListener listener) {
        NXPMailboxQueryInfo queryInfo = null;

        try {
            queryInfo = NXJsonUtil.fromObject(jsonQueryInfo, NXPMailboxQueryInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        npAccount.queryMailbox(queryInfo, listener);
    }

    public static void queryNextMailbox(final NPAccount npAccount, final String jsonQueryInfo, final NXPMailboxListener listener) {
        // Unlike queryMailbox, the JSON string is passed through unparsed.
        npAccount.queryNextMailbox(jsonQueryInfo, listener);
    }

    public static void checkMailbox(final NPAccount npAccount) {
        // Synchronous call with no arguments beyond NPAccount.
        npAccount.checkMailbox();
    }

    public static void changeCharacterLinkedMailbox(final NPAccount npAccount, final String jsonCharacterLinkedMailboxInfo) {
        // The JSON string is passed unparsed, like in queryNextMailbox.
        npAccount.changeCharacterLinkedMailbox(jsonCharacterLinkedMailboxInfo);
    }

    /**
     * Runs on the calling thread; settings are delivered to the listener.
     */
    public static void getMailboxSettingInfo(final NPAccount npAccount, final NXPMailboxSettingListener listener) {
        npAccount.getMailboxSettingInfo(listener);
    }

    /**
     * Returns the service id string synchronously.
     */
    public static String getServiceId(final NPAccount npAccount) {
        return npAccount.getServiceId();
    }

    /**
     * Runs on the calling thread; offers arrive at the listener.
     */
    public static void getTwitchPrimeOffers(final NPAccount npAccount, final NXPTwitchPrimeOffersListener listener) {
        npAccount.getTwitchPrimeOffers(listener);
    }

    /**
     * Posted to the UI thread with the Activity.
     */
    public static void verifyTwitchPrimeMembership(final NPAccount npAccount, final Activity activity, final NXPTwitchPrimeMembershipListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.verifyTwitchPrimeMembership(activity, listener);
            }
        });
    }

    /**
     * offerId is forwarded unchanged on the UI thread.
     */
    public static void notifyTwitchPrimeReward(final NPAccount npAccount, final Activity activity, final String offerId, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.notifyTwitchPrimeReward(activity, offerId, listener);
            }
        });
    }

    /**
     * Synchronous boolean pass-through.
     */
    public static boolean isKakaoConnectionSupported(final NPAccount npAccount) {
        return npAccount.isKakaoConnectionSupported();
    }

    /**
     * Serializes the current options to JSON. If serialization throws, the method returns the
     * initial empty string "" rather than null.
     */
    public static String getKakaoOptions(final NPAccount npAccount) {
        String optionString = "";

        NXPKakaoOptions optionObject = npAccount.getKakaoOptions();

        try {
            optionString = NXJsonUtil.toJsonString(optionObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return optionString;
    }

    /**
     * Parses the options JSON on the calling thread.
     */
    public static void setKakaoOptions(final NPAccount npAccount, final String optionObject) {
        NXPKakaoOptions options = null;

        try {
            options = NXJsonUtil.fromObject(optionObject, NXPKakaoOptions.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed or null parse leaves the current options untouched, unlike setOptions, which
        // forwards null.
        if (options != null) {
            npAccount.setKakaoOptions(options);
        }
    }

    /**
     * Posted to the UI thread; connection events arrive at the listener.
     */
    public static void connectKakao(final NPAccount npAccount, final Activity activity, final NXPKakaoConnectionListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.connectKakao(activity, listener);
            }
        });
    }

    /**
     * Disconnect counterpart of connectKakao.
     */
    public static void disconnectKakao(final NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.disconnectKakao(activity, listener);
            }
        });
    }

    /**
     * The status arrives through NXPKakaoConnectionStatusListener.
     */
    public static void getKakaoConnectionStatus(final NPAccount npAccount, final Activity activity, final NXPKakaoConnectionStatusListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.getKakaoConnectionStatus(activity, listener);
            }
        });
    }

    /**
     * The user info arrives through NXPKakaoUserInfoListener.
     */
    public static void getKakaoUserInfo(final NPAccount npAccount, final Activity activity, final NXPKakaoUserInfoListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.getKakaoUserInfo(activity, listener);
            }
        });
    }

    /**
     * NPAccount.getKakaoFriends takes only the listener; the Activity is used for the UI-thread
     * hop.
     */
    public static void getKakaoFriends(final NPAccount npAccount, final Activity activity, final NXPKakaoFriendsListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.getKakaoFriends(listener);
            }
        });
    }

    /**
     * offset and limit are forwarded as given, without bounds checks here.
     */
    public static void getKakaoInvitableFriends(final NPAccount npAccount, final Activity activity, final int offset, final int limit, final NXPKakaoFriendsListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.getKakaoInvitableFriends(offset, limit, listener);
            }
        });
    }

    /**
     * argumentsJsonString is base64 text whose decoded form is a JSON object, turned into the
     * arguments map on the UI thread.
     */
    public static void sendKakaoInviteMessage(final NPAccount npAccount, final Activity activity, final String messageKey, final String linkId, final String argumentsJsonString, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // arguments defaults to an empty map, so an empty string, or a decode or parse
                // that throws, still passes a non-null map.
                Map<String, Object> arguments = new HashMap<>();

                if (NXStringUtil.isNotEmpty(argumentsJsonString)) {
                    try {
                        arguments = NXJsonUtil.fromObject(Utility.base64DecodeStr(argumentsJsonString), Map.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                npAccount.sendKakaoInviteMessage(activity, messageKey, linkId, arguments, listener);
            }
        });
    }

    public static void showKakaoMessageSettings(final NPAccount npAccount, final Activity activity, final NXPKakaoMessageSettingsListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.showKakaoMessageSettings(activity, listener);
            }
        });
    }

    /**
     * Only guildName, nickname and guildDescription are base64-decoded. guildId, worldId and both
     * image URLs are forwarded as plain text.
     */
    public static void createKakaoGuildChat(final NPAccount npAccount, final Activity activity,
                                            final String guildId, final String guildName, final String nickname,
                                            final String worldId, final String guildImageUrl, final String guildDescription,
                                            final String profileImageUrl, final NXPCreateKakaoGuildChatListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The decoding happens inside the Runnable, so it runs on the UI thread just
                // before the call.
                String finalGuildName = Utility.base64DecodeStr(guildName);
                String finalNickname = Utility.base64DecodeStr(nickname);
                String finalGuildDescription = Utility.base64DecodeStr(guildDescription);
                npAccount.createKakaoGuildChat(activity, guildId, finalGuildName, finalNickname, worldId,
                        guildImageUrl, finalGuildDescription, profileImageUrl, listener);
            }
        });
    }

    /**
     * nickname is the only base64-encoded argument here.
     */
    public static void joinKakaoGuildChat(final NPAccount npAccount, final Activity activity,
                                          final String guildId, final String nickname,
                                          final String worldId, final String profileImageUrl,
                                          final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String finalNickname = Utility.base64DecodeStr(nickname);
                npAccount.joinKakaoGuildChat(activity, guildId, finalNickname, worldId, profileImageUrl, listener);
            }
        });
    }

    /**
     * No argument is decoded; the ids go through unchanged.
     */
    public static void leaveKakaoGuildChat(final NPAccount npAccount, final Activity activity,
                                           final String guildId, final String worldId,
                                           final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.leaveKakaoGuildChat(activity, guildId, worldId, listener);
            }
        });
    }

    /**
     * Same argument handling as leaveKakaoGuildChat.
     */
    public static void deleteKakaoGuildChat(final NPAccount npAccount, final Activity activity,
                                            final String guildId, final String worldId,
                                            final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.deleteKakaoGuildChat(activity, guildId, worldId, listener);
            }
        });
    }

    /**
     * As in joinKakaoGuildChat, only nickname is base64-decoded.
     */
    public static void updateKakaoGuildChatProfile(final NPAccount npAccount, final Activity activity,
                                                   final String guildId, final String nickname,
                                                   final String worldId, final String profileImageUrl,
                                                   final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String finalNickname = Utility.base64DecodeStr(nickname);

                npAccount.updateKakaoGuildChatProfile(activity, guildId, finalNickname, worldId, profileImageUrl, listener);
            }
        });
    }

    /**
     * message is base64-decoded, while iconImageUrl and worldId stay as given.
     */
    public static void sendKakaoGuildChatFeedMessage(final NPAccount npAccount, final Activity activity,
                                                     final String guildId, final String message, final String iconImageUrl,
                                                     final String worldId,
                                                     final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String finalMessage = Utility.base64DecodeStr(message);
                npAccount.sendKakaoGuildChatFeedMessage(activity, guildId, finalMessage, iconImageUrl, worldId, listener);
            }
        });
    }

    /**
     * templateArgsJsonString follows the same base64-then-JSON encoding as sendKakaoInviteMessage.
     */
    public static void sendKakaoGuildChatTemplateMessage(final NPAccount npAccount, final Activity activity,
                                                         final String guildId, final String templateId,
                                                         final String templateArgsJsonString,
                                                         final String worldId,
                                                         final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // templateArgs starts as null, not an empty map as in sendKakaoInviteMessage, so
                // an empty input string forwards null.
                Map<String, Object> templateArgs = null;

                if (NXStringUtil.isNotEmpty(templateArgsJsonString)) {
                    try {
                        templateArgs = NXJsonUtil.fromObject(Utility.base64DecodeStr(templateArgsJsonString), Map.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                npAccount.sendKakaoGuildChatTemplateMessage(activity, guildId, templateId, templateArgs,
                        worldId, listener);
            }
        });
    }

    /**
     * All ids are forwarded as plain strings on the UI thread.
     */
    public static void removeKakaoGuildChatUser(final NPAccount npAccount, final Activity activity,
                                                final String removeUserNpsn, final String guildId,
                                                final String worldId,
                                                final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npAccount.removeKakaoGuildChatUser(activity, removeUserNpsn, guildId, worldId, listener);
            }
        });
    }

    /**
     * This group runs on the calling thread and returns NPAccount's boolean unchanged.
     */
    public static boolean addCrashlyticsLog(final NPAccount npAccount, String message) {
        return npAccount.addCrashlyticsLog(message);
    }

    /**
     * identifier is forwarded as given.
     */
    public static boolean setCrashlyticsUserID(final NPAccount npAccount, String identifier) {
        return npAccount.setCrashlyticsUserID(identifier);
    }

    /**
     * The six setCrashlyticsCustomKey overloads differ only in the value type, and Java binds each
     * call by the static type of value.
     */
    public static boolean setCrashlyticsCustomKey(final NPAccount npAccount, String key, String value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(final NPAccount npAccount, String key, int value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(final NPAccount npAccount, String key, long value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(final NPAccount npAccount, String key, float value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(final NPAccount npAccount, String key, double value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(final NPAccount npAccount, String key, boolean value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    /**
     * The Throwable goes to NPAccount unchanged.
     */
    public static boolean recordCrashlyticsException(final NPAccount npAccount, Throwable throwable) {
        return npAccount.recordCrashlyticsException(throwable);
    }

    public static String getToySampleUserArenaRegion() {
        // Reads the region from the NXToyCommonPreferenceController singleton and returns it as
        // text through String.valueOf.
        return String.valueOf(NXToyCommonPreferenceController.getInstance().getUserArenaRegion());
    }

    public static String getToySampleArenaSignUpUrl() {
        // Static helper call; no NPAccount is involved.
        return NXPArenaUtil.getSignUpURL();
    }

    public static void setDisableLoginTypes(final NPAccount npAccount, final int[] disableLoginTypes) {
        // Intentionally does nothing.
    }
}
