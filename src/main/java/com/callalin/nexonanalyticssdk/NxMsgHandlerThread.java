/*
 * Runs a Looper thread whose Handler passes each request code to one NxLogManager, so all log
 * management runs in order on this thread. startAndWait starts the thread and blocks the caller
 * until the handler exists. Callers then post Messages with what set to a REQUEST_ code and obj
 * set to a Map. REQUEST_INITIALIZE must be handled before log or user requests, since NxLogManager
 * sets up its scheduler, database and log info there.
 */
package com.callalin.nexonanalyticssdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * It connects Handler and NxLogManager.<br>
 * Use {@link NxMsgHandlerThread#startAndWait()} 
 */
class NxMsgHandlerThread extends Thread
{
	/**
	 * These are the values of Message.what. Any other value falls to the default branch and is
	 * dropped.
	 */
	public static final int REQUEST_INITIALIZE			= 0x1;
	public static final int REQUEST_STAGE_LOG			= 0x2;
	public static final int REQUEST_ERROR_LOG			= 0x3;
	public static final int REQUEST_LOG					= 0x4;
    public static final int REQUEST_SET_USER 			= 0x5;
    public static final int REQUEST_SET_USER_EXTRA_INFO = 0x6;
    public static final int REQUEST_SET_PERIOD			= 0x7;
    public static final int REQUEST_INITIALIZE_TEST		= 0x8;
	
	/**
	 * Assigned on this thread inside run and read by other threads through getNxMsgHandler. It is
	 * null until run creates it.
	 */
	private Handler msgHandler;
	private Condition condition;
	private Lock handlerLock;
	/**
	 * Created on the calling thread but used only from handleMessage, on the looper thread.
	 */
	private NxLogManager logManager;
	
	public NxMsgHandlerThread(){
		this.handlerLock = new ReentrantLock();
		this.condition = handlerLock.newCondition();
		this.logManager = new NxLogManager();
	}
	
	Handler getNxMsgHandler() { return msgHandler; }
	
	@Override
	public void run(){
		// prepare must come before myLooper, which otherwise returns no looper for this thread.
		Looper.prepare();
		
		msgHandler = new Handler(Looper.myLooper()){
			@Override
			public void handleMessage(Message msg){
				// obj must be a Map, or the cast throws on the looper thread.
				Map<String, Object> container = (Map<String, Object>) msg.obj;
				
				switch(msg.what){
				case REQUEST_INITIALIZE:
					logManager.initialize(container);
					break;
				case REQUEST_SET_USER: 
					logManager.setUserInfo(container);
					break;
				case REQUEST_SET_USER_EXTRA_INFO:
					logManager.setUserExtraInfo(container);
					break;
				case REQUEST_STAGE_LOG:
					logManager.enqueueStageLog(container);
					break;					
				case REQUEST_ERROR_LOG:
					logManager.enqueueErrorLog(container);
					break;
				case REQUEST_SET_PERIOD:
					logManager.restartLogSender(container);
					break;
				case REQUEST_LOG:
					logManager.enqueueLog(container);
					break;
				case REQUEST_INITIALIZE_TEST:
					logManager.initialize_TEST(container);
					break;
				default:
					break;
				}		       
			}
		};
		
		// The signal is sent under the lock after msgHandler is assigned, so a waiter that wakes
		// sees the handler.
		handlerLock.lock();
		try{
			condition.signalAll();
		} finally{
			handlerLock.unlock();
		}
		
		// loop keeps handling messages on this thread until the looper is quit.
		Looper.loop();
	}
	
	/**
	 * Starts the thread and waits until its message handler is created. <br>
	 */
	void startAndWait()
	{
		start();
		handlerLock.lock();

		try {
			// The check runs under the same lock as the signal. If run has already signalled,
			// msgHandler is non-null and waiting is skipped, so no signal is missed.
			if (msgHandler == null) {
				condition.await();
			}
		} catch (InterruptedException e)
		{
			// After an interrupt the wait ends, and msgHandler may still be null when this
			// returns.
			NxLogcat.e("startAndWait : " + e.getMessage());
		} finally
		{
			handlerLock.unlock();
		}
	}
}
