package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.result.NXToyBannerClickResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyMapResult;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.listener.NPListener;

public class NPAForUnreal {
    /**
     * Null selects the default NPAccount instance. The field is read on every npaInstance() call,
     * including calls made inside Runnables that are already queued, so changing it redirects
     * later work as well.
     */
    private static String serviceID = null;

    /**
     * Held weakly so the static field does not keep a finished Activity alive. It starts null and
     * is only assigned by setActivity; after the Activity is collected, get() returns null, and
     * runOnUiThread and getActivity see that null.
     */
    private static WeakReference<Activity> sActivity;

    /**
     * Shared sink for nearly every SDK call in this class. Adapted callbacks below also build or
     * re-tag results and pass them here, so all results, whatever their origin, reach native code
     * through this one path.
     */
    private static NPListener listener = new NPListener() {
        @Override
        public void onResult(final NXToyResult nxToyResult) {
            ToyLog.d("NPAForUnreal " + nxToyResult.toString());
            // The native callback always runs on the UI thread, even when the SDK reports from a
            // background thread. If this is already the UI thread and an Activity is held,
            // Activity.runOnUiThread runs the action immediately rather than queuing it.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Gson.toJson(Object) serializes the runtime class, so subclasses such as
                    // NXToyMapResult or NXToyBannerClickResult include their extra result fields
                    // in the JSON. The tag and the code are also passed as plain ints, so the
                    // native side can dispatch without parsing the JSON first.
                    NPAForUnreal.onResult(nxToyResult.requestTag, nxToyResult.errorCode, new Gson().toJson(nxToyResult));
                }
            });
        }
    };

    /**
     * Native method implemented through JNI. In this class it is called only from the listener's
     * Runnable, so it is always invoked on the UI thread.
     */
    public static native void onResult(int requestTag, int errorCode, String resultStr);

    /**
     * Returns null once the Activity has been collected. It requires setActivity to have stored a
     * reference first, because sActivity is null until then.
     */
    public static Activity getActivity() {
        return sActivity.get();
    }

    /**
     * A null argument is logged and ignored, and the previously stored Activity is kept.
     */
    public static void setActivity(Activity activity) {
        if (activity == null) {
            ToyLog.d("setActivity param(activity) is null");
            return;
        }
        // A new WeakReference is made only when none exists, the old one was cleared, or a
        // different Activity (by equals) is passed. Repeated init calls with the same Activity
        // therefore keep the existing reference.
        if (sActivity == null || sActivity.get() == null || sActivity.get().equals(activity) == false) {
            sActivity = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Passing null reverts later calls to the default instance.
     */
    public static void setServiceID(String serviceID) {
        NPAForUnreal.serviceID = serviceID;
    }

    // serviceID가 지정되어 있으면 해당 서비스의 인스턴스를 사용함.
    public static NPAccount npaInstance() {
        // The instance is looked up again on every call, so it reflects the Activity and serviceID
        // current at that moment. The Activity handed to getInstance may be null if it has been
        // collected.
        return serviceID == null ? NPAccount.getInstance(sActivity.get())
                : NPAccount.getInstance(sActivity.get(), serviceID);
    }

    /**
     * Runs an action on the main thread whether or not an Activity is currently held.
     */
    public static void runOnUiThread(Runnable action) {
        NPAccount npaccount = NPAForUnreal.npaInstance();

        // Once the Activity is gone, a Handler on the main Looper still delivers the action to the
        // main thread, so queued SDK calls and result callbacks are not dropped at this step.
        if(getActivity() == null){
            new Handler(Looper.getMainLooper()).post(action);
        }else{
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * Accepts two JSON shapes: an object such as {"k1":"v1"}, which is read straight into a Map,
     * and a pair of parallel arrays such as [["k1","k2"],["v1","v2"]], which is zipped into an
     * insertion-ordered LinkedHashMap. It returns null for null or empty input, a JSON null, an
     * outer array whose length is not 2, or an empty key list. Parse failures are printed and also
     * yield null.
     */
    private static Map convertParamToMap(final String jsonparams){
        Map map = null;
        if (jsonparams == null || jsonparams.isEmpty()
                ) {
            map = null;
        } else {
            try {
                Gson gson = new Gson();

                // jsonparams : Map - {k1, v1}, {k2, v2} .....
                //파라미터 개수 크거나 숫자가 변형 될 수 있기 때문에. , List -> [[k1, k2], [v1, v2], ....]
                //두가지 형식으로 보내도 처리함.

                //map으로 만들수 있는지 우선 테스트해봄.
                JsonElement listMap = gson.fromJson(jsonparams, JsonElement.class);
                // Gson returns null for a JSON null literal, which leaves nothing to convert.
                if (listMap == null) {
                    return null;
                }
                // Anything that is not an array goes to the Map path. A bare primitive cannot be
                // read as a Map, so Gson throws, and the catch below turns that into a null
                // result.
                if(listMap.isJsonArray() == false) {//데이터가 있는데 Object 타입...
                    return gson.fromJson(listMap, Map.class );
                }
                // Untyped parsing produces nested ArrayLists, and numbers become Double. If either
                // inner element is not an array, the cast on params.get below throws, and the
                // catch returns null.
                List<List<Object>> params = gson.fromJson(listMap, List.class);

                if (params == null || params.size() != 2) {
                    return null;
                }

                List<Object> keyList = params.get(0);
                List<Object> valueList = params.get(1);
                // An empty value list is allowed. Every key then maps to an empty string.
                if (keyList == null || keyList.isEmpty() || valueList == null) {
                    return null;
                }
                //정상적이라면 만듬.
                map = new LinkedHashMap<>();
                // Key count drives the loop: surplus values are ignored and missing values become
                // "". For example, [["a","b","c"],[1]] yields {a=1.0, b="", c=""}, where 1 becomes
                // the Double 1.0 because of untyped parsing.
                for(int i=0; i<keyList.size(); i++){
                    if(i < valueList.size()) {
                        map.put(keyList.get(i), valueList.get(i));
                    }else{
                        map.put(keyList.get(i), "");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Stores the Activity before resolving the instance, so npaInstance() has a reference to read.
     * Entry points that take an Activity call this first, so getActivity() inside their Runnable
     * returns that Activity.
     */
    public static void init(Activity activity) {
        setActivity(activity);
        ToyLog.d("NPAForUnreal getInstance " + activity);
        NPAccount npaccount = NPAForUnreal.npaInstance();
    }
    //------------------public method 일반화---
    public static boolean isAuthCrashError(int code){
        // Runs synchronously on the caller's thread, with no UI-thread hop, and returns the SDK's
        // answer directly.
        return NPAForUnreal.npaInstance().isAuthCrashError(code);
    }
    /**
     * Like most wrappers below, it defers the call to the UI thread. getActivity() and
     * npaInstance() are evaluated when the Runnable runs, not when this method is called, and the
     * outcome arrives later through the shared listener.
     */
    public static void showSettlementFund(final String itemName, final String realitemprice) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showSettlementFund(getActivity(), itemName, realitemprice, listener);
            }
        });
    }
    /**
     * Same as the two-argument overload, but also passes productId through to the SDK.
     */
    public static void showSettlementFund(final String itemName, final String realitemprice, final String productId) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showSettlementFund(getActivity(), itemName, realitemprice, productId, listener);
            }
        });
    }
    /**
     * Takes no Activity argument, so it uses whichever Activity was last stored.
     */
    public static void showDataBackup(){
        NPAForUnreal.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAForUnreal.npaInstance().showDataBackup(getActivity(), listener);
            }
        });
    }
    public static void showDataRestore(){
        NPAForUnreal.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAForUnreal.npaInstance().showDataRestore(getActivity(), listener);
            }
        });
    }
    /**
     * Refreshes the stored Activity through init before queuing the lookup. The result is
     * delivered through the shared listener.
     */
    public static void getNexonSN(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getNexonSN(getActivity(), listener);
            }
        });
    }
    /**
     * Refreshes the stored Activity through init first. Like the other lookups, it reports through
     * the shared listener.
     */
    public static void getNexonSNByNaverChannel(Activity activity){
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPAForUnreal.npaInstance().getNexonSNByNaverChannel(getActivity(), listener);
            }
        });
    }
    public static void getSnsConnectionStatus() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getSnsConnectionStatus(getActivity(), listener);
            }
        });
    }
    public static void getSnsTokenList() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getSnsTokenList(getActivity(), listener);
            }
        });
    }
    /**
     * snstype is passed through unchanged as the SDK's first argument.
     */
    public static void getSnsUserInfo(final int snstype) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getSnsUserInfo(snstype, getActivity(), listener);
            }
        });
    }
    /**
     * The SDK call itself takes only the listener. The Activity is still stored through init, so
     * npaInstance() has a reference to resolve against.
     */
    public static void getUserInfo(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getUserInfo(listener);
            }
        });
    }
    /**
     * Reports completion through the shared listener, like the other account operations.
     */
    public static void logout() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().logout(listener);
            }
        });
    }
    public static void connectGamePlatform() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().connectGamePlatform(getActivity(), listener);
            }
        });
    }
    public static void disconnectGamePlatform() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().disconnectGamePlatform(getActivity(), listener);
            }
        });
    }
    /**
     * Unlike connect and disconnect, this SDK call receives no Activity.
     */
    public static void logoutGamePlatform() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().logoutGamePlatform(listener);
            }
        });
    }
    /**
     * Refreshes the stored Activity through init before queuing the SDK call.
     */
    public static void enterToy(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().enterToy(getActivity(), listener);
            }
        });
    }
    public static void getAdvertisingId() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getAdvertisingId(listener);
            }
        });
    }
    /**
     * Both second-password flows take an Activity and call init before queuing.
     */
    public static void setupSecondPassword(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().setupSecondPassword(getActivity(), listener);
            }
        });
    }
    public static void verifySecondPassword(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().verifySecondPassword(getActivity(), listener);
            }

        });
    }
    public static void showAccountMenu(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showAccountMenu(getActivity(), listener);
            }

        });
    }
    /**
     * Adapts the banner callbacks onto the shared listener. A click becomes an
     * NXToyBannerClickResult tagged BannerClick, with the landing string in result.landInfo. A
     * dismissal becomes a plain result tagged BannerClosed with "banner close" as its detail and
     * text. Both carry errorCode 0, and failures are forwarded unchanged with the SDK's own tag
     * and code.
     */
    public static void showBanner(Activity activity, final int groupcode) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showBanner(getActivity(), groupcode, new NPBannerListener() {

                    @Override
                    public void onBannerClick(Activity activity, String landing) {
                        NXToyBannerClickResult result = new NXToyBannerClickResult();
                        result.requestTag = NXToyRequestTag.BannerClick.getValue();
                        result.errorCode = 0;
                        result.errorDetail = "";
                        result.errorText = "";
                        // The landing string travels inside the serialized JSON, so native code
                        // reads it from the result object rather than from the separate tag and
                        // code arguments.
                        result.result.landInfo = landing;
                        listener.onResult(result);
                    }

                    @Override
                    public void onDismissBanner() {
                        NXToyResult result = new NXToyResult();
                        result.requestTag = NXToyRequestTag.BannerClosed.getValue();
                        result.errorCode = 0;
                        result.errorDetail = "banner close";
                        result.errorText = "banner close";
                        listener.onResult(result);
                    }

                    @Override
                    public void onFailed(NXToyResult result) {
                        listener.onResult(result);
                    }
                });
            }
        });
    }
    /**
     * The ending banner reports three distinct events, each with its own tag: EndingBannerClick
     * carries the landing string, while EndingBannerClosed and EndingBannerExit have empty error
     * strings. The native side tells a plain close from an exit request by the tag alone.
     */
    public static void showEndingBanner() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showEndingBanner(getActivity(), new NPEndingBannerListener() {
                    @Override
                    public void onBannerClick(Activity activity, String s) {
                        NXToyBannerClickResult result = new NXToyBannerClickResult();
                        result.requestTag = NXToyRequestTag.EndingBannerClick.getValue();
                        result.errorCode = 0;
                        result.errorDetail = "";
                        result.errorText = "";
                        result.result.landInfo = s;
                        listener.onResult(result);
                    }

                    @Override
                    public void onDismissBanner() {
                        NXToyResult result = new NXToyResult();
                        result.requestTag = NXToyRequestTag.EndingBannerClosed.getValue();
                        result.errorCode = 0;
                        result.errorDetail = "";
                        result.errorText = "";
                        listener.onResult(result);
                    }

                    @Override
                    public void onExit(Activity activity) {
                        NXToyResult result = new NXToyResult();
                        result.requestTag = NXToyRequestTag.EndingBannerExit.getValue();
                        result.errorCode = 0;
                        result.errorDetail = "";
                        result.errorText = "";
                        listener.onResult(result);
                    }

                    @Override
                    public void onFailed(NXToyResult result) {
                        listener.onResult(result);
                    }
                });
            }
        });
    }
    /**
     * No listener is passed, so opening the forum produces no callback to native code.
     */
    public static void showForum(final int forumid) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showForum(getActivity(), forumid);
            }
        });
    }
    public static void showGameInfo() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showGameInfo(getActivity());
            }
        });
    }
    /**
     * Parsing happens inside the Runnable, on the UI thread. If the parameter is empty or
     * malformed, convertParamToMap returns null, and that null map is what reaches the SDK.
     */
    public static void showHelpCenter(final String param) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // jsonparams : Map - {k1, v1}, {k2, v2} .....
                Map map = convertParamToMap(param);
                NPAForUnreal.npaInstance().showHelpCenter(getActivity(), map);
            }
        });
    }
    /**
     * Notice, web and offerwall closes all arrive as NXToyCloseResult objects. Overwriting
     * requestTag with ShowNotice is what lets native code tell this close apart from CloseWeb or
     * ShowOfferwall.
     */
    public static void showNotice(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showNotice(getActivity(), new NPCloseListener() {
                    @Override
                    public void onClose(NXToyCloseResult nxToyCloseResult) {
                        nxToyCloseResult.requestTag = NXToyRequestTag.ShowNotice.getValue();
                        listener.onResult(nxToyCloseResult);
                    }
                });
            }
        });
    }
    public static void showFAQ() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showFAQ(getActivity());
            }
        });
    }

    /**
     * Unlike most wrappers, the JSON is parsed on the caller's thread, before any hop to the UI
     * thread. Each scheme action gets a listener that packs the scheme and its data into a map
     * result tagged SchemeAction. A null string skips parsing, so a null web info is passed to the
     * SDK.
     */
    public static void showWeb(final String webInfoString) {
        NXPWebInfo nxpWebInfo = null;
        if (webInfoString != null) {
            nxpWebInfo = NXJsonUtil.fromObject(webInfoString, NXPWebInfo.class);

            List<NXPSchemeAction> schemeActions = nxpWebInfo.getSchemeActions();

            if (schemeActions != null && !schemeActions.isEmpty()) {
                for (NXPSchemeAction nxpSchemeAction : schemeActions) {
                    nxpSchemeAction.setSchemeActionListener(new NXPWebSchemeActionListener() {
                        @Override
                        public void actionPerformed(String scheme, String schemeData) {
                            // The keys "scheme" and "schemeData" are the field names native code
                            // reads from the JSON result.
                            Map<String, Object> retMap = new HashMap<>();
                            retMap.put("scheme", scheme);
                            retMap.put("schemeData", schemeData);

                            NXToyMapResult mapResult = new NXToyMapResult();
                            mapResult.result = retMap;
                            mapResult.requestTag = NXToyRequestTag.SchemeAction.getValue();

                            listener.onResult(mapResult);
                        }
                    });
                }
            }
        }

        // The anonymous Runnable can only capture effectively final locals, and nxpWebInfo is
        // reassigned above, so it is copied into a final variable here.
        final NXPWebInfo newWebInfo = nxpWebInfo;

        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showWeb(getActivity(), newWebInfo, new NPCloseListener() {
                    @Override
                    public void onClose(NXToyCloseResult nxToyCloseResult) {
                        // Re-tagged with CloseWeb so native code can tell this close from other
                        // close results.
                        nxToyCloseResult.requestTag = NXToyRequestTag.CloseWeb.getValue();
                        listener.onResult(nxToyCloseResult);
                    }
                });
            }
        });
    }

    /**
     * Delegates to the three-argument overload with an empty data string.
     */
    public static void showWeb(String title, String url) {
        showWeb(title, url, "");
    }


    /**
     * This overload reports nothing back: no listener is passed to the SDK.
     */
    public static void showWeb(final String title, final String url, final String data) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showWeb(getActivity(), title, url, data);
            }
        });
    }

    public static void showEventWeb(final String url) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showEventWeb(getActivity(), url);
            }
        });
    }

    /**
     * The service info arrives asynchronously through the shared listener.
     */
    public static void getServiceInfo() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getServiceInfo(listener);
            }
        });
    }
    public static void getPlayerStats(final int forceLoad) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // Only exactly 1 forces a reload. For example, 1 gives true, while 0 or 2 give
                // false, unlike the != 0 tests used by getPromotion and billingRestore.
                NPAForUnreal.npaInstance().getPlayerStats(forceLoad == 1, listener);
            }
        });
    }
    /**
     * Synchronous query answered on the caller's thread.
     */
    public static boolean isEnableGamePlatform() {
        return NPAForUnreal.npaInstance().isEnableGamePlatform();
    }

    public static void getCountryFromServer() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getCountryFromServer(listener);
            }
        });
    }

    public static void setCountry(int countryCode) {
        // Native code works with numeric codes. NXLocale maps the number to a country here, and
        // getCountry maps the stored country back to its number.
        NPAForUnreal.npaInstance().setCountry(NXLocale.getCountryFromCodeNumber(countryCode));
    }

    public static int getCountry() {
        return NPAForUnreal.npaInstance().getCountry().getCountryCodeNumber();
    }

    /**
     * Returns the letter form of the country code, as opposed to getCountry's number.
     */
    public static String getCountryLetterCode() {
        return NPAForUnreal.npaInstance().getCountryLetterCode();
    }

    /**
     * The located country is reported through the shared listener.
     */
    public static void loadLocatedCountry() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().loadLocatedCountry(listener);
            }
        });
    }

    /**
     * The logging and analytics calls below run synchronously on the caller's thread and return
     * the SDK's boolean directly, with no UI-thread hop and no listener.
     */
    public static boolean setNexonAnalyticsUserExtraInfo(String key, String value) {
        return NPAForUnreal.npaInstance().setNexonAnalyticsUserExtraInfo(key, value);
    }

    public static void setNexonAnalyticsUserInfo(String key, String paramValue) {
        NPAForUnreal.npaInstance().setNexonAnalyticsUserInfo(key, paramValue);
    }

    public static boolean sendLog(String title, String category) {
        return NPAForUnreal.npaInstance().sendLog(title, category);
    }

    public static boolean sendNXLog(String category, String metaData) {
        return NPAForUnreal.npaInstance().sendNXLog(category, metaData);
    }

    public static boolean sendOnlyOnceLog(String metaName, String metaValue) {
        return NPAForUnreal.npaInstance().sendOnlyOnceLog(metaName, metaValue);
    }

    public static boolean sendStageLog(int stageCode, String metaData) {
        return NPAForUnreal.npaInstance().sendStageLog(stageCode, metaData);
    }

    public static boolean sendErrorLog(int errorcode, String metaData) {
        return NPAForUnreal.npaInstance().sendErrorLog(errorcode, metaData);
    }

    public static boolean sendFunnel(String funnelid, String funneldata) {
        return NPAForUnreal.npaInstance().sendFunnel(funnelid, funneldata);
    }

    /**
     * Same as the two-argument overload, minus the funnel data.
     */
    public static boolean sendFunnel(String funnelid) {
        return NPAForUnreal.npaInstance().sendFunnel(funnelid);
    }

    /**
     * The login type is returned as the SDK's int code.
     */
    public static int getLoginType() {
        return NPAForUnreal.npaInstance().getLoginType();
    }

    public static int getLocale() {
        // Same numeric-code convention as country: getLocale and setLocale convert through
        // NXLocale in opposite directions.
        return NPAForUnreal.npaInstance().getLocale().getLocaleCodeNumber();
    }

    public static void setLocale(int localeCode) {
        NPAForUnreal.npaInstance().setLocale(NXLocale.getLocaleFromCodeNumber(localeCode));
    }

    /**
     * Synchronous availability check, answered on the caller's thread.
     */
    public static boolean isAvailableOfferwall() {
        return NPAForUnreal.npaInstance().isAvailableOfferwall();
    }

    /**
     * Re-tags the close result with ShowOfferwall, following the same pattern as showNotice.
     */
    public static void showOfferwall(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showOfferwall(getActivity(), new NPCloseListener() {
                    @Override
                    public void onClose(NXToyCloseResult nxToyCloseResult) {
                        nxToyCloseResult.requestTag = NXToyRequestTag.ShowOfferwall.getValue();
                        listener.onResult(nxToyCloseResult);
                    }
                });
            }
        });
    }

    /**
     * Forwards to the SDK's commonShare. No listener is passed, so sharing reports nothing back.
     */
    public static void share(final String subject, final String title, final String description) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().commonShare(getActivity(), subject, title, description);
            }
        });
    }

    /**
     * Both promotion calls report through the shared listener.
     */
    public static void showPromotion(final String placementid) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showPromotion(getActivity(), placementid, listener);
            }
        });
    }
    public static void getPromotion(final String placementid) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getPromotion(getActivity(), placementid, listener);
            }
        });
    }
    public static void getPromotion(final String placementid, final int cacheEnabled) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // Any nonzero value enables the cache. For example, 2 gives true here, while
                // getPlayerStats(2) gives false.
                boolean bCache = (cacheEnabled != 0);
                NPAForUnreal.npaInstance().getPromotion(getActivity(), placementid, bCache, listener);
            }
        });
    }

//Login 관련 --------------------------------------

    public static void login(final Activity activity, final int loginType) {
        // The Activity is stored before queuing, so getActivity() in the Runnable returns this
        // same Activity unless it has been collected meanwhile.
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().login(getActivity(), loginType, listener);
            }
        });
    }

    /**
     * Uses the stored Activity and reports through the shared listener.
     */
    public static void resolveAlreadyLoginedUser() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().resolveAlreadyLoginedUser(getActivity(), listener);
            }
        });
    }
//푸시 관련 --------------------------------------

    public static void pushInit(final Activity activity, final String senderID) {
        // Stores the Activity, then hands the sender ID to the SDK's gcmInit on the UI thread. No
        // listener is passed, so no result comes back from this step.
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().gcmInit(getActivity(), senderID);
            }
        });
    }

    public static void getPushPolicy() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getPushPolicy(listener);
            }
        });
    }

    /**
     * agreementevent is passed through as an int.
     */
    public static void setPushAgreement(final int agreementevent) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().setPushAgreement(agreementevent, listener);
            }
        });
    }
    public static void setPushPolicy(final String pushpolicy) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // The policy JSON is parsed into NXPPushPolicies on the UI thread, immediately
                // before the call.
                NPAForUnreal.npaInstance().setPushPolicy(new Gson().fromJson(pushpolicy, NXPPushPolicies.class), listener);
            }
        });
    }
    public static void showPushNSmsSetting() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showPushNSmsSetting(getActivity(), listener);
            }
        });
    }
    /**
     * Refreshes the stored Activity through init before queuing.
     */
    public static void showPushMenu(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showPushMenu(getActivity(), listener);
            }
        });
    }

    /**
     * Refreshes the stored Activity through init first. The SMS setting arrives through the shared
     * listener.
     */
    public static void getSmsEnabled(Activity activity) {
        init(activity);
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().getSmsEnabled(getActivity(), listener);
            }
        });
    }


//소셜 관련 --------------------------------------

    public static void snsConnect(final int snsType) {
        // snsType is passed through unchanged.
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().snsConnect(getActivity(), snsType, listener);
            }
        });
    }
    /**
     * This wrapper calls the SDK's snsDisconnect.
     */
    public static void snsDisConnect(final int snsType) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().snsDisconnect(getActivity(), snsType, listener);
            }
        });
    }
    public static void getFriends(final int nextPage, final int snsType, final String filterType) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // The SDK takes snsType before nextPage, the reverse of this method's parameter
                // order, so callers must use this method's order.
                NPAForUnreal.npaInstance().getFriends(snsType, nextPage, filterType, listener);
            }
        });
    }

    public static void screenCapture() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // The capture result arrives through the shared listener.
                NPAForUnreal.npaInstance().screenCapture(getActivity(), listener);
            }
        });
    }
//도전과제 --------------------------------------

    public static void showAchievement() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // The achievement UI reports through the shared listener.
                NPAForUnreal.npaInstance().showAchievement(getActivity(), listener);
            }
        });
    }

    public static void unlockAchievement(final String achievementID) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // The non-immediate achievement calls pass no listener and report nothing back.
                // Only the Immediate variants deliver a result to native code.
                NPAForUnreal.npaInstance().unlockAchievement(getActivity(), achievementID);
            }
        });
    }

    public static void unlockAchievementImmediate(final String achievementID) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().unlockAchievementImmediate(getActivity(), achievementID, listener);
            }
        });
    }

    /**
     * steps is passed through as given. Its range is left to the SDK to check.
     */
    public static void incrementAchievement(final String achievementID, final int steps) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().incrementAchievement(getActivity(), achievementID, steps);
            }
        });
    }

    public static void incrementAchievementImmediate(final String achievementID, final int steps) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().incrementAchievementImmediate(getActivity(), achievementID, steps, listener);
            }
        });
    }

    /**
     * steps is passed through as given, like the increment calls.
     */
    public static void setStepsAchievement(final String achievementID, final int steps) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().setStepsAchievement(getActivity(), achievementID, steps);
            }
        });
    }

    public static void setStepsAchievementImmediate(final String achievementID, final int steps) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().setStepsAchievementImmediate(getActivity(), achievementID, steps, listener);
            }
        });
    }

    public static void loadAchievementData(final int forceLoad) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // Same rule as getPlayerStats: only exactly 1 forces a reload.
                NPAForUnreal.npaInstance().loadAchievementData(getActivity(), forceLoad == 1, listener);
            }
        });
    }
//리더보드 관련 --------------------------------------

    public static void showAllLeaderBoard() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // Both leaderboard UI calls report through the shared listener.
                NPAForUnreal.npaInstance().showAllLeaderBoard(getActivity(), listener);
            }
        });
    }

    public static void showLeaderBoard(final String leaderBoardID) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showLeaderBoard(getActivity(), leaderBoardID, listener);
            }
        });
    }

    /**
     * Score is a long. Like the achievement calls, the non-immediate submit sends no result back.
     */
    public static void submitScore(final String leaderBoardID, final long score) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().submitScore(getActivity(), leaderBoardID, score);
            }
        });
    }

    public static void submitScoreImmediate(final String leaderBoardID, final long score) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().submitScoreImmediate(getActivity(), leaderBoardID, score, listener);
            }
        });
    }

    /**
     * span and leaderboardCollection are int codes passed through unchanged.
     */
    public static void loadCurrentPlayerLeaderboardScore(final String leaderBoardID, final int span, final int leaderboardCollection) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().loadCurrentPlayerLeaderboardScore(getActivity(), leaderBoardID, span, leaderboardCollection, listener);
            }
        });
    }
//결제 관려 -------------------------------------------------------------------------------------

    public static void billingRequestProducts(final String productids) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                List<String> list = null;
                try{
                    // Expects a JSON array of product IDs. If parsing throws, the error is logged
                    // and the SDK is still called with a null list, so the listener reports the
                    // outcome.
                    list = new Gson().fromJson(productids, List.class);
                }catch(Exception e) {
                    ToyLog.e("In billingRequestProducts exception:" + e.toString());
                }
                NPAForUnreal.npaInstance().billingRequestProducts(list, listener);
            }
        });
    }

    /**
     * This overload takes no Activity and uses the SDK's listener-only restore.
     */
    public static void billingRestore() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().billingRestore(listener);
            }
        });
    }

    public static void billingRestore(final int enableLoading) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // Any nonzero value shows the loading UI.
                boolean bLoading = (enableLoading != 0);
                NPAForUnreal.npaInstance().billingRestore(getActivity(), bLoading, listener);
            }
        });
    }

    public static void billingPayment(final String paymentinfo) {
        // The raw JSON is logged on the caller's thread, before the hop to the UI thread.
        ToyLog.d("paymentInfoStr:" + paymentinfo);
        NPAForUnreal.runOnUiThread(new Runnable() {
        public void run() {
            NXPPaymentInfo pi = null;
            try{
                // If parsing throws, pi stays null, and billingPayment is still called with it, so
                // the outcome is reported through the listener rather than lost here.
                pi = (NXPPaymentInfo)NXJsonUtil.fromObject(paymentinfo, NXPPaymentInfo.class);
            }catch(Exception e) {
                ToyLog.e("In billingPayment exception:" + e.toString());
            }
            NPAForUnreal.npaInstance().billingPayment(pi, getActivity(), listener);
        }
        });
    }

    public static void billingFinish(final String purchaseToken) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // The token string is passed through unchanged.
                NPAForUnreal.npaInstance().billingFinish(purchaseToken, listener);
            }
        });
    }

//플레이트 관련 ---------------------------------------------------------------------------
    public static void showPlate(final int type, final String param) {
        // param uses the same two JSON shapes that convertParamToMap accepts. Plate action results
        // are forwarded with their original tags, without the re-tagging done for notice and web
        // closes.
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {

                ToyLog.d(param);
                // jsonparams : Map - {k1, v1}, {k2, v2} .....
                Map map = convertParamToMap(param);
                NPAForUnreal.npaInstance().showPlate(getActivity(), type, map, new NPPlateListener() {
                    @Override
                    public void onActionPerformedResult(NXToyResult nxToyResult) {
                        listener.onResult(nxToyResult);
                    }
                });
            }
        });
    }
//최초실행시 동의처리 -----------------------------------------------------------------------------
    public static void showTermsOfAgree() {

        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // The agreement outcome arrives through the shared listener.
                NPAForUnreal.npaInstance().showTermsOfAgree(getActivity(), listener);
            }
        });
    }

    /**
     * No listener is passed, so showing the terms list reports nothing back.
     */
    public static void showTermsList(final String appname) {

        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showTermsList(getActivity(), appname);
            }
        });
    }
//웹샵 관련 -----------------------------------------------------------------------------
    public static void showToday(final int useday, final int usedontshow) {

        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // Any nonzero usedontshow value becomes true.
                boolean bNoShown = usedontshow != 0;
                NPAForUnreal.npaInstance().showToday(getActivity(), useday, bNoShown, listener);
            }
        });
    }

    /**
     * This overload takes a group ID and passes no listener.
     */
    public static void showToday(final int groupID) {

        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().showToday(getActivity(), groupID);
            }
        });
    }

    /**
     * Like unregisterService, it reports its outcome through the shared listener.
     */
    public static void recoverUser() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().recoverUser(getActivity(), listener);
            }
        });
    }

    public static void unregisterService() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().unregisterService(listener);
            }
        });
    }

    /**
     * defaultPage is effectively final, so the anonymous Runnable can capture it without a final
     * modifier.
     */
    public static void webShop(int defaultPage){
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().webShop(getActivity(), defaultPage, listener);
            }
        });
    }
    /**
     * Synchronous. It serializes the current NPOptions object to JSON on the caller's thread.
     */
    public static String getOptions(){
        String optionStr = new Gson().toJson(NPAForUnreal.npaInstance().getOptions());
        return optionStr;
    }
    public static void setOptions(String options){//문자열로 처리 됨.
        //convert string to optionClass.
        try {
            // A JSON null yields a null object, which is skipped. Malformed JSON throws, is
            // logged, and leaves the current options unchanged.
            NPOptions opt = new Gson().fromJson(options, NPOptions.class);
            ToyLog.d("NPOptions:" + opt);
            if(opt != null) {
                NPAForUnreal.npaInstance().setOptions(opt);
            }
        }catch(Exception e){
            e.printStackTrace();
            ToyLog.d("jsonstring to NPOption exception:" + e.toString());
        }
    }
    /**
     * Closes the web view on the UI thread. No listener is involved.
     */
    public static void closeWeb(){
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().closeWeb();
            }
        });
    }
//------------------------------Facebook SDK NPAccount를 통해서 사용
public static void fbActivateApp(){
    // The SDK receives the Application taken from the stored Activity, so an Activity must be held
    // when this runs.
    NPAForUnreal.runOnUiThread(new Runnable() {
        public void run() {
            NPAForUnreal.npaInstance().fbActivateApp(getActivity().getApplication());
        }
    });
}
    /**
     * Like the other fb-prefixed wrappers, this posts to the UI thread and reports nothing back.
     */
    public static void fbDeactivateApp(){
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().fbDeactivateApp();
            }
        });
    }

    public static void fbFetchDeferredAppLink(){ //페이스북 디퍼드 앱 링크 처리
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // The deferred link arrives through the shared listener.
                NPAForUnreal.npaInstance().fbFetchDeferredAppLink(getActivity(), listener);
            }
        });
    }

    public static void fbLogEvent(final String eventName){
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().fbLogEvent(eventName);
            }
        });
    }

    public static void fbLogEvent(final String eventName, final double valueToSum){
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().fbLogEvent(eventName, valueToSum);
            }
        });
    }

    /**
     * jsonparams goes to the SDK as a raw string. It is not converted with convertParamToMap.
     */
    public static void fbLogEvent(final String eventName, final String jsonparams){
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().fbLogEvent(eventName, jsonparams);
            }
        });
    }
    public static void fbLogEvent(final String eventName, final double valueToSum, final String jsonparams){
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().fbLogEvent(eventName, valueToSum, jsonparams);
            }
        });
    }

    /**
     * additionalParams is also forwarded as an unparsed string.
     */
    public static void fbLogPurchase(final double purchaseAmount, final String currencyCode, final String additionalParams){
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().fbLogPurchase(purchaseAmount, currencyCode, additionalParams);
            }
        });
    }
    /**
     * The share outcome arrives through the shared listener.
     */
    public static void fbShare(final String title, final String contentDescription, final String contentURL, final String imageURL){
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NPAForUnreal.npaInstance().fbShare(getActivity(), title, contentDescription, contentURL, imageURL, listener);
            }
        });
    }

    public static void onActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {
        // The host Activity must forward its activity results here. Storing the Activity first
        // makes sActivity.get() on the next line return it, and passing the listener lets SDK
        // flows that finish in an activity result report to native code.
        setActivity(activity);
        ToyLog.d("NPAForUnreal onActivityResult activity:" + activity);
        npaInstance().onActivityResult(sActivity.get(), requestCode, responseCode, data, listener);
    }

    public static void onNewIntent(Intent intent) {
        // Runs synchronously on the caller's thread and does not update the stored Activity.
        npaInstance().onNewIntent(intent);
    }
    /*
    runtime permission에 대한 지원
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions , int[] grantResults) {
        // Like onActivityResult, it stores the forwarding Activity before the synchronous SDK
        // call.
        setActivity(activity);
        ToyLog.d("NPAForUnreal onActivityResult activity:" + activity);
        npaInstance().onRequestPermissionsResult(sActivity.get(), requestCode, permissions, grantResults);
    }
    public static void getBanners(final int groupcode){
        // Runs on the caller's thread with no UI-thread hop. The banner list still arrives through
        // the shared listener.
        npaInstance().getBanners(groupcode, listener);
    }
    public static void requestPermissions(final String body, final int requestCode){//동적 퍼미션 요청
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                NXPRequestPermissionInfo reqPermissionInfo;
                // A null body is replaced with an empty string before parsing, so the parser never
                // receives null.
                if(body != null) {
                    reqPermissionInfo = (NXPRequestPermissionInfo) NXJsonUtil.fromObject(body, NXPRequestPermissionInfo.class);
                }else{
                    reqPermissionInfo = (NXPRequestPermissionInfo) NXJsonUtil.fromObject("", NXPRequestPermissionInfo.class);
                }
                npaInstance().requestPermissions(getActivity(), reqPermissionInfo, requestCode, new NPRuntimePermissionListener() {
                    @Override
                    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Copies the request code, permissions and grant results into a result
                        // tagged RequestPermissions. The arrays therefore reach native code inside
                        // the JSON.
                        NXToyRuntimePermissionResultExt nxToyRuntimePermissionResult = new NXToyRuntimePermissionResultExt();
                        nxToyRuntimePermissionResult.requestTag = NXToyRequestTag.RequestPermissions.getValue();
                        nxToyRuntimePermissionResult.result.requestCode = requestCode;
                        nxToyRuntimePermissionResult.result.permissions = permissions;
                        nxToyRuntimePermissionResult.result.grantResults = grantResults;
                        listener.onResult(nxToyRuntimePermissionResult);
                    }
                });
            }
        });
    }
    /**
     * Turns a JSON object into a map result tagged RecvRemoteNotification. The native side always
     * gets exactly one callback with that tag, whether or not parsing succeeds.
     */
    public static void sendMessageToUnreal(String strjsonString) //jsonString을 보내면 변환처리해서.
    {
        final String jsonString = strjsonString;
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Gson Gson = new Gson();
                    // Untyped parsing, so values are not guaranteed to be strings: numbers come
                    // back as Double and nested objects as maps.
                    Map<String, String> map = Gson.fromJson(jsonString, Map.class);
                    NXToyMapResult result = new NXToyMapResult();
                    result.result = map;
                    result.requestTag = NXToyRequestTag.RecvRemoteNotification.getValue();
                    listener.onResult(result);
                }  catch (Exception e) {
                    e.printStackTrace();
                    ToyLog.d("jsonstring to metaData exception:" + e.toString());
                    // On a parse failure the map is not set, and native code still receives the
                    // tag, so it can tell the callback arrived without data.
                    NXToyMapResult result = new NXToyMapResult();
                    result.requestTag = NXToyRequestTag.RecvRemoteNotification.getValue();
                    listener.onResult(result);
                }
            }
        });
    }

    public static void dispatchLocalPush(final String pushListJson) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // Parses a single NPNotificationData object from the JSON, then schedules it
                // through the SDK instance.
                npaInstance().dispatchLocalPush(getActivity(), new Gson().fromJson(pushListJson, NPNotificationData.class));
            }
        });
    }
    public static void dispatchLocalPushList(final String pushListJson) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // The raw JSON is passed to the static NPNotification.dispatchList. It is not
                // parsed here and does not go through npaInstance().
                NPNotification.dispatchList(getActivity(), pushListJson);
            }
        });
    }
    public static void cancelAllLocalPush() {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // Cancels every scheduled local push through the SDK instance.
                npaInstance().cancelAllLocalPush(getActivity());
            }
        });
    }

    public static void cancelLocalPush(final int nID) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                // Cancels the local push with this single notification ID.
                npaInstance().cancelLocalPush(getActivity(), nID);
            }
        });
    }
    public static void cancelLocalPushList(final String pushArrayJson) {
        NPAForUnreal.runOnUiThread(new Runnable() {
            public void run() {
                ToyLog.d(pushArrayJson);
                // The TypeToken makes Gson produce Integer elements. Untyped parsing would give
                // Double, and the intValue() loop below relies on Integer.
                Type idsType = new TypeToken<ArrayList<Integer>>(){}.getType();
                List<Integer> idsList = (List)NXJsonUtil.fromObject(pushArrayJson, idsType);
                ToyLog.d(idsList.toString());
                // NPNotification.cancel takes a primitive int array, so the list is copied element
                // by element. For example, "[3,7]" becomes {3, 7}.
                int[] nids = new int[idsList.size()];

                for(int i=0; i<idsList.size(); i++){
                    nids[i] = idsList.get(i).intValue();
                }
                NPNotification.cancel(getActivity(), nids);
            }
        });
    }

}
