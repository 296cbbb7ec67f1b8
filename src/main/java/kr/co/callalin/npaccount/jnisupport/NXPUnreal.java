/*
 * Passes push notifications to an Unreal Engine game activity through a native callback, gated by
 * a static flag. getUnrealClass looks up the game activity class by name and returns null when
 * that class is not on the classpath.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPUnreal {
	/**
	 * Off by default, so forwardNotification does nothing until
	 * setEnableReceivePushNotificationForForeground(true) is called.
	 */
	public static boolean enableReceivePushNotificiationForForeground = false;

	public static Class getUnrealClass() {
		try {
			return Class.forName("com.epicgames.ue4.GameActivity");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * set flag for receiving push notification in foreground
	 */
	public static void setEnableReceivePushNotificationForForeground(boolean flag) {
		enableReceivePushNotificiationForForeground = flag;
	}

	/**
	 * forward Push Notification to GameActivity
	 * @param message forward message to game activity
	 */
	public static void forwardNotification(NXPNotificationMessage message) {
		try {
			if (enableReceivePushNotificiationForForeground) {
				Map<String, String> notification = new HashMap<String, String>();
				// Null fields become empty strings, so the JSON always carries the title, message
				// and meta keys.
				String title = (message.subject == null) ? "" : message.subject;
				String body  = (message.body == null) ? "" : message.body;
				String meta  = (message.metaString == null) ? "" : message.metaString;

				notification.put("title", title);
				notification.put("message", body);
				notification.put("meta", meta);

				String notiStr = NXJsonUtil.toJsonString(notification, Map.class);
				OnReceivePushNotification(notiStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static native void OnReceivePushNotification(String jsonResult);
}
