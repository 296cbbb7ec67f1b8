package com.tnkfactory.ad;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tnk ad SDK's session (not served by Maven Central): the SDK's ads tracking
 * (com.callalin.mpub.ads.TnkAdapter) reaches it by reflection. It keeps what it is given, where Tnk would send it to
 * its servers: the app starts, the actions completed and the purchases.
 */
public class TnkSession {

    public static volatile int applicationStarts;
    public static final List<String> actions = new CopyOnWriteArrayList<>();
    public static final List<String> purchases = new CopyOnWriteArrayList<>();

    public static void applicationStarted(Context context) {
        applicationStarts++;
    }

    public static void actionCompleted(Context context, String actionName) {
        actions.add(actionName);
    }

    public static void buyCompleted(Context context, String itemName) {
        purchases.add(itemName);
    }
}
