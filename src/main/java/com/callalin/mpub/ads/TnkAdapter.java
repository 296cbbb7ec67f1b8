package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;

class TnkAdapter implements IAdapter {

	@Override
	public void init(Activity activity, boolean debugMode) {
		try {
			Reflection.invokeStaticMethod(Constants.TNK_CLASS_NAME, "applicationStarted", new Class[]{Context.class}, activity);
		} catch (Throwable e) {
			NXLog.e("Error when invoke static Method : TnkSession.applicationStarted");
		}
	}

	@Override
	public void trackingEvent(Activity activity, String contentId, double price, String currency, String type) {
		String eventId = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent(Constants.TNK, type);

		if (eventId == null) {
			return;
		}

		if (type.equals(Constants.PURCHASE)) {
			try {
				Reflection.invokeStaticMethod(Constants.TNK_CLASS_NAME, "buyCompleted", new Class[]{Context.class, String.class}, activity, eventId);
			} catch (Throwable e) {
				NXLog.e("Error when invoke static Method : TnkSession.buyCompleted");
			}
		} else if (KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, type, Constants.TNK)) {
			try {
				Reflection.invokeStaticMethod(Constants.TNK_CLASS_NAME, "actionCompleted", new Class[]{Context.class, String.class}, activity, eventId);
			} catch (Throwable e) {
				NXLog.e("Error when invoke static Method : TnkSession.actionCompleted");
			}
		}
	}

}
