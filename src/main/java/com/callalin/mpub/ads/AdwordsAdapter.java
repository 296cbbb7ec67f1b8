/*
 * Reports AdWords conversions by reflecting on AdWordsConversionReporter.reportWithConversionId,
 * with the conversion ID from KeyBundleLoader.getCIDForTrackEvent. init sends the INSTALL and OPEN
 * conversions when their labels exist, passing the user ID and false as the last argument.
 * trackingEvent uses the six-argument overload for purchases, with price text, currency and true.
 * Other types use the five-argument form with the user ID and the result of checkEventRunable.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;

class AdwordsAdapter implements IAdapter{

	@Override
	public void init(Activity activity, boolean debugMode) {

		String cid = KeyBundleLoader.getDefaultInstance(activity).getCIDForTrackEvent();
		String eventId = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent(Constants.ADWORDS, Constants.INSTALL);
		String instanceOpenID = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent(Constants.ADWORDS, Constants.OPEN);
		
		// Without a CID, neither conversion is sent and only an init failure is logged.
		if (cid != null) {
			// INSTALL and OPEN are independent; either may be sent alone.
			if(eventId != null) {
				try {
					Reflection.invokeStaticMethod(
							Constants.ADWORDS_CLASS_NAME, 
							"reportWithConversionId", 
							new Class[]{
									Context.class,
									String.class,
									String.class,
									String.class,
									boolean.class
							},
							activity.getApplicationContext(),
							cid, eventId, NXAdsInstance.userID, false);
				} catch (Throwable e) {
					NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId");
				}
			}

			if(instanceOpenID != null) {
				try {
					Reflection.invokeStaticMethod(
							Constants.ADWORDS_CLASS_NAME, 
							"reportWithConversionId", 
							new Class[]{
									Context.class,
									String.class,
									String.class,
									String.class,
									boolean.class
							},
							activity.getApplicationContext(),
							cid, instanceOpenID, NXAdsInstance.userID, false);
				} catch (Throwable e) {
					NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId");
				}
			}
		} else {
			NXLog.e(String.format(Constants.EXCEPTION_SDK_INIT_FAIL, Constants.ADWORDS));
		}
	}

	@Override
	public void trackingEvent(Activity activity, String contentId, double price, String currency, String type) {
		
		String cid = KeyBundleLoader.getDefaultInstance(activity).getCIDForTrackEvent();
		String eventId = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent(Constants.ADWORDS, type);
		
		
		// A missing CID or a missing label for this type skips the event without logging.
		if(eventId != null && cid != null) {
			if(type.equals(Constants.PURCHASE)) {
				try { 
					// The price is sent as text from Double.toString. For example, 4.99 becomes
					// "4.99", but 1.0E7 becomes "1.0E7" rather than "10000000".
					Reflection.invokeStaticMethod(
							Constants.ADWORDS_CLASS_NAME, 
							"reportWithConversionId", 
							new Class<?>[]{
									Context.class,
									String.class,
									String.class,
									String.class,
									String.class,
									boolean.class
							},
							activity.getApplicationContext(), 
							cid, 
							eventId, 
							Double.toString(price),
							currency,
							true);
				} catch (Throwable e) {
					NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId (PURCHASE).");
				}
			} else {
				try {
					// Here the last boolean is the checkEventRunable result, so the event is still
					// reported when the gate says false, just with false.
					Reflection.invokeStaticMethod(
							Constants.ADWORDS_CLASS_NAME, 
							"reportWithConversionId", 
							new Class<?>[]{
									Context.class,
									String.class,
									String.class,
									String.class,
									boolean.class
								},
							activity.getApplicationContext(), 
							cid, 
							eventId,
							NXAdsInstance.userID,
							KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, type, Constants.ADWORDS)								
							);
				} catch (Throwable e) {
					NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId");
				}
			}
		}
		
	}

}
