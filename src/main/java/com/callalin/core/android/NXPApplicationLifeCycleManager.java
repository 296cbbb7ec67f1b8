package com.callalin.core.android;

import android.app.Application;

import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

public class NXPApplicationLifeCycleManager {
    private List<ApplicationLifecycleCallbacks> callbacks;

    public interface ApplicationLifecycleCallbacks {
        void onCreate(Application application);
    }

    public static NXPApplicationLifeCycleManager getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();
    }

    private NXPApplicationLifeCycleManager() {
        callbacks = new ArrayList<>();
    }

    public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    public void removeApplicationLifeCycleCallbacks(ApplicationLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    void onCreateApplication(Application application) {
        List<ApplicationLifecycleCallbacks> tempList = new ArrayList<>(callbacks);
        for (ApplicationLifecycleCallbacks callback : tempList) {
            ToyLog.dd("onCreateApplication(). Callback class name : " + callback.getClass().getName());

            callback.onCreate(application);
        }
        tempList.clear();
    }
}
