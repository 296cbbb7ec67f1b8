package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hands messages to the Unity engine's scripts (UnityPlayer.UnitySendMessage) when the game runs on Unity.
 */
public class NXPUnity {

    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";

    /**
     * @return the engine's UnityPlayer class, or null when the game is not a Unity game.
     */
    public static Class getUnityPlayerClass() {
        try {
            return Class.forName(UNITY_PLAYER_CLASS);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Calls the method of the game object of the game's scripts with the message. Not a Unity game: nothing is sent.
     */
    public static void unitySendMessage(String gameObject, String methodName, String message) {
        Class unityPlayerClass = getUnityPlayerClass();
        if (unityPlayerClass == null) {
            ToyLog.d("UnityPlayer is not found. message is not sent:" + methodName);
            return;
        }
        try {
            Method sendMessage = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendMessage.invoke(null, gameObject, methodName, message == null ? "" : message);
        } catch (InvocationTargetException e) {
            // the engine's own failure (the native UnitySendMessage throws UnsatisfiedLinkError without its library)
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException("UnitySendMessage failed: " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("UnitySendMessage failed: " + e, e);
        }
    }
}
