/*
 * Picks the web shop base URL by environment: the static override if it is set, otherwise the
 * superclass default, then one of four constants, defaulting to Live.
 */
package com.callalin.core.requestpostman.request;

public class NXPWebShopServerURL extends NXPServerURL {

	public static final String LIVE_WEBSHOP_URL = "https://shop.platform.example";
	public static final String QA_WEBSHOP_URL = "https://qa-shop.platform.example";
	public static final String PRE_WEBSHOP_URL = "https://pre-shop.platform.example";
	public static final String ALPHA_WEBSHOP_URL = "http://alpha-shop.platform.example";

	private static Environment webshopServerEnv;

	@Override
	public Environment getEnvironment() {
		return webshopServerEnv == null ? getDefaultEnvironment() : webshopServerEnv;
	}

	@Override
	public String getUrl() {
		String url;

		// Example: with no override and getDefaultEnvironment() returning Pre, this returns
		// PRE_WEBSHOP_URL.
		switch (getEnvironment()){
			case Live:
				url = LIVE_WEBSHOP_URL;
				break;
			case QA:
				url = QA_WEBSHOP_URL;
				break;
			case Pre:
				url = PRE_WEBSHOP_URL;
				break;
			case Alpha:
				url = ALPHA_WEBSHOP_URL;
				break;
			default:
				url = LIVE_WEBSHOP_URL;
				break;
		}
    	return url;
	}

}
