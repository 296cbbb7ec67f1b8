/*
 * Wipes the SDK's stored and in-memory state and can restart it. resetApplication first finds a
 * usable context. It then clears a fixed list of SharedPreferences files plus any extra names
 * recorded under one key in the default preferences. Next it calls each listed class's static
 * finalizer through reflection. It re-runs the application manager's onCreate only when every
 * finalizer succeeded. Preferences are cleared before the singletons are dropped, so objects
 * created by that onCreate start from emptied files.
 */
package kr.co.callalin.mdev.android.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.vendor.VendorHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.network.session.socket.NXPWebSocket;
import kr.co.callalin.mdev.work.NXPJobManager;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.promotion.NPPromotionPrefCtl;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;

public class NXPDisposalUtil {

    /**
     * These are the SharedPreferences file names that clearAllPreferences always empties; a file
     * left off this list survives a reset.
     */
    public static final String APP_PREF_NAME = "toy_pref";
    public static final String NEXON_COM_PREF_NAME = "nxinfo";
    public static final String AUTH_PLUGIN_PRE_NAME = "NPSNSPref";
    public static final String PUSH_PREF_NAME = "NotificationData";
    public static final String PUSH_CLASS_PREF_NAME = "RECV_CLASS_NAME";
    public static final String PUSH_GCM_PREF_NAME = "NPAccountGCMPref";
    public static final String PROMOTION_PREF_NAME = "promotion_pref";
    public static final String STORE_PREF_NAME = "com.callalin.platform.store.internal.preferences.APP_SETTINGS";
    public static final String APPLE_SIGNIN_PREF_NAME = "nxpAppleSignInOAuthPreference";

    public static void clearAllPreferences(Context context) {
        List<String> preferenceNameList = new ArrayList<>(Arrays.asList(
                APP_PREF_NAME,
                NEXON_COM_PREF_NAME,
                AUTH_PLUGIN_PRE_NAME,
                PUSH_PREF_NAME,
                PUSH_CLASS_PREF_NAME,
                PUSH_GCM_PREF_NAME,
                PROMOTION_PREF_NAME,
                STORE_PREF_NAME,
                APPLE_SIGNIN_PREF_NAME
        ));

        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
        final String PREF_KEY_NXP_COMMON_COMMON_PREF_KEY_SET_NAME = "NXPCommonPrefKeySetName";
        // The default preferences may hold a set of extra file names. They are added to the wipe
        // list, and then that key alone is removed; the rest of the default preferences file is
        // left as it is.
        Set<String> lastWrittenNames = defaultPreference.getStringSet(PREF_KEY_NXP_COMMON_COMMON_PREF_KEY_SET_NAME, null);
        if (lastWrittenNames != null && !lastWrittenNames.isEmpty()) {
            preferenceNameList.addAll(lastWrittenNames);
            defaultPreference.edit().remove(PREF_KEY_NXP_COMMON_COMMON_PREF_KEY_SET_NAME).apply();
        }

        clearPreferences(context, preferenceNameList);
    }

    public static void clearPreferences(Context context, List<String> names) {
        for (String name : names) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // apply() writes in the background, so the files may not be empty on disk when this
            // returns. A name listed twice is simply cleared twice.
            preferences.edit().clear().apply();
        }
    }

    public static boolean resetApplication() {
        NXPApplicationManager applicationManager = NXPApplicationManager.getInstance();
        Context applicationContext = applicationManager.getApplicationContext();
        // Falls back to the base context. If neither context exists, it returns false before
        // anything is cleared.
        if (applicationContext == null) applicationContext = applicationManager.getBaseContext();
        if (applicationContext == null) return false;

        clearAllPreferences(applicationContext);

        // Preferences are already cleared even when disposal fails. In that case false is returned
        // and onCreate is not re-run.
        if (disposeToyInstance()) {
            Application application = applicationManager.getApplication();
            // A missing Application skips the restart, but the method still returns true.
            if (application != null) applicationManager.onCreate(application);
        } else {
            return false;
        }

        return true;
    }

    public static boolean disposeToyInstance() {
        boolean result = true;
        // Each class listed here must declare its own static field named finalizer holding an
        // NXPFinalizer, as NPActivityResultManager does.
        Class[] disContexts = {
                NPAccount.class,
                NXToySessionManager.class,
                NXToyCommonPreferenceController.class,
                NexonStore.class,
                NXToyLocaleManager.class,
                NXBannerManager.class,
                NXBoardManager.class,
                NXToyPlateManager.class,
                NPOptionManager.class,
                NPPromotionPrefCtl.class,
                VendorHolder.class,
                NPActivityResultManager.class,
                NXRuntimePermissionManager.class,
                NXPJobManager.class,
                NXPProviderManager.class,
                NXPWebSocket.class
        };

        // each class keeps a static "finalizer" that drops its singleton
        for (Class clazz : disContexts) {
            try {
                // getDeclaredField searches only the class itself, not its superclasses. A missing
                // field, a value of the wrong type or a null value throws and lands in the catch
                // below.
                Field field = clazz.getDeclaredField("finalizer");
                field.setAccessible(true);
                ((NXPFinalizer)field.get(null)).finalize();
            } catch (Exception e) {
                // A failure marks the result false, but the loop goes on, so the remaining classes
                // are still disposed.
                ToyLog.e("failed to finalize instance of " + clazz.getName() + ". exception : " + e.toString());
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }
}
