/*
 * Chooses one of four page base URLs from the resolved environment, with Live used both for the
 * Live case and for any unmatched value.
 */
package com.callalin.core.requestpostman.request;

public class NXPPageServerURL extends NXPServerURL {

	public static final String LIVE_PAGE_URL = "https://m-page.platform.example";
	public static final String QA_PAGE_URL = "https://mt-page.platform.example";
	public static final String PRE_PAGE_URL = "https://pre-page.platform.example";
	public static final String ALPHA_PAGE_URL = "http://alpha-page.platform.example";

	private static Environment pageServerEnv;

	@Override
	public Environment getEnvironment() {
		// One static override serves every instance; while it is null, the superclass default
		// decides the environment.
		return pageServerEnv == null ? getDefaultEnvironment() : pageServerEnv;
	}

	@Override
	public String getUrl() {
		String url;

		switch (getEnvironment()){
			case Live:
				url = LIVE_PAGE_URL;
				break;
			case QA:
				url = QA_PAGE_URL;
				break;
			case Pre:
				url = PRE_PAGE_URL;
				break;
			case Alpha:
				url = ALPHA_PAGE_URL;
				break;
			default:
				url = LIVE_PAGE_URL;
				break;
		}
    	return url;
	}

}
