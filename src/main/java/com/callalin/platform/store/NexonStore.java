/*
 * Holds the store SDK's process-wide state and runs its one-time setup. Initialize resolves the
 * client id, either passed in or read from manifest meta-data, and checks that a vendor billing
 * library is present. It then records the application context, a generated ticket, the vendor's
 * market type and the package name, and asks the vendor to start in-app billing. The outcome
 * reaches the caller through a single stored InitializeCallback, which is cleared under LOCK after
 * it fires, while isInitialized defers to the vendor's own readiness. Other billing code reads the
 * shared static fields through the getters, the finalizer resets most of them, and a weakly held
 * Activity lets debug prompts find a window.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class NexonStore {
    public static final String USER_TYPE = "toy";
    public static final String MARKET_TYPE_GOOGLE_STORE = "gps";
    public static final String MARKET_TYPE_SAMSUNG_STORE = "sgs";
    public static final String MARKET_TYPE_ONE_STORE = "one";
    /**
     * Held weakly so the debug hook does not keep a finished Activity alive; read through
     * getActivityForDebug.
     */
    private static WeakReference<Activity> activityForDebug;
    /**
     * The pending result listener. Every initialize call sets it and it is cleared after its first
     * delivery, so a second call made before the vendor answers replaces it and only the newest
     * listener hears back.
     */
    private static InitializeCallback initializeCallback;
    /**
     * Guards the callback hand-off and the lazy executor default.
     */
    private static final Object LOCK = new Object();
    /**
     * Written during initialize and read from other threads through the getters; volatile makes
     * each write visible without taking a lock.
     */
    private static volatile String clientId;
    private static volatile String ticket;
    private static volatile String marketType;
    private static volatile String packageName;
    private static volatile Executor executor;
    private static Context applicationContext;
    private static final String TICKET_PREFIX = "ttc.ne1.";
    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";

    /**
     * Resets the context, market type, client id, package name and debug Activity; the ticket,
     * executor and pending callback are left as they are.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            applicationContext = null;
            marketType = null;
            clientId = null;
            packageName = null;
            if (activityForDebug != null) {
                activityForDebug.clear();
            }
            activityForDebug = null;
        }
    };

    /**
     * The callback is stored first so every exit below can report through it. Checks run in order:
     * an already ready vendor gives immediate success, no vendor gives StoreLibraryNotFound, and
     * an empty client id gives StoreInitializeFailError with a hint. Only after that is state
     * recorded and the vendor started, and the vendor answers asynchronously.
     */
    public static synchronized void initialize(final String clientId, Context applicationContext, final InitializeCallback initializeCallback) {
        NexonStore.initializeCallback = initializeCallback;
        if (isInitialized()) {
            ToyLog.d("nexon-store has already been initialized.");
            invokeSuccessIabInitResult();
            return;
        }

        ToyLog.d("nexon-store initialize called initialized:" + isInitialized());
        ToyLog.d("nexon-store sdk version: [" + getSdkVersion() + "]");
        final VendorInterface vendor = VendorHolder.getInstance().getVendorInterface();
        if (vendor == null) {
            int errorCode = Constants.ErrorCode.StoreLibraryNotFound.getValue();
            String errorMessage = Constants.ErrorCode.StoreLibraryNotFound.getMessage();
            invokeFailedIabInitResult(new Error(
                    errorCode
                    , errorMessage
                    , errorMessage
            ));
            return;
        }

        if (Utility.isNullOrEmpty(clientId)) {
            int errorCode = Constants.ErrorCode.StoreInitializeFailError.getValue();
            String errorMessage = Constants.ErrorCode.StoreInitializeFailError.getMessage();
            invokeFailedIabInitResult(new Error(
                    errorCode
                    , errorMessage
                    , "There is no client ID. Please set client ID."
            ));
            return;
        }

        setClientId(clientId);

        Validate.notNull(applicationContext, "ApplicationContext");
        Validate.hasInternetPermissions(applicationContext);
        Validate.hasBillingPermission(applicationContext);
        // Only the application-level context is kept, so an Activity passed in is not retained.
        NexonStore.applicationContext = applicationContext.getApplicationContext();
        // Each full initialization makes a new ticket: the fixed prefix followed by a fresh UUID.
        setTicket(TICKET_PREFIX + Utility.getUUID());
        marketType = vendor.getStoreType();
        packageName = applicationContext.getPackageName();
        // Both vendor outcomes go through the one-shot invoke methods, and a vendor failure passes
        // its own code and message through unchanged.
        vendor.initializeIAB(applicationContext, clientId, new VendorInterface.IABInitCallback() {
            @Override
            public void onSuccess() {
                invokeSuccessIabInitResult();
            }

            @Override
            public void onFailedToRequest(int errorCode, String errorMessage) {
                invokeFailedIabInitResult(new Error(
                        errorCode
                        , errorMessage
                        , errorMessage
                ));
            }
        });
    }

    /**
     * Reads the client id from manifest meta-data before delegating. A missing or malformed entry
     * becomes a StoreInitializeFailError carrying the exception text, sent straight to the given
     * callback. A null result, from missing package info or no meta-data bundle, is passed on and
     * rejected by the empty-id check in the other overload.
     */
    public static synchronized void initialize(Context applicationContext, InitializeCallback initializeCallback) {
        String clientId = null;

        try {
            clientId = loadClientIdFromMetadata(applicationContext);
        } catch (NexonStoreException e) {
            ToyLog.e("NexonStoreException e : " + e.getMessage());
            int errorCode = Constants.ErrorCode.StoreInitializeFailError.getValue();
            String errorMessage = Constants.ErrorCode.StoreInitializeFailError.getMessage();
            initializeCallback.onInitialized(new Error(
                    errorCode
                    , errorMessage
                    , e.getMessage()
            ));
            return;
        }

        initialize(clientId, applicationContext, initializeCallback);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Billing.handleActivityResult(requestCode, resultCode, data);
    }

    public static void dispose() {
        VendorInterface vendor = VendorHolder.getInstance().getVendorInterface();
        if ( vendor != null ) {
            vendor.dispose();
        }
    }

    /**
     * True only when a vendor library was found and reports itself ready; this is what lets
     * repeated initialize calls return early.
     */
    public static synchronized boolean isInitialized() {
        VendorInterface
            vendor = VendorHolder.getInstance().getVendorInterface();

        if( vendor == null ) {
            return false;
        }
        else {
            return vendor.isReadyVendor();
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        NexonStore.clientId = clientId;
    }

    public static String getTicket() {
        return ticket;
    }

    public static void setTicket(String ticket) {
        NexonStore.ticket = ticket;
    }

    public static String getMarketType() {
        return marketType;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Lazily defaults to AsyncTask.THREAD_POOL_EXECUTOR. The check and the assignment run under
     * LOCK so concurrent first callers agree on one instance, and setExecutor can replace it at
     * any time.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }

        return executor;
    }

    public static void setExecutor(Executor executor) {
        Validate.notNull(executor, "executor");
        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    /**
     * Drops any earlier reference first. Passing null turns the debug hook off, which makes
     * BreakPoint continue without prompting.
     */
    public static void setActivityForDebug(Activity activity){
        if(activityForDebug != null) {
            activityForDebug.clear();
            activityForDebug = null;
        }

        if(activity != null) {
            activityForDebug = new WeakReference<>(activity);
        }
    }

    public static Activity getActivityForDebug(){
        if(activityForDebug == null){
            return null;
        }
        return activityForDebug.get();
    }

    /**
     * Returns null when the package or its meta-data bundle cannot be read. It throws when the
     * bundle exists but the client id entry is absent, not a String, or empty; an integer-valued
     * entry, for example, fails the instanceof check. NexonStoreException must be unchecked, since
     * no throws clause declares it.
     */
    static String loadClientIdFromMetadata(Context applicationContext) {
        ApplicationInfo ai = null;
        try {
            ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (ai == null || ai.metaData == null) {
            return null;
        }

        String clientId = null;
        Object appId = ai.metaData.get(CLIENT_ID_PROPERTY);
        if(appId instanceof String) {
            clientId = (String)appId;
        }

        if(Utility.isNullOrEmpty(clientId)) {
            throw new NexonStoreException("Check the 'com.callalin.platform.store.NexonStoreClientId' meta-data in AndroidManifest.xml.");
        }

        return clientId;
    }

    /**
     * Delivers success at most once per stored callback: the field is cleared inside LOCK right
     * after the call, so a later vendor answer finds null and does nothing. The callback runs
     * while LOCK is held.
     */
    private static void invokeSuccessIabInitResult() {
        synchronized (LOCK) {
            if (initializeCallback != null) {
                initializeCallback.onInitialized(null);
                initializeCallback = null;
            }
        }
    }

    /**
     * Follows the same one-shot rule as the success path, passing the error instead of null.
     */
    private static void invokeFailedIabInitResult(final Error error) {
        synchronized (LOCK) {
            if (initializeCallback != null) {
                initializeCallback.onInitialized(error);
                initializeCallback = null;
            }
        }
    }

    public static String getSdkVersion() {
        return NexonStoreVersion.BUILD;
    }

    /**
     * Setup error value. The code and message come from the error constants or the vendor, and the
     * description holds extra detail such as the missing client id hint.
     */
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        public String toString() {
            return "{"
                    + "code:" + code
                    + ", message:" + message
                    + ", description:" + description
                    + "}";
        }
    }

    /**
     * Receives null on success, otherwise the Error explaining why setup stopped.
     */
    public interface InitializeCallback {
        void onInitialized(Error error);
    }
}
