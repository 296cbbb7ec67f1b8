/*
 * Resolves the push server's base URL without a path: getEnvironment() takes the static override
 * or else the superclass default, and getUrl() switches on that result to pick one of four
 * constants.
 */
package com.callalin.core.requestpostman.request;

public class NXPPushServerURL extends NXPServerURL {
	public static final String LIVE_URL_WITHOUT_PATH = "https://sdk-push.platform.example";
	public static final String QA_URL_WITHOUT_PATH = "http://qa-sdk-push.platform.example";
	public static final String PRE_URL_WITHOUT_PATH = "https://pre-sdk-push.platform.example";
	public static final String ALPHA_URL_WITHOUT_PATH = "http://alpha-sdk-push.platform.example";

	private static Environment pushServerEnv;
    
	@Override
	public Environment getEnvironment() {
		// Because this field is static, a value in it applies to every instance of the class at
		// once.
		return pushServerEnv == null ? getDefaultEnvironment() : pushServerEnv;
	}

	@Override
	public String getUrl() {
		String url;

		switch (getEnvironment()){
			case Live:
				url = LIVE_URL_WITHOUT_PATH;
				break;
			case QA:
				url = QA_URL_WITHOUT_PATH;
				break;
			case Pre:
				url = PRE_URL_WITHOUT_PATH;
				break;
			case Alpha:
				url = ALPHA_URL_WITHOUT_PATH;
				break;
			// Any other environment value gets the Live URL.
			default:
				url = LIVE_URL_WITHOUT_PATH;
				break;
		}
    	return url;
	}
   
}
