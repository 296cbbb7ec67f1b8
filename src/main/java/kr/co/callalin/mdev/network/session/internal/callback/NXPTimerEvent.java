/*
 * Callback fired on each tick of NXPSessionEventTimer, running on the timer's own thread.
 */
package kr.co.callalin.mdev.network.session.internal.callback;

public interface NXPTimerEvent
{
	void onTick();
}
