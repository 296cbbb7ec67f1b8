/*
 * Server URL variant whose getUrl() always yields an empty string and whose environment is always
 * QA.
 */
package com.callalin.core.requestpostman.request;

public class NXPEmptyServerURL extends NXPServerURL {
	
	public NXPEmptyServerURL() {

	}

	@Override
	public String getUrl() {
		return "";
	}

	@Override
	public Environment getEnvironment() {
		return Environment.QA;
	}

}
