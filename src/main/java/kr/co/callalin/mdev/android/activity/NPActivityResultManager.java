/*
 * Routes activity results to callbacks stored by request code in a lazily created singleton.
 * Callers register a callback under a request code. A later onActivityResult with that code
 * removes the callback and invokes it; a code with no callback is only logged. The static
 * finalizer clears the singleton reference, so the next getInstance call builds a new manager with
 * an empty callback map.
 */
package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.concurrent.ConcurrentHashMap;

public class NPActivityResultManager {

    private volatile static NPActivityResultManager instance;

    private static NXPFinalizer finalizer = new NXPFinalizer(){
        @Override
        public void finalize(){
            instance = null;
        }
    };

    private NPActivityResultManager() {
    }

    /**
     * This is double-checked locking. The volatile field ensures other threads see a fully
     * constructed instance, and the lock is taken only while the instance is still null.
     */
    public static NPActivityResultManager getInstance() {
        if (instance == null) {
            synchronized (NPActivityResultManager.class) {
                if (instance == null) {
                    instance = new NPActivityResultManager();
                }
            }
        }
        return instance;
    }

    private ConcurrentHashMap<Integer, ActivityResultCallback> activityResultCallbacks = new ConcurrentHashMap<>();

    public void registerActivityResultCallback(int requestCode, ActivityResultCallback activityResultCallback) {
        if (activityResultCallback == null) return;
        // Registering the same request code again replaces the earlier callback, and only the
        // newest one is called.
        activityResultCallbacks.put(requestCode, activityResultCallback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is removed rather than read, so each registration fires at most once; a
        // second result with the same code finds nothing.
        ActivityResultCallback activityResultCallback = activityResultCallbacks.remove(requestCode);
        ToyLog.d("onActivityResult(). requestCode :" + requestCode + ", callback :" + activityResultCallback);
        if (activityResultCallback != null)
            activityResultCallback.onActivityResult(requestCode, resultCode, data);
    }

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
