/*
 * Callback pair that NXPProcessLifecycleCallbackManager calls when the game or the process comes
 * to the foreground (onResume) or goes to the background (onPause).
 */
package com.callalin.core.android;

public interface NXPProcessLifecycleObserver {

    void onResume();
    void onPause();
}
