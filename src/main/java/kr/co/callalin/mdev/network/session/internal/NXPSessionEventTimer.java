/*
 * Runs a repeating ping tick for a session. Starting the timer replaces any earlier one, then
 * calls the given event every 30 seconds, with the first call after one full interval.
 */
package kr.co.callalin.mdev.network.session.internal;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.callalin.mdev.network.session.internal.callback.NXPTimerEvent;

public class NXPSessionEventTimer
{
	private Timer sendPingTimer;
	private TimerTask sendPingTimerTask;

	private final int SEND_PING_INTERVAL = 30; // sec

	public void cancelSendPingTimer()
	{
		if (sendPingTimer != null)
		{
			sendPingTimer.cancel();
			sendPingTimer = null;
		}

		if (sendPingTimerTask != null)
		{
			sendPingTimerTask.cancel();
			sendPingTimerTask = null;
		}
	}

	public void startSendPingTimer(final NXPTimerEvent timerEvent)
	{
		// Cancelling first keeps only one timer thread and task alive when start is called again.
		this.cancelSendPingTimer();

		sendPingTimer = new Timer("SendPingTimer");
		sendPingTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (timerEvent != null) {
					timerEvent.onTick();
				}
			}
		};

		// Seconds are converted to milliseconds, so 30 * 1000 = 30000 ms serves as both the first
		// delay and the period.
		sendPingTimer.scheduleAtFixedRate(sendPingTimerTask, SEND_PING_INTERVAL * 1000, SEND_PING_INTERVAL * 1000);
	}
}
