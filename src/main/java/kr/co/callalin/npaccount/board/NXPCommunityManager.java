/*
 * Fetches community content for the current service client and country, then either shows it in a
 * community dialog or reports the failure. The request is posted asynchronously, and its
 * completion callback normalizes the server error code. Success and the maintenance code both lead
 * onto the activity's UI thread, where a single tagged dialog is added. Any other code is copied
 * into a plain result tagged ShowCommunity and passed to the failure listener.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.app.FragmentManager;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.Map;

import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityRequest;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCommunityManager {

    /**
     * Returns the one shared instance, created lazily by the holder class on the first call; JVM
     * class initialization makes that creation thread-safe without locking.
     */
    public static NXPCommunityManager getInstance() {
        return NXPCommunityManager.Singleton.instance;
    }

    private static class Singleton {
        public static final NXPCommunityManager instance = new NXPCommunityManager();
    }

    /**
     * Convenience overload that passes no metadata, so the dialog receives a null map.
     */
    public void showCommunity(final Activity activity, NPBannerClickListener bannerClickListener, NPCloseListener closeListener, NPListener failedListener) {
        showCommunity(activity, null, bannerClickListener, closeListener, failedListener);
    }


    public void showCommunity(final Activity activity, final Map<String, String> metaData, final NPBannerClickListener bannerClickListener, final NPCloseListener closeListener, final NPListener failedListener) {


        // Both values are read when the call is made, so the request reflects the preferences and
        // locale current at that moment.
        String serviceClientId = NXToyCommonPreferenceController.getInstance().getServiceClientId();
        String countryCode = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getCountry().getCountryCode();
        NXToyGetCommunityRequest request = new NXToyGetCommunityRequest(serviceClientId, countryCode);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                final NXToyGetCommunityResult communityResult = (NXToyGetCommunityResult) result;

                // Remaps selected raw codes by adding the not-available base code, e.g. a raw 7
                // becomes 7 plus that base; 9, 10 and any code not listed pass through unchanged.
                // The maintenance and success checks below compare against the remapped value.
                switch (communityResult.errorCode) {
                    case 1:
                    case 4:
                    case 14:
                    case 99:
                        communityResult.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                        break;
                    case 9:
                    case 10:
                        break;
                    case 7:
                    case 8:
                        communityResult.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                        break;
                }

                // Maintenance still opens the dialog, with this flag telling it to show the
                // maintenance state instead of failing.
                final boolean isMaintenanceMode = communityResult.errorCode == NXToyErrorCode.COMMUNITY_MAINTENANCE.getCode();

                if (communityResult.errorCode == NXToyErrorCode.SUCCESS.getCode() || isMaintenanceMode) {
                    // If the activity is gone the call ends quietly, and neither the close nor the
                    // failure listener is called.
                    if (NXActivityUtil.isNotRunningActivity(activity)) {
                        ToyLog.d("Failed showCommunity. Activity is not running.");
                        return;
                    }

                    // Fragment lookup and dialog display are view operations, so they run on the
                    // activity's UI thread rather than on the request callback's thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentManager fm = activity.getFragmentManager();

                            // The tag check keeps a second call from stacking another dialog while
                            // one is attached; the duplicate is logged and dropped without
                            // notifying any listener.
                            if (fm.findFragmentByTag(NXPCommunityDialog.TAG) != null) {
                                ToyLog.d("Failed showCommunity. Community has already been shown.");
                                return;
                            }

                            NXPCommunityDialog dialog = NXPCommunityDialog.newInstance(communityResult, metaData, isMaintenanceMode);
                            dialog.setBannerClickListener(bannerClickListener);
                            dialog.setCloseListener(closeListener);
                            dialog.showDialog(activity, NXPCommunityDialog.TAG);
                        }
                    });

                } else {
                    if (failedListener != null) {
                        // The failure listener gets a fresh base result carrying only the error
                        // fields, not the community payload, with the request tag set to this
                        // operation.
                        NXToyResult failResult = new NXToyResult();
                        failResult.errorCode = communityResult.errorCode;
                        failResult.errorText = communityResult.errorText;
                        failResult.errorDetail = communityResult.errorDetail;
                        failResult.requestTag = NXToyRequestTag.ShowCommunity.getValue();
                        failedListener.onResult(failResult);
                    }
                }
            }
        });
    }

}
