/*
 * Checks Google Play services availability and gets an FCM registration token, caching it in
 * private SharedPreferences together with the app version code. initializeFCM reports through
 * NPGCMListener. It fails early when services are missing or unusable and reports success at once
 * when a cached token is still valid. Otherwise it asks FirebaseInstanceId for a token, then
 * stores it and reports later. getRegistrationToken treats a token saved under another version
 * code as absent, which forces a new fetch after an app update. getValidNotificationCount counts
 * active status-bar notifications, leaving out the current ID and banner-group entries.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXPackageUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.npaccount.listener.NPGCMListener;

public class NPFcmUtil {
        /**
         * Preference keys for the cached token and the version code it was stored under;
         * storeRegistrationToken writes both together, so getRegistrationToken can compare them.
         */
        final private String PROPERTY_REG_TOKEN = "registration_id";
        final private String PROPERTY_APP_VERSION = "appVersion";


    /**
     * Returns false only when Play services are unusable, after calling the listener
     * synchronously. True means either a cached token was found or an asynchronous fetch was
     * started, whose result arrives later through the listener. senderId is not read here.
     */
    public boolean initializeFCM(final Activity activity, final NPGCMListener listener, final boolean isSilentCall, String senderId){
        int gmsAvailable = NPGoogleSignIn.isAvailable(activity, false);
        //Google Play 서비스를 사용할 수 없는 경우, Market이 설치되어 있는지 확인한다.
        if(gmsAvailable == ConnectionResult.SERVICE_MISSING){
            // When services are missing but the Play Store package is installed, control falls
            // through to the general failure below, which also reports SERVICE_MISSING.
            try {
                activity.getPackageManager().getApplicationInfo("com.android.vending", 0);
            } catch( PackageManager.NameNotFoundException e ) {
                //안드로이드 Market이 설치되어 있지 않음. 구글 로그인 사용 할 수 없음.
                ToyLog.d("Google init fail, Android market is not installed.");
                if(listener != null) listener.onResult(ConnectionResult.SERVICE_MISSING);
                return false;
            }
        }

        //구글 로그인 사용불가면 listener 호출하고 종료
        if(gmsAvailable != ConnectionResult.SUCCESS){
            ToyLog.d("Google sign-in not available.");
            // Called again with !isSilentCall as its flag; its return value is ignored, and the
            // listener gets the result of the first check.
            NPGoogleSignIn.isAvailable(activity, !isSilentCall);
            if(listener != null) listener.onResult(gmsAvailable);
                return false;
        }

        //FCM Registration Token 가져오기
        final Context context = activity.getApplicationContext();
        final String registrationToken = getRegistrationToken(context);

        // getRegistrationToken returns "" for a missing or stale token; otherwise a cached token
        // ends here, with SUCCESS reported synchronously.
        if(NXStringUtil.isNotNull(registrationToken)) {
            if(listener != null){
                listener.onResult(ConnectionResult.SUCCESS);
            }
            return true;
        }else{
            ToyLog.d("Try to make registration Token");

            // The three listeners run later, when the task completes as successful, failed or
            // canceled, so this path calls the listener once. The success code here comes from
            // NXToyErrorCode, while the early returns use ConnectionResult codes.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {

                            // Get new Instance ID token
                            String token = instanceIdResult.getToken();
                            // Stored under the current version code, so later getRegistrationToken
                            // calls return it until the app version changes.
                            storeRegistrationToken(context,token);

                            ToyLog.d("Success to make registration token", "RegistrationToken", token);
                            if(listener != null){
                                listener.onResult(NXToyErrorCode.SUCCESS.getCode());
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    ToyLog.d("Fail to make registration Token, Error :" + e.getMessage());
                    if(listener != null){
                        listener.onResult(NXToyErrorCode.CODE_PUSH_UNKNOWN_ERROR.getCode());
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    ToyLog.d("canceled to make registration Token");
                    if(listener != null){
                        listener.onResult(NXToyErrorCode.CODE_PUSH_REQUEST_TOKEN_CANCELED.getCode());
                    }

                }
            });
        }

        // Reached after the asynchronous fetch has started; true here does not mean a token exists
        // yet.
        return true;    }

    public String getRegistrationToken(Context context) {
        final SharedPreferences prefs = getFcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_TOKEN, "");
        if (NXStringUtil.isNull(registrationId)) {
            ToyLog.d("Registration Token is empty.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = NXPackageUtil.getAppVersionCode(context);
        // The MIN_VALUE default makes a missing stored version count as a change. Example: token
        // saved at version 12, app now 13, so "" is returned and initializeFCM fetches again; the
        // old token stays in prefs until it is overwritten.
        if (registeredVersion != currentVersion) {
            ToyLog.d("App version changed.");
            return "";
        }
        return registrationId;
    }

    public void storeRegistrationToken(Context context, String regToken) {
        final int appVersion = NXPackageUtil.getAppVersionCode(context);
        ToyLog.d("Store registrationToken, app version " + appVersion);
        final SharedPreferences prefs = getFcmPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_TOKEN, regToken);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously on the calling thread; its success result is ignored.
        editor.commit();
    }

    private SharedPreferences getFcmPreferences(Context context) {
        return context.getSharedPreferences("NPAccountGCMPref",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns -1 on API levels up to M or when the manager returns null. Otherwise it starts from
     * the active count, subtracts one for the currentNotificationId entry and one for each entry
     * whose group key contains the banner group, so an entry matching both is subtracted twice.
     * Example: 5 active, one with the current ID, two banners: 5 - 1 - 2 = 2.
     */
    public int getValidNotificationCount(Context context, NotificationManager notificationManager, int currentNotificationId) {
        int currentNotificationCount = -1;
        // getActiveNotifications exists from API 23 (M), but this branch runs only above M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            if (notifications != null) {
                currentNotificationCount = notifications.length;

                String groupKey = context.getPackageName() + ".Banner";

                for (StatusBarNotification notification : notifications) {
                    if (notification.getId() == currentNotificationId) {
                        currentNotificationCount--;
                    }

                    // contains is used rather than equals because the system group key embeds the
                    // group name set by setGroup inside a longer string; the banner group matched
                    // here is the one NXPBaseFcmMessagingService.notifyNotification assigns.
                    if (notification.getGroupKey() != null && notification.getGroupKey().contains(groupKey)) {
                        currentNotificationCount--;
                    }
                }

            }
        }
        return currentNotificationCount;
    }

}
