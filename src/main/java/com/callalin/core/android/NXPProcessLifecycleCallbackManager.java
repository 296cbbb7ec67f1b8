/*
 * Turns foreground and background transitions into onResume and onPause calls on registered
 * NXPProcessLifecycleObserver instances. A static initializer registers an application-create
 * callback that builds the singleton. The constructor then picks one event source, once: if a
 * Unity or Unreal activity class can be loaded, resume and pause of matching game activities drive
 * the observers. Otherwise ProcessLifecycleOwner's ON_START and ON_STOP do. Observers sit in a
 * copy-on-write list, so adding or removing them from other threads does not need extra locking.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.callalin.core.toylog.ToyLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NXPProcessLifecycleCallbackManager {

    private static NXPProcessLifecycleCallbackManager instance;
    private final List<NXPProcessLifecycleObserver> gameActivityLifecycleCallbackList = new CopyOnWriteArrayList<>();
    /**
     * Instance field initializers run before the constructor body, so both class fields are set by
     * the time addLifecycleCallback reads them; null means that engine's activity class is not on
     * the classpath.
     */
    private Class<?> unityClass = getUnityClass();
    private Class<?> unrealClass = getUnrealClass();

    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    private static final String UNITY_MAIN_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity";
    private static final String UNREAL_MAIN_ACTIVITY_CLASS_NAME = "com.epicgames.ue4.GameActivity";

    /**
     * When application onCreate is reported, this builds the singleton, so the hooks are
     * registered at app start even before any observer is added.
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {

        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in " + NXPProcessLifecycleCallbackManager.class.getSimpleName() +". application:" + application);
            getInstance();
        }
    };

    static {
        // Runs once when this class is initialized, and depends on the callback field above being
        // assigned first, since static initializers run in textual order.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization after creation, and the
     * second check inside the lock stops two threads both constructing.
     */
    public static NXPProcessLifecycleCallbackManager getInstance() {

        if (instance == null) {
            synchronized (NXPProcessLifecycleCallbackManager.class) {
                if (instance == null) {
                    instance = new NXPProcessLifecycleCallbackManager();
                }
            }
        }

        return instance;
    }

    private NXPProcessLifecycleCallbackManager() {
        addLifecycleCallback();
    }

    public void addProcessLifecycleObserver(NXPProcessLifecycleObserver gameLifecycleObserver) {
        // Duplicates, judged by equals, are ignored, so an observer registered twice is still
        // called only once per event.
        if (gameActivityLifecycleCallbackList.contains(gameLifecycleObserver)) {
            return;
        }
        gameActivityLifecycleCallbackList.add(gameLifecycleObserver);
    }

    public void removeProcessLifecycleObserver(NXPProcessLifecycleObserver gameLifecycleObserver) {
        gameActivityLifecycleCallbackList.remove(gameLifecycleObserver);
    }

    private void addLifecycleCallback() {
        // The choice is fixed at construction: if either engine class exists, process-level start
        // and stop events are never used, even for non-game activities.
        if (unityClass != null || unrealClass != null) {
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter() {

                @Override
                public void onActivityResumed(Activity activity) {
                    // Only activities recognised as Unity or Unreal fire the observers; resume of
                    // any other activity class is ignored.
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onResume();
                        }
                    }

                    super.onActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onPause();
                        }
                    }

                    super.onActivityPaused(activity);
                }
            });
        } else {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {

                    // ON_START maps to onResume and ON_STOP to onPause; every other process event
                    // is ignored.
                    if (event.equals(Lifecycle.Event.ON_START)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onResume();
                        }
                    } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onPause();
                        }
                    }
                }
            });
        }
    }

    private Class<?> getUnityClass() {
        try {
            // Only ClassNotFoundException is caught, which is what Class.forName throws when the
            // name is absent, giving the null that later checks rely on.
            return Class.forName(UNITY_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private Class<?> getUnrealClass() {
        try {
            return Class.forName(UNREAL_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * UnityPlayerActivity 를 상속했거나 "com.unity3d.player.UnityPlayer" 이름의 내부 클래스를 선언한 Activity 이면 true.
     */
    private boolean isUnityActivity(Activity activity) {
        // In the activity-callback mode only one engine class may be present, so this branch can
        // be hit and logged on every resume and pause.
        if (unityClass == null) {
            ToyLog.d("unityClass is null");
            return false;
        }

        // isAssignableFrom also accepts subclasses of the Unity activity, not just that exact
        // class.
        if (unityClass.isAssignableFrom(activity.getClass())) {
            return true;
        } else {
            try {
                Class<?>[] declaredClasses = activity.getClass().getDeclaredClasses();
                for (Class<?> clz : declaredClasses) {
                    if (UNITY_PLAYER_CLASS_NAME.equals(clz.getName())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // A reflection failure while listing nested classes is logged and treated as not a
                // Unity activity.
                ToyLog.e("isUnityClass exception :" + e);
            }

            return false;
        }
    }

    private boolean isUnrealActivity(Activity activity) {
        if (unrealClass == null) {
            ToyLog.d("unrealClass is null");
            return false;
        }

        // Unlike the Unity check, there is no nested-class fallback here; only the Unreal activity
        // or its subclasses match.
        return unrealClass.isAssignableFrom(activity.getClass());
    }
}
