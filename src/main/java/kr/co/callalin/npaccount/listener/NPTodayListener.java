/*
 * Callback contract that reports a clicked page string or a close result.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

public interface NPTodayListener {
	public void onClick(String page);
	public void onClose(NXToyCloseResult result);
}
