/*
 * Wraps Firebase Crashlytics in a singleton that is created on first use and forwards log lines,
 * user IDs, custom keys and exceptions only when reporting is usable. The constructor decides this
 * once: the app config must enable Crashlytics, the Crashlytics class must load through
 * NXPCrashlyticsReflectionUtil, and FirebaseApp.getInstance must return an object. Each forwarding
 * method checks that cached flag and its own argument rules, writes a ToyLog debug line, calls
 * FirebaseCrashlytics directly and returns true. Otherwise it returns false and does not touch
 * Crashlytics. setUserID also keeps a force flag, so a forced identifier is not overwritten by a
 * later unforced one.
 */
package kr.co.callalin.npaccount.crashlytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

public class NXPCrashlytics {
    /**
     * These names feed the reflective probes in the constructor and the debug log text; the log,
     * setUserId, setCustomKey and recordException names appear only in log lines.
     */
    private final String CRASHLYTICS_CLASS_NAME = "com.google.firebase.crashlytics.FirebaseCrashlytics";
    private final String FIREBASE_APP_CLASS_NAME = "com.google.firebase.FirebaseApp";
    private final String METHOD_NAME_GET_INSTANCE = "getInstance";
    private final String METHOD_NAME_LOG = "log";
    private final String METHOD_NAME_SET_USER_ID = "setUserId";
    private final String METHOD_NAME_SET_CUSTOM_KEY = "setCustomKey";
    private final String METHOD_NAME_RECORD_EXCEPTION = "recordException";
    /**
     * Set only by the constructor and never changed afterwards; while it is false, every public
     * method does nothing and returns false.
     */
    private boolean isCrashlyticsEnabled = false;
    /**
     * Becomes true after the first successful forced setUserID and then stays true, because
     * afterwards only forced calls pass the check and they write true again.
     */
    private boolean isUserIDForceSetBefore;

    /**
     * Uses the holder idiom: the instance, and so the enablement check, is built on the first
     * call, and class initialization makes that creation happen once even when first calls are
     * concurrent.
     */
    public static NXPCrashlytics getInstance(){
        return NXPCrashlytics.LazyHolder.INSTANCE;
    }

    private NXPCrashlytics(){
        // The && chain short-circuits, so the reflective probes run only when the config enables
        // Crashlytics, and the FirebaseApp probe runs only if the Crashlytics class loads. This
        // runs once, so initializing Firebase after the first getInstance call leaves reporting
        // disabled for the process.
        isCrashlyticsEnabled = NXPApplicationConfigManager.getInstance().isCrashlyticsEnabled() && isCrashlyticsClassExist() && isFirebaseAppInitialized();
        isUserIDForceSetBefore = false;
    }

    private boolean isFirebaseAppInitialized(){
        try {
            // Null parameter types select the no-argument getInstance; any exception from the
            // lookup or the call, including one wrapped from getInstance itself, counts as not
            // initialized.
            Object firebaseApp = NXPCrashlyticsReflectionUtil.invokeStaticMethod(FIREBASE_APP_CLASS_NAME, METHOD_NAME_GET_INSTANCE, null);

            if(firebaseApp != null){
                return true;
            }
        }catch (Exception e){
            return false;
        }

        return false;
    }

    private boolean isCrashlyticsClassExist(){
        try {
            // forName returns null instead of throwing when the class is absent, so the null check
            // is the real test; the catch covers any other exception.
            Class fire = NXPCrashlyticsReflectionUtil.forName(CRASHLYTICS_CLASS_NAME);
            if(fire != null){
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public boolean log(String message){
        // Messages rejected by NXStringUtil.isNotEmpty are skipped and return false, the same
        // result as when reporting is disabled.
        if(isCrashlyticsEnabled && NXStringUtil.isNotEmpty(message)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_LOG + " with message " + message);
            FirebaseCrashlytics.getInstance().log(message);
            return true;
        }
        return false;
    }

    public boolean setUserID(String identifier, boolean isForceSet){
        if(isCrashlyticsEnabled && NXStringUtil.isNotEmpty(identifier)) {
            // Example: a forced call with "A" succeeds and sets the flag; a later unforced call
            // with "B" returns false and "A" stays; a forced call with "C" still replaces it.
            if(isForceSet || !isUserIDForceSetBefore) {
                isUserIDForceSetBefore = isForceSet;
                ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_USER_ID + " with identifier " + identifier);
                FirebaseCrashlytics.getInstance().setUserId(identifier);
                return true;
            }
        }
        return false;
    }

    public boolean recordException(Throwable throwable){
        if(isCrashlyticsEnabled) {
            // No argument check applies here; only the enablement flag decides.
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_RECORD_EXCEPTION + " with throwable " + throwable.getMessage());
            FirebaseCrashlytics.getInstance().recordException(throwable);
            return true;
        }
        return false;
    }

    public boolean setCustomKey(String key, String value){
        // Both key and value must pass isNotEmpty, while the numeric and boolean overloads below
        // check only the key.
        if(isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key) && NXStringUtil.isNotEmpty(value)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key,value);
            return true;
        }
        return false;
    }

    /**
     * The long, int, float, double and boolean overloads differ only in which Crashlytics
     * setCustomKey overload they pick.
     */
    public boolean setCustomKey(String key, long value){
        if(isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key,value);
            return true;
        }
        return false;
    }

    public boolean setCustomKey(String key, int value){
        if(isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)) {
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key,value);
            return true;
        }
        return false;
    }

    public boolean setCustomKey(String key, float value){
        if(isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)){
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key,value);
            return true;
        }

        return false;
    }

    public boolean setCustomKey(String key, double value){
        if(isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)){
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key,value);
            return true;
        }

        return false;
    }

    public boolean setCustomKey(String key, boolean value){
        if(isCrashlyticsEnabled && NXStringUtil.isNotEmpty(key)){
            ToyLog.d("method will call: " + CRASHLYTICS_CLASS_NAME + METHOD_NAME_SET_CUSTOM_KEY + " with key " + key + " with value " + value);
            FirebaseCrashlytics.getInstance().setCustomKey(key,value);
            return true;
        }

        return false;
    }

    /**
     * Loaded only when getInstance first reads INSTANCE, which delays the constructor's config and
     * reflection checks until then.
     */
    private static class LazyHolder {
        private static final NXPCrashlytics INSTANCE = new NXPCrashlytics();
    }
}
