package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * The SDK's facade: the game's activity hands its lifecycle here, and the engine bridges call every job through it.
 */
public class NPAccount {

    private static volatile NPAccount instance;
    private static final Map<String, NPAccount> serviceInstances = new ConcurrentHashMap<>();

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
            serviceInstances.clear();
        }
    };

    private WeakReference<Activity> weakActivity;

    private NPAccount() {
    }

    public static NPAccount getInstance(Activity activity) {
        if (instance == null) {
            synchronized (NPAccount.class) {
                if (instance == null) {
                    instance = new NPAccount();
                }
            }
        }
        instance.setActivity(activity);
        return instance;
    }

    /**
     * If a service id is given, the instance of that service is used.
     */
    public static NPAccount getInstance(Activity activity, String serviceId) {
        if (serviceId == null || serviceId.length() == 0) {
            return getInstance(activity);
        }
        NPAccount account = serviceInstances.get(serviceId);
        if (account == null) {
            account = new NPAccount();
            serviceInstances.put(serviceId, account);
        }
        account.setActivity(activity);
        return account;
    }

    public static NPAccount getInstance() {
        return instance;
    }

    private void setActivity(Activity activity) {
        if (activity != null && getActivity() != activity) {
            weakActivity = new WeakReference<>(activity);
        }
        // without the SDK's Application class the manager starts late, with the activity's application
        if (activity != null && NXPApplicationManager.getInstance().getApplication() == null) {
            ToyLog.d("NXPApplicationManager is not initialized. initialize with the activity's application.");
            NXPApplicationManager.getInstance().onAttachBaseContext(activity.getApplication());
            NXPApplicationManager.getInstance().onCreate(activity.getApplication());
        }
    }

    public Activity getActivity() {
        return weakActivity == null ? null : weakActivity.get();
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ToyLog.d("onActivityCreated(). activity:" + activity);
        setActivity(activity);
    }

    public void onNewIntent(Intent intent) {
        ToyLog.d("onNewIntent(). intent:" + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ToyLog.d("onRequestPermissionsResult(). requestCode:" + requestCode);
    }
}
