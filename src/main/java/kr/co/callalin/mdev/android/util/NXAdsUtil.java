/*
 * Reads the Google Play advertising ID on a new background thread and hands an NXToyAdIdResult to
 * an NPListener on the main thread. The worker starts from a failure error code and a
 * limit-tracking flag of true. It overwrites them only when the Play services call returns info,
 * and it turns each caught exception into an error text. The caching variant wraps the same call
 * and, on success, stores the ID in the common preference controller, where getCachedAdvertisingId
 * reads it back.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.io.IOException;

import kr.co.callalin.npaccount.auth.result.NXToyAdIdResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXAdsUtil {
    public static void getAdvertisingId(final Context context, final NPListener listener){
        // The handler is tied to the main looper whatever thread calls this method, so the
        // listener always runs on the main thread.
        final Handler adIdHandler = new Handler(Looper.getMainLooper());
        Thread advertisingIdCallThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String adId = null;
                // These defaults are what a failed lookup reports: a null ID, tracking limited,
                // and the failure error code.
                boolean isLimitAdTrackingEnabled = true;
                String errorText = "";
                int errorCode = NXToyErrorCode.GOOGLE_GET_ADVERTISING_FAILED.getCode();

                try {
                    // This call blocks on Play services, which is why it runs on the worker thread
                    // and not the caller's thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        adId = adInfo.getId();
                        isLimitAdTrackingEnabled =  adInfo.isLimitAdTrackingEnabled();
                        // Only non-null info clears the error code. A null info with no exception
                        // keeps the failure code with an empty error text.
                        errorCode = 0;
                        ToyLog.d("getAdvertisingId :" + adId);
                        errorText = "success";
                    }

                } catch (GooglePlayServicesNotAvailableException e) {
                    ToyLog.d("google play service not available!!");
                    errorText = "google play service not available!!";
                } catch (GooglePlayServicesRepairableException e) {
                    ToyLog.d("Google Play Services is not installed, up-to-date, or enabled");
                    errorText = "Google Play Services is not installed, up-to-date, or enabled";
                } catch (IOException e) {
                    ToyLog.d("getAdvertisingId IOException:" + e.getMessage());
                    errorText = "getAdvertisingId IOException :" + e.getMessage();
                } catch (Exception e) {
                    ToyLog.d("getAdvertisingId Exception :" + e.getMessage());
                    errorText = "getAdvertisingId Exception :" + e.getMessage();
                }

                // With a null listener the lookup still runs, but its result is dropped.
                if (listener != null) {
                    final NXToyAdIdResult finalResult = new NXToyAdIdResult();
                    finalResult.requestTag = NXToyRequestTag.GetAdId.getValue();
                    finalResult.errorCode = errorCode;
                    finalResult.errorText = errorText;
                    finalResult.errorDetail = errorText;
                    finalResult.result.adId = adId;
                    finalResult.result.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
                    // Posting at the front of the queue runs the callback before main-thread
                    // messages that are already waiting.
                    adIdHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(finalResult);
                        }
                    });
                }
            }
        });
        advertisingIdCallThread.setPriority(Thread.MAX_PRIORITY);
        advertisingIdCallThread.start();
    }

    public static void getAdvertisingIdAfterCaching(final Context context, final NPListener listener){
        getAdvertisingId(context, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                // Only a success code is cached, and failures leave any earlier cached ID in
                // place. The cast holds because getAdvertisingId always delivers an
                // NXToyAdIdResult.
                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyAdIdResult result = (NXToyAdIdResult)nxToyResult;
                    NXToyCommonPreferenceController.getInstance().setAdvertisingId(result.result.adId);
                }

                // The result is forwarded whether or not it was cached.
                if (listener != null)
                    listener.onResult(nxToyResult);
            }
        });
    }

    /**
     * Returns whatever the caching variant last stored; it never starts a lookup.
     */
    public static String getCachedAdvertisingId() {
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        return preferenceController.getAdvertisingId();
    }
}
