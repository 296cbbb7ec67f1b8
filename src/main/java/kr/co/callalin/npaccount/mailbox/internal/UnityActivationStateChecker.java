/*
 * Picks out the Unity main activity for EngineActivationStateChecker by reflection. The activity
 * class is looked up once by name at construction. If that lookup fails, the field stays null and
 * no activity ever counts as main.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;

public class UnityActivationStateChecker extends EngineActivationStateChecker {
    private static final String MAIN_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity";
    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    private Class<?> unityPlayerActivityClass;

    public UnityActivationStateChecker() {
        try {
            unityPlayerActivityClass = Class.forName(MAIN_ACTIVITY_CLASS_NAME);
        } catch (Exception e) {
            ToyLog.e("In UnityCallbackDispatcher exception: " + e);
        }
    }

    @Override
    boolean isMainActivity(Activity activity) {
        if (unityPlayerActivityClass == null) {
            ToyLog.d("unityPlayerActivityClass is null");
            return false;
        }
        // An activity matches if it is UnityPlayerActivity or a subclass. Otherwise its declared
        // member classes are compared by name with UNITY_PLAYER_CLASS_NAME, and any reflection
        // failure is logged and treated as no match.
        if (unityPlayerActivityClass.isAssignableFrom(activity.getClass()) == true) {
            return true;
        }

        try {
            Class<?>[] declaredClasses = activity.getClass().getDeclaredClasses();
            for (Class<?> clazz : declaredClasses) {
                if (UNITY_PLAYER_CLASS_NAME.equals(clazz.getName()) == true) {
                    return true;
                }
            }
        } catch (Exception e) {
            ToyLog.e("isMainActivity exception :" + e);
        }
        return false;
    }
}
