package com.facebook;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the Facebook SDK's entry point (the real SDK needs the game's Facebook app id and Facebook's servers,
 * neither of which is here): its initialization, debug flag and logging behaviors. Its presence is what makes the
 * SDK register its Facebook provider.
 */
public final class FacebookSdk {
    private static volatile Context applicationContext;
    private static volatile boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new CopyOnWriteArraySet<>();

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
