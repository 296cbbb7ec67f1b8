/*
 * Picks out the Unreal main activity for EngineActivationStateChecker. The GameActivity class is
 * looked up once by name, and an activity matches only if it is that class or a subclass. If the
 * lookup fails, no activity ever matches.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;

public class UnrealActivationStateChecker extends EngineActivationStateChecker {
    private static final String MAIN_ACTIVITY_CLASS_NAME = "com.epicgames.ue4.GameActivity";
    private Class<?> gameActivityClass;

    public UnrealActivationStateChecker() {
        try {
            gameActivityClass = Class.forName(MAIN_ACTIVITY_CLASS_NAME);
        } catch (Exception e) {
            ToyLog.e("In UnrealCallbackDispatcher exception: " + e);
        }
    }

    @Override
    boolean isMainActivity(Activity activity) {
        if (gameActivityClass == null) {
            ToyLog.d("gameActivity is null");
            return false;
        }

        return gameActivityClass.isAssignableFrom(activity.getClass());
    }
}
