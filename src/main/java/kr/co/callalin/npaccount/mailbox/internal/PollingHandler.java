/*
 * Runs two repeating server requests on the polling thread's looper. MSG_CHECK_NEW_MESSAGE asks
 * for new messages and reschedules itself 3 seconds after each reply, forwarding successful
 * replies to CallbackHandler as an NXPMailboxEventSet. MSG_ENTER_MAIL sends an enter-mail request
 * and reschedules itself 60 seconds after each reply. Each loop waits for a reply before
 * scheduling its next request.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;
import kr.co.callalin.npaccount.mailbox.request.NXPEnterMailRequest;
import kr.co.callalin.npaccount.mailbox.request.NXPNewMessageRequest;
import kr.co.callalin.npaccount.mailbox.result.internal.MailboxNewMessageResponseResult;

public class PollingHandler extends Handler {
	final static int MSG_CHECK_NEW_MESSAGE = 12480;
	final static int MSG_ENTER_MAIL = 12481;

	private final int NEW_MESSAGE_POLLING_TIME_MS = 3000;
	private final int ENTER_MAIL_POLLING_TIME_MS = 1000 * 60;

	private CallbackHandler callbackHandler;

	public PollingHandler(Looper looper, CallbackHandler callbackHandler) {
		super(looper);
		this.callbackHandler = callbackHandler;

	}

	@Override
	public void handleMessage(final Message msg) {
		// A message without a PollingRequestParameter is dropped and not rescheduled, which ends
		// that loop.
		if (!(msg.obj instanceof PollingRequestParameter)) {
			ToyLog.e("message object parameter is invalid: " + msg.obj);
			return;
		}

		final PollingRequestParameter parameter = (PollingRequestParameter) msg.obj;

		final Message nextMessage = Message.obtain();
		// Copied before the asynchronous request because the looper recycles msg once
		// handleMessage returns. The copy keeps the same what and parameter for the next round.
		nextMessage.copyFrom(msg);

		if (msg.what == MSG_CHECK_NEW_MESSAGE) {
			ToyLog.d("new message request");
			NXPNewMessageRequest request = new NXPNewMessageRequest(parameter);
			NXToyRequestPostman.getInstance().postRequest(request, 30000, 0, new NXToyRequestListener() {
				@Override
				public void onComplete(NXToyResult result) {
					if (result.errorCode == 0) {
						MailboxNewMessageResponseResult responseResult = ((MailboxNewMessageResponseResult) result);
						NXPMailboxEventSet event = new NXPMailboxEventSet(responseResult.ACCOUNT, responseResult.CHARACTER, responseResult.NOTE);

						if (callbackHandler != null) {
							Message msg = Message.obtain();
							msg.what = CallbackHandler.MSG_RECEIVE_NEW_MAIL;
							msg.obj = event;

							callbackHandler.sendMessage(msg);
						}
					}


					// Reschedules on every reply, errors included, so a failed check is retried
					// after the same interval.
					PollingHandler.this.sendMessageDelayed(nextMessage, NEW_MESSAGE_POLLING_TIME_MS);
				}
			});
		} else if (msg.what == MSG_ENTER_MAIL) {
			ToyLog.d("enter mail request");
			NXPEnterMailRequest request = new NXPEnterMailRequest(parameter);
			NXToyRequestPostman.getInstance().postRequest(request, 30000, 0, new NXToyRequestListener() {
				@Override
				public void onComplete(NXToyResult result) {
					PollingHandler.this.sendMessageDelayed(nextMessage, ENTER_MAIL_POLLING_TIME_MS);
				}
			});
		}
	}


	/**
	 * Stops later replies from being forwarded to CallbackHandler; pending polling messages are
	 * not removed.
	 */
	public void clear() {
		this.callbackHandler = null;
	}
}
