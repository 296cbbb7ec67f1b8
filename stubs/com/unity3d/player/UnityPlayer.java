package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the engine is a host program and is not rebuilt here).
 * UnitySendMessage keeps and prints what the SDK sends to the game's scripts: {game object, method, message}.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + ": " + message);
    }
}
