/*
 * The contract each tracking adapter implements: one-time SDK setup, then per-event reporting.
 */
package com.callalin.mpub.ads;

import android.app.Activity;

interface IAdapter {
	void init(Activity activity, boolean debugMode);
	void trackingEvent(Activity activity, String contentId, double price, String currency, String type);
}
