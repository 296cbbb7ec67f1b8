/*
 * Starts and feeds the Adjust SDK entirely through reflection, so no Adjust class is referenced at
 * compile time, and each failing step is logged and skipped. init builds an AdjustConfig from
 * KeyBundleLoader values, calls Adjust.onCreate, registers lifecycle callbacks that forward
 * resume, pause and deep links, then sends an OPEN event and the launch intent's deep link.
 * trackingEvent sends purchases with revenue and sends other types only when checkEventRunable
 * allows. The static adjustDeeplinkUri is shared by init and the callbacks so the same URI is not
 * reported twice in a row.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

class AdjustAdapter implements IAdapter{

	/**
	 * Last URI handed to Adjust.appWillOpenUrl. It is static so the static nested callbacks can
	 * read and update it. init sets it only after the call returns; onActivityResumed sets it even
	 * if the call failed.
	 */
	private static Uri adjustDeeplinkUri;
	/**
	 * Both environment values are read by reflection in init. If that read fails they stay null,
	 * and the config is built with a null environment.
	 */
	private Object envSandbox;
	private Object envProduction;
	/**
	 * Stays null outside debug mode, and also if the enum read fails.
	 */
	private Object logLevel;
	
	@Override
	public void init(Activity activity, boolean debugMode) {
			
		// Without a token, init does nothing at all: Adjust is not started, no callbacks are
		// registered and no OPEN event is sent.
		String adjustToken = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent(Constants.ADJUST, Constants.TOKEN);
		// Optional; a null value only skips the OPEN event.
		String adjustOpenId = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent(Constants.ADJUST, Constants.OPEN);
		
		if(adjustToken != null) {
			/* Read Constants Fields.*/
			try {
				envSandbox 		 = Reflection.readField("com.adjust.sdk.AdjustConfig", "ENVIRONMENT_SANDBOX");
				envProduction    = Reflection.readField("com.adjust.sdk.AdjustConfig", "ENVIRONMENT_PRODUCTION");
			} catch (Exception e) {
				NXLog.e("Error when read Constants Fields.");
			}
			
			/* Create Instance : AdjustConfig*/
			String envString = (String) (debugMode ? envSandbox : envProduction);
			// Uses the (Context, String, String) constructor: activity, app token, environment. A
			// null result stops init before any Adjust call.
			Object adjustConfig = Reflection.createInstance("com.adjust.sdk.AdjustConfig", 
					new Class<?>[] { Context.class, String.class, String.class },
					activity, adjustToken, envString);
			if(adjustConfig == null) {
				NXLog.e("Error when createInstance : AdjustConfig");
				return;
			}
			
			/* Set LogLevel */
			if(debugMode){
				try {
					logLevel = Reflection.readEnumConstants("com.adjust.sdk.LogLevel", "VERBOSE");
				} catch (Throwable e) {
					NXLog.e("Error when read Enum Constants (LogLevel)");
				}
				
				try {
					Reflection.invokeInstanceMethod(
							adjustConfig, 
							"setLogLevel",
							new Class[]{Reflection.forName("com.adjust.sdk.LogLevel")},
							logLevel
							);
				} catch(Throwable e){
					NXLog.e("Error when Invoke Method : setLogLevel");
				}
			}
			
			/* Set Adjust App ID and SECRET. */
			// APP_SECRET_ID + [APP_SECRET_ONE ~ APP_SECRET_FOUR]
			List<Long> appInfo = KeyBundleLoader.getDefaultInstance(activity).getAppInfo();
			Long sID = 0L;
			Long sOne = 0L;
			Long sTwo = 0L;
			Long sThree = 0L;
			Long sFour = 0L;
			// The secret is applied only when exactly five entries arrive and all are nonzero. For
			// example, a four-entry list skips setAppSecret and also the clearing loop below.
			if(appInfo != null && appInfo.size() == 5) {
				sID = appInfo.get(0);
				sOne = appInfo.get(1);
				sTwo = appInfo.get(2);
				sThree = appInfo.get(3);
				sFour = appInfo.get(4);			
				
				if(debugMode) {
					NXLog.d(String.format("appInfo ID: %d\n", sID));
				}
				
				// Each Long is unboxed and compared numerically with 0, so any single zero entry
				// leaves the secret unset.
				if(sID != 0 && sOne != 0 && sTwo != 0 && sThree != 0 && sFour != 0){
					try {
						Reflection.invokeInstanceMethod(
								adjustConfig,
								"setAppSecret", 
								new Class[]{long.class, long.class, long.class, long.class, long.class},
								sID, sOne, sTwo, sThree, sFour
								);
					} catch(Throwable e) {
						NXLog.e("Error when Invoke Method : setAppSecret");
					}
				}
				
				// clear out of used
				for (int index = 0; index < appInfo.size(); index++){
					// Overwrites every entry of the list returned by getAppInfo with 0, whether or
					// not setAppSecret was called.
					appInfo.set(index, 0L);
				}
			}
			
			/* Start Adjust */
			
			try {
				// Every config setter above runs before this call, so the settings are part of the
				// config Adjust starts with.
				Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onCreate",
						new Class[]{Reflection.forName("com.adjust.sdk.AdjustConfig")},
						adjustConfig);
			} catch (Throwable e) {
				NXLog.e("Invoke Method Error : Adjust.onCreate");
			}
			
			/* Resume and pause are forwarded to Adjust by the lifecycle callbacks */
			
			activity.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

			/* Send OPEN event */
			if (adjustOpenId!= null){
				// The OPEN event carries whatever NXAdsInstance.userID holds at this moment, under
				// the key Constants.UID.
				Object adjustEvent = Reflection.createInstance("com.adjust.sdk.AdjustEvent", 
						new Class<?>[] {String.class}, adjustOpenId);
				
				try {
					Reflection.invokeInstanceMethod(
							adjustEvent,
							"addCallbackParameter", 
							new Class[]{String.class, String.class},
							Constants.UID, NXAdsInstance.userID
							);
				} catch (Throwable e) {
					NXLog.e("Error when invoke instance Method : AdjustEvent.addCallbackParameter.");
				}
				
				try {
					Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent",
							new Class[]{Reflection.forName("com.adjust.sdk.AdjustEvent")},
							adjustEvent);
				} catch (Throwable e) {
					NXLog.e("Error when invoke static Mehotd : Adjust.trackEvent");
				}
			}
			
			// The launch intent's data URI is reported once. If init runs during onCreate, the
			// resume callback registered above sees the same intent. Its URI equals
			// adjustDeeplinkUri, so the callback does not send it again.
			try {
				Intent intent = activity.getIntent();
				if (intent != null) {
					Uri deeplinkUri = intent.getData();
					if (deeplinkUri != null &&
							!deeplinkUri.equals(adjustDeeplinkUri)) {
						Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "appWillOpenUrl",
								new Class[]{Uri.class},
								deeplinkUri);
						adjustDeeplinkUri = deeplinkUri;
					}
				}
			} catch(Throwable e) {
				NXLog.e(Constants.EXCEPTION_GET_INTENT_DATA);
			}
			
		}
	}

	@Override
	public void trackingEvent(Activity activity, String contentId, double price, String currency, String type) {
		// A type with no Adjust event id in the key bundle is ignored silently.
		String adjustEventId = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent(Constants.ADJUST, type);
		
		if(adjustEventId == null) {
			return;
		}
		
		// Purchases skip the checkEventRunable gate and always attach revenue. Every other type
		// needs checkEventRunable to return true.
		if(type.equals(Constants.PURCHASE)) {
			Object adjustEvent =  Reflection.createInstance("com.adjust.sdk.AdjustEvent", new Class<?>[]{String.class}, adjustEventId);

			try {
				// Revenue is passed as the raw double price plus the caller's currency string,
				// with no conversion.
				Reflection.invokeInstanceMethod(
						adjustEvent,
						"setRevenue", 
						new Class[]{double.class,String.class},
						price,currency
						);
			} catch(Throwable e) {
				NXLog.e("Error when invoke instance Method : setRevenue");
			}

			try {
				Reflection.invokeInstanceMethod(
						adjustEvent,
						"addCallbackParameter", 
						new Class[]{String.class, String.class},
						Constants.UID, NXAdsInstance.userID
						);
			} catch(Throwable e) {
				NXLog.e("Error when invoke instance Method : addCallbackParameter");
			}
			
			try {
				Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent",
						new Class[]{Reflection.forName("com.adjust.sdk.AdjustEvent")},
						adjustEvent);
			} catch(Throwable e) {
				NXLog.e("Error when invoke static Method : Adjust.trackEvent");
			}
		} else {
			// The gate is asked with this type and ADJUST. A false result drops the event without
			// logging.
			if(KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, type, Constants.ADJUST)) {
				Object adjustEvent =  Reflection.createInstance("com.adjust.sdk.AdjustEvent", new Class<?>[]{String.class}, adjustEventId);
			
				try {
					Reflection.invokeInstanceMethod(
							adjustEvent,
							"addCallbackParameter", 
							new Class[]{String.class, String.class},
							Constants.UID, NXAdsInstance.userID
							);
				} catch(Throwable e) {
					NXLog.e("Error when invoke instance Method : addCallbackParameter");
				}
				
				// Send deviceID to Adjust
				if(NXAdsInstance.nexonDeviceID != null){
					try {
						Reflection.invokeInstanceMethod(
								adjustEvent,
								"addCallbackParameter", 
								new Class[]{String.class, String.class},
								Constants.NEXON_DEVICE_ID, NXAdsInstance.nexonDeviceID
								);
					} catch(Throwable e) {
						NXLog.e("Error when invoke instance Method : addCallbackParameter");
					}
				}
				
				try {
					Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent",
							new Class[]{Reflection.forName("com.adjust.sdk.AdjustEvent")},
							adjustEvent);
				} catch(Throwable e) {
					NXLog.e("Error when invoke static Method : Adjust.trackEvent");
				}
			}
		}
	}
	
	/**
	 * Static nested class, so it holds no reference to the adapter. All state it touches lives in
	 * static fields.
	 */
	private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				// Restores userID only when there is saved state. If the key is missing, it falls
				// back to the device's ANDROID_ID.
				final String savedUserID 	= savedInstanceState.getString(Constants.USER_ID, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
				final boolean bDebugMode 	= savedInstanceState.getBoolean(Constants.DEBUG_MODE, false);
				NXAdsInstance.userID 		= savedUserID;
				NXAdsInstance.debugMode 	= bDebugMode;
			}
		}
	
		@Override
		public void onActivityStarted(Activity activity) {
		}
	
		@Override
		public void onActivityResumed(Activity activity) {
			try {
				Intent intent = activity.getIntent();
				if (intent != null) {
					Uri deeplinkUri = intent.getData();
					if (deeplinkUri != null &&
							!deeplinkUri.equals(adjustDeeplinkUri)) {
						try {
							Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "appWillOpenUrl", 
									new Class[]{Uri.class},
									deeplinkUri);
						} catch (Throwable e) {
							NXLog.e("Error when invoke static Method : Adjust.appWillOpenUrl");
						}
						adjustDeeplinkUri = deeplinkUri;
					}
				}
			} catch(Throwable e) {
				NXLog.e(Constants.EXCEPTION_GET_INTENT_DATA);
			}
			
			try {
				// Null parameter types and arguments select the no-argument static
				// Adjust.onResume.
				Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onResume",
						null, null);
			} catch(Throwable e){
				NXLog.e("Error when invoke static method : Adjust.onResume");
			}
		}
	
		@Override
		public void onActivityPaused(Activity activity) {
			try {
				Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onPause",
						null, null);
			} catch(Throwable e){
				NXLog.e("Error when invoke static method : Adjust.onPause");
			}
		}
	
		@Override
		public void onActivityStopped(Activity activity) {
		}
	
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// Pairs with onActivityCreated: userID and debugMode are written here so they can be
			// restored when an activity is recreated.
			outState.putString(Constants.USER_ID, NXAdsInstance.userID);
			outState.putBoolean(Constants.DEBUG_MODE, NXAdsInstance.debugMode);
		}
	
		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/**
	 * Public but not part of IAdapter. It calls Adjust.onResume directly, apart from the lifecycle
	 * callbacks.
	 */
	public void onResume() {
		try {
			Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onResume",
					null, null);
		} catch(Throwable e){
			NXLog.e("Error when invoke static Method : Adjust.onResume");
		}
		
	}

}
