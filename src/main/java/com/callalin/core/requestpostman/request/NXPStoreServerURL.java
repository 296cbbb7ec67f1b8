/*
 * Returns the store server's base URL for the current environment. The environment is resolved
 * again on each getUrl() call, so a change to its source shows up on the next call.
 */
package com.callalin.core.requestpostman.request;

public class NXPStoreServerURL extends NXPServerURL {

	public static final String LIVE_URL_WITHOUT_PATH = "https://stamp.platform.example";
	public static final String PRE_URL_WITHOUT_PATH = "https://pre-stamp.platform.example";
	public static final String QA_URL_WITHOUT_PATH = "https://qa-stamp.platform.example";
	public static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-stamp.platform.example";

	private static Environment storeServerEnv;

	@Override
	public Environment getEnvironment() {
		// A null override means the superclass's getDefaultEnvironment() is used.
		return storeServerEnv == null ? getDefaultEnvironment() : storeServerEnv;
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
			// Unmatched values fall back to Live.
			default:
				url = LIVE_URL_WITHOUT_PATH;
				break;
		}
		return url;
	}
}
