package kr.co.callalin.mdev.work;

import com.callalin.platform.NXPFinalizer;

/**
 * The manager of the SDK's background work. Nothing schedules work through it yet; NXPDisposalUtil drops it with
 * the SDK's other singletons.
 */
public class NXPJobManager {

    private static volatile NXPJobManager instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NXPJobManager() {
    }

    public static NXPJobManager getInstance() {
        if (instance == null) {
            synchronized (NXPJobManager.class) {
                if (instance == null) {
                    instance = new NXPJobManager();
                }
            }
        }
        return instance;
    }
}
