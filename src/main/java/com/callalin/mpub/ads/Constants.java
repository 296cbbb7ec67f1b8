/*
 * Holds the shared keys, messages and reflected class names used across the package. Messages with
 * %s placeholders are filled by String.format before logging. The event-type and SDK names serve
 * as lookup keys into KeyBundleLoader, and the last groups hold saved-state and callback-parameter
 * keys.
 */
package com.callalin.mpub.ads;

class Constants {
	// default
	static final String VERSION	 			= "27";
	static final String TAG 			 			= "NXAds";
	static final String PREFERENCES 		  = "NXADS";	
	
	// Error messages
	static final String EXCEPTION_JSON_OBJECT_IS_NULL		= "Error because keyBundle jsonObject is null.";
	static final String EXCEPTION_JSON_OBJECT_LOADING 		= "Error when loading (%s) jsonObject.";
	/**
	 * Takes two arguments: first the item looked up, then the object it came from.
	 */
	static final String EXCEPTION_JSON_OBJECT_LOADING_EVENT = "Error when getting (%s) from (%s) jsonObject.";
	static final String EXCEPTION_KEY_FILE_LOADING 				= "Error when keyBundle file loading. (%s)";
	static final String EXCEPTION_KEY_FILE_NOT_FOUND 			= "(%s) file is not found.";
	static final String EXCEPTION_CLASS_NOT_FOUND				= "ClassNotFoundException: %s";
	static final String EXCEPTION_GET_INTENT_DATA				= "Error while loading intent data";
	/**
	 * Filled with an SDK name, as AdwordsAdapter does with ADWORDS.
	 */
	static final String EXCEPTION_SDK_INIT_FAIL					= "(%s) sdk init fail.";
	/**
	 * The type names below are the values passed as the type argument of trackingEvent. PURCHASE
	 * is also compared with equals to choose the revenue path.
	 */
	static final String CID 			 					= "CID";
	static final String INSTALL  			   = "INSTALL";
	static final String PURCHASE      	= "PURCHASE";
	static final String REPEAT       		= "REPEAT";
	static final String OPEN           = "OPEN";
	/**
	 * SDK names used as the second key in getEventIdForTrackEvent and checkEventRunable.
	 */
	static final String FACEBOOK 		   = "FACEBOOK";
	static final String TNK					= "TNK";
	static final String ADWORDS  			 	= "ADWORDS";
	static final String ADJUST    		 	= "ADJUST";
	static final String TOKEN         = "TOKEN";
	static final String APP_SECRET_ID = "APPS_0";
	static final String APP_SECRET_ONE = "APPS_1";
	static final String APP_SECRET_TWO = "APPS_2";
	static final String APP_SECRET_THREE = "APPS_3";
	static final String APP_SECRET_FOUR = "APPS_4";
	//Adjust
	static final String DKEY  	= "FAQyGxcUHBYWBCIWESIQHRQyFBcXFAQSFAQAExEiYRYUBAQTFgRhaF8=";
	static final String NKEY  	= "FDJlGREUFB0WBBgaESImGxQyNhIUBDYTFDIAEhYyPhARMhwSESJhaF8=";
	static final String XKEY  	= "GxE+YRsBEC8YAQBmGhE+ZRsBDGUYARgsGAEAZRoRPmUbPwBlGhE+LV8=";
	/**
	 * AdjustAdapter spells this class name inline rather than using the constant, so a rename must
	 * change both.
	 */
	static final String ADJUST_CLASS_NAME  = "com.adjust.sdk.Adjust";
	//Facebook
	static final String FACEBOOK_CLASS_NAME = "com.facebook.FacebookSdk";
	
	//Google AdWords
	static final String ADWORDS_CLASS_NAME = "com.google.ads.conversiontracking.AdWordsConversionReporter";
	
	//TNK sdk
	static final String TNK_CLASS_NAME = "com.tnkfactory.ad.TnkSession";
	
	//Bundle
	static final String KEY_BUNDLE = "AndroidKeyBundle";
	static final String INFO     	 		= "info";
	static final String INFO_DATE      	= "DATE";
	static final String INFO_VERSION     	= "VERSION";
	static final String INFO_NAME      	= "NAME";
	static final String DEBUG	      	 	= "debug";
	static final String INFO_KEY 			= "INFO";
		//debug
		static final String ERROR 	= "error";
		static final String WARNING = "warning";
		
	//USE TARGET
	static final String USEFLAG					= "USEFLAG";
	static final String USEFLAG_USEADJUST				= "USEADJUST";
	static final String USEFLAG_USETNK							= "USETNK";
	static final String USEFLAG_USEFACEBOOK			= "USEFACEBOOK";
	static final String USEFLAG_USEADWORDS			= "USEADWORDS";
	
	// Auto Saving
	static final String USER_ID			= "userId";
	static final String USE_ADJUST 		= "useAdjust";
	static final String USE_FACEBOOK	= "useFacebook";
	static final String USE_TNK			= "useTnk";
	static final String USE_ADWORDS		= "useAdwords";
	static final String DEBUG_MODE 		= "debugMode";
	
	// KeyBundle
	static final String KEY_BUNDLE_CHARSET = "UTF-8";

	/**
	 * Callback-parameter names attached to every Adjust event; UID also goes into the Facebook
	 * parameter bundles.
	 */
	static final String UID 			= "uid";
	static final String NEXON_DEVICE_ID = "nexon_device_id";
}
