/*
 * Drives the Facebook SDK through reflection. init initializes it with the application context,
 * turns on debug mode and APP_EVENTS logging when asked, and then calls activateApp. trackingEvent
 * logs a purchase through logPurchase with a BigDecimal amount, a Currency and a bundle holding
 * the content id and uid. It needs no key-bundle id for that. Other types need a configured event
 * name and checkEventRunable approval before logEvent is called.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;

class FacebookAdapter implements IAdapter {
	/**
	 * Reread from AppEventsConstants on every purchase and kept between calls. If the read fails,
	 * the previous value, or null, is used as the key.
	 */
	private Object CONTENT_ID;
	private Object loggingBehavior;
	
	@Override
	public void init(Activity activity, boolean debugMode) {
		
		try {
			Reflection.invokeStaticMethod("com.facebook.FacebookSdk", "sdkInitialize", new Class[]{Context.class}, activity.getApplicationContext());
		} catch (Throwable e) {
			NXLog.e("Error when invoke static Method : FacebookSdk.sdkInitialize");
		}
		
		if (debugMode) {
			try {
				// If this read fails, loggingBehavior stays null and is still passed to
				// addLoggingBehavior below.
				loggingBehavior = Reflection.readEnumConstants("com.facebook.LoggingBehavior", "APP_EVENTS");
			} catch (Throwable e) {
				NXLog.e("Error when read Enum Constants (LoggingBehavior)");
			}
			  
			try {
				// Both calls share one try, so a failure in setIsDebugEnabled also skips
				// addLoggingBehavior.
				Reflection.invokeStaticMethod("com.facebook.FacebookSdk", "setIsDebugEnabled", new Class<?>[]{boolean.class}, true);
				Reflection.invokeStaticMethod("com.facebook.FacebookSdk", "addLoggingBehavior", new Class<?>[]{Reflection.forName("com.facebook.LoggingBehavior")}, loggingBehavior);
			} catch(Throwable e) {
				NXLog.e("Error when invoke static Method : FacebookSdk.setIsDebugEnabled / FacebookSdk.addLoggingBehavior");
			}
		}
		
		// Send install event log.
		
		try {
			// activateApp receives the activity itself, while sdkInitialize received the
			// application context.
			Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "activateApp", new Class<?>[]{Context.class}, activity);
		} catch(Throwable e) {
			NXLog.e("Error when invoke static Method : AppEventsLogger.activateApp");
		}
		
	}

	@Override
	public void trackingEvent(Activity activity, String contentId, double price, String currency, String type) {
		if (type.equals(Constants.PURCHASE)) {
			// CONTENT_ID read.
			try {
				CONTENT_ID = Reflection.readField("com.facebook.appevents.AppEventsConstants", "EVENT_PARAM_CONTENT_ID");
			} catch (Throwable e) {
				NXLog.e("Error when read Field : AppEventsConstants.");
			}
			
			Bundle parameters = new Bundle();
			parameters.putString((String) CONTENT_ID, contentId);
			parameters.putString(Constants.UID, NXAdsInstance.userID);
			
			try {
				// A new logger is created for each event.
				Object logger = Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "newLogger", new Class<?>[]{Context.class}, activity);
				// DECIMAL64 rounds to 16 significant digits, so 0.1 becomes 0.1000000000000000.
				// Currency.getInstance throws for a code that is not ISO 4217, such as "usd", and
				// for null. That lands in the catch, so the purchase is logged as an error and not
				// sent.
				Reflection.invokeInstanceMethod(logger, "logPurchase", 
						new Class<?>[]{BigDecimal.class,Currency.class, Bundle.class}, 
						new BigDecimal(price, MathContext.DECIMAL64), Currency.getInstance(currency), parameters);
			} catch( Throwable e){
				NXLog.e("Error when invoke instance method : logger.logPurchase");
			}
			
		} else {
			String eventId = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent(Constants.FACEBOOK, type);
			
			if(eventId != null) {
				// Only the uid goes in this bundle; contentId and price are ignored for
				// non-purchase events.
				if (KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, type, Constants.FACEBOOK)) {
					Bundle parameters = new Bundle();
					parameters.putString(Constants.UID, NXAdsInstance.userID);
					
					try {
						Object logger = Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "newLogger", new Class<?>[]{Context.class}, activity);
						Reflection.invokeInstanceMethod(logger, "logEvent", new Class<?>[]{String.class, Bundle.class}, eventId, parameters);
					} catch(Throwable e) {
						NXLog.e("Error when invoke instance method : logger.logEvent");
					}
					
				}
			}
		}
	
	}

}
