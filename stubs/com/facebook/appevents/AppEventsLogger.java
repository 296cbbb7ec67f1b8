package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: the app events it is given are kept (getLoggedEvents), as the
 * real logger queues them for Facebook. Each event is a Bundle of its parameters with "_eventName" and, when given,
 * "_valueToSum".
 */
public class AppEventsLogger {
    private static final List<Bundle> loggedEvents = Collections.synchronizedList(new ArrayList<Bundle>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        keep(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, null);
    }

    public static List<Bundle> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    public void logEvent(String eventName) {
        keep(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        keep(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        keep(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        keep(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), event);
    }

    private static void keep(String eventName, Double valueToSum, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        if (valueToSum != null) {
            event.putDouble("_valueToSum", valueToSum);
        }
        loggedEvents.add(event);
    }
}
