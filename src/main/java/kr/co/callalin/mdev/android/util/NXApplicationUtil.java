/*
 * Static helpers for an Android app. They dump the app's own compiled manifest as indented
 * attribute lines, read typed values from the application's manifest meta-data bundle, and
 * estimate whether the app is in the foreground. Each typed meta-data getter delegates to one
 * private lookup that fetches ApplicationInfo with meta-data and picks a Bundle getter by type
 * code. The getter then checks the returned object's class and otherwise falls back to a default.
 * The foreground check branches on SDK level: screen state first, then either running-process
 * importance or the top task's activity.
 */
package kr.co.callalin.mdev.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.PowerManager;

import com.callalin.core.log.ToyLog;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NXApplicationUtil {

	/**
	 * Type codes passed to getAppMetaData to choose the Bundle getter; each value must match a
	 * case in its switch.
	 */
	private static final int APP_INFO_META_TYPE_INT = 0;
	private static final int APP_INFO_META_TYPE_STRING = 1;
	private static final int APP_INFO_META_TYPE_BOOLEAN = 2;
	private static final int APP_INFO_META_TYPE_DOUBLE = 3;
	private static final int APP_INFO_META_TYPE_FLOAT = 4;


    /**
     * Reads AndroidManifest.xml from the app's own package assets and returns one line per
     * attribute: indent, tag name, attribute name and quoted value. If anything is thrown, it
     * returns "Manifest Read fail." plus the exception text instead.
     */
    public static String getAndroidManifest(Activity activity) {
        String xmlString = "";
    	try {
	    	final Context context = activity.getApplicationContext();
	    	final Context myPackageContext = context.createPackageContext(activity.getPackageName(), 0);
	    	final AssetManager am = myPackageContext.getAssets();
			final XmlResourceParser xml = am.openXmlResourceParser("AndroidManifest.xml"); // if something fails it will throw an exception
		    final StringBuilder builder = new StringBuilder();
		    String indent = "";
		    // The first start tag keeps an empty indent, each later start tag adds four spaces,
		    // and each end tag removes four. For example, manifest, application and activity tags
		    // print at 0, 4 and 8 spaces.
		    boolean bFirst = true;
			loop:
			while (true) {
				final int type = xml.nextToken();
				switch (type) {
				case XmlResourceParser.START_DOCUMENT:
					break;
				case XmlResourceParser.END_DOCUMENT:
					break loop;
				case XmlResourceParser.START_TAG:
					if(bFirst)
						bFirst = false;
					else
						indent = indent + "    ";
					break;
				case XmlResourceParser.END_TAG:
					final int i = indent.length();
					// Trims four characters, clamped at zero. For example, a length of 8 becomes
					// 4, and any length of 3 or less becomes empty.
					indent = indent.substring(0, (i > 3) ? i - 4 : 0);
					break;
				case XmlResourceParser.TEXT:
					break;
				default:
					break;
				}
				// This runs after every token, but getAttributeCount returns -1 for tokens other
				// than START_TAG, so only start tags print. Because it runs after the indent
				// update, each tag's attributes print at that tag's own depth.
				for (int i = 0; i < xml.getAttributeCount(); ++i) {
					builder.append(indent + xml.getName() + " " + xml.getAttributeName(i)
							+ "=\"" + xml.getAttributeValue(i) + "\"\n");
				}
			}
			xml.close();
			xmlString = builder.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			xmlString = "Manifest Read fail." + e.toString();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			xmlString = "Manifest Read fail." + e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			xmlString = "Manifest Read fail." + e.toString();
		} catch (RuntimeException e) {
			e.printStackTrace();
			xmlString = "Manifest Read fail." + e.toString();
		} catch (Exception e) {
			e.printStackTrace();
			xmlString = "Manifest Read fail." + e.toString();
		}catch (Throwable e) {
			e.printStackTrace();
			xmlString = "Manifest Read fail. " + e.toString();
		}
			
		return xmlString;
    } 

	/**
	 * Looks up this package's meta-data Bundle and reads key with the getter chosen by valueType.
	 * Returns null when the package isn't found, the bundle is absent, or valueType matches no
	 * case. A missing key in a present bundle yields the Bundle default (0, false or null) rather
	 * than null.
	 */
	private static Object getAppMetaData(Context context
			, int valueType, String key) {
		Object value = null;
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A manifest with no meta-data entries gives a null bundle, so every typed getter
			// falls back to its default.
			if(app.metaData == null) {
				return value;
			}
			switch (valueType) {
			case APP_INFO_META_TYPE_INT:
				value =	app.metaData.getInt(key);
				break;
			case APP_INFO_META_TYPE_STRING:
				value =	app.metaData.getString(key);
				break;
			case APP_INFO_META_TYPE_BOOLEAN:
				value =	app.metaData.getBoolean(key);
				break;
			case APP_INFO_META_TYPE_DOUBLE:
				value =	app.metaData.getDouble(key);
				break;
			case APP_INFO_META_TYPE_FLOAT:
				value =	app.metaData.getFloat(key);
				break;
			default:
				break;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns false unless the lookup yields a Boolean; a NumberFormatException is logged and also
	 * leaves false.
	 */
	public static boolean getAppMetaDataTypeBoolean(Context context, String key) {
		boolean value = false;
		try {
			Object objValue = getAppMetaData(context, APP_INFO_META_TYPE_BOOLEAN, key);
			if(objValue instanceof Boolean) {
				value = (Boolean)objValue;
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	
	public static double getAppMetaDataTypeDouble(Context context, String key) {
		// -1 survives only when the lookup returns null; a key missing from an existing bundle
		// comes back as 0.0 from getDouble.
		double value = -1;
		try {
			Object objValue = getAppMetaData(context, APP_INFO_META_TYPE_DOUBLE, key);
			if(objValue instanceof Double) {
				value = (Double)objValue;
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * As with the double getter, -1 means no bundle or package, while a missing key yields 0.0f.
	 */
	public static float getAppMetaDataTypeFloat(Context context, String key) {
		float value = -1;
		try {
			Object objValue = getAppMetaData(context, APP_INFO_META_TYPE_FLOAT, key);
			if(objValue instanceof Float) {
				value = (Float)objValue;
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns -1 when there is no bundle; a missing key in an existing bundle gives 0, so callers
	 * can't tell it from a stored 0.
	 */
	public static int getAppMetaDataTypeInteger(Context context, String key) {
		int value = -1;
		try {
			Object objValue = getAppMetaData(context, APP_INFO_META_TYPE_INT, key);
			if(objValue instanceof Integer) {
				value = (Integer)objValue;
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Null when there is no bundle, the key is absent, or the stored value isn't a String.
	 */
	public static String getAppMetaDataTypeString(Context context, String key) {
		String value = null;
		Object objValue = getAppMetaData(context, APP_INFO_META_TYPE_STRING, key);
		if(objValue instanceof  String) {
			value = (String)objValue;
		}
		return value;
	}

	//백그라운드 인지 알려줌
	public static boolean isRunningForeground(Context ctx) {
		// Stays false whenever the screen is off, on every SDK level.
		boolean resultBool = false;

		ToyLog.d("build version:"+Build.VERSION.SDK_INT) ;
		// get the power manager
		PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

		// screenOn
		if (Build.VERSION.SDK_INT >= 20) {
			// API 20 or later

			if (!powerManager.isInteractive()) {
				// if the screen is off then the device has been put into the background
				resultBool = false;
			} else {

				if (Build.VERSION.SDK_INT >= 21) {

					boolean isTheProcessRunningInForeground = false;
					
					// On API 21 and later, this returns true as soon as any process with
					// foreground importance lists this package; otherwise the still-false flag is
					// returned.
					ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
					
					if(pids != null && pids.size() > 0) {
						
						for(ActivityManager.RunningAppProcessInfo info : pids) {
							
							if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								
								for (String s : info.pkgList) {
									if(s.equals(ctx.getPackageName())) {
										return true;
									}
								}
							}
						}
						
					}					 
					
					resultBool = isTheProcessRunningInForeground;
				} else {
					// API 20
					ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
					String topPackageName;

					// Only the most recent task is fetched. Its top activity's class name is
					// compared with this package's launch activity class, so only that exact
					// activity counts as foreground.
					@SuppressWarnings("deprecation") List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
					// An empty name matches no class, so having no task info gives false.
					if (tasks !=null && tasks.size() > 0)
						topPackageName = tasks.get(0).topActivity.getClassName();
					else
						topPackageName = "";
					// if our app is at the top of the stack then we are running in the foreground
					resultBool = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).getComponent().getClassName().equals(topPackageName);
				}
			}

		} else {
			// pre-Lollipop
			//noinspection deprecation
			if (!powerManager.isScreenOn()) {
				// if the screen is off then the device has been put into the background
				resultBool = false;
			} else {
				// Below API 20, the same top-task comparison is used after the isScreenOn check.
				ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
				String topPackageName;
				@SuppressWarnings("deprecation") List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
				if (tasks !=null && tasks.size() > 0)
					topPackageName = tasks.get(0).topActivity.getClassName();
				else
					topPackageName = "";

				// if our app is at the top of the stack then we are running in the foreground
				resultBool = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).getComponent().getClassName().equals(topPackageName);
			}
		}

		return resultBool;
	}
}
