/*
 * Maps the resolved environment to one of four fixed base URLs, without a path, for this server;
 * any environment value outside the four named cases falls back to the Live URL.
 */
package com.callalin.core.requestpostman.request;

public class NXPBoltServerURL extends NXPServerURL {

	public static final String LIVE_URL_WITHOUT_PATH = "https://m-api.platform.example";
	public static final String QA_URL_WITHOUT_PATH = "https://mt-api.platform.example";
	public static final String PRE_URL_WITHOUT_PATH = "https://pre-m-api.platform.example";
	public static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-m-api.platform.example";

	private static Environment boltServerEnv;

	@Override
	public Environment getEnvironment() {
		// The static field is shared by all instances, and while it is null the superclass's
		// getDefaultEnvironment() decides.
		return boltServerEnv == null ? getDefaultEnvironment() : boltServerEnv;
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
			default:
				url = LIVE_URL_WITHOUT_PATH;
				break;
		}
		return url;
	}
}
