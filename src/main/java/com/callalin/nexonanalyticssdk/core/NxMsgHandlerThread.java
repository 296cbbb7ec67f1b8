/*
 * A single background looper thread that runs NxLogManager requests one at a time. startAndWait
 * starts the thread and blocks until run has built the Handler; after that, onHandledLog posts a
 * Message whose what chooses the manager method and whose obj carries the log. Requests are
 * handled in the order they were posted on this one thread, so an initialize request posted first
 * gives the later requests a database and scheduler.
 */
package com.callalin.nexonanalyticssdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.callalin.nexonanalyticssdk.log.NxInitializeLog;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NxMsgHandlerThread extends Thread {
    /**
     * Each code matches one case in the handler's switch in run; an unknown code is ignored.
     */
    public static final int REQUEST_INITIALIZE = 0;
    public static final int REQUEST_START_SCHEDULER = 1;
    public static final int REQUEST_LOG = 2;
    public static final int REQUEST_SYSTEM_LOG = 3;
    public static final int REQUEST_PERIODIC_INFO_USER_LOG = 4;
    public static final int REQUEST_SET_PERIOD = 5;
    public static final int REQUEST_INNER_LOG = 6;
    public static final int REQUEST_ADD_ADID = 7;
    public static final int REQUEST_INITIALIZE_TEST = 8;

    private static NxMsgHandlerThread instance;
    private Handler msgHandler;
    private Lock handlerLock = new ReentrantLock();
    private Condition condition = handlerLock.newCondition();
    private NxLogManager logManager;

    public static NxMsgHandlerThread getInstance(){
        if(instance == null){
            instance = new NxMsgHandlerThread();
        }
        return instance;
    }

    private NxMsgHandlerThread(){
        this.logManager = NxLogManager.getInstance();
    }

    public Handler getNxMsgHandler(){
        return this.msgHandler;
    }

    /**
     * The null check and the await both happen under handlerLock, and signal takes the same lock,
     * so the signal cannot arrive between the check and the await.
     */
    public void startAndWait(){
        this.start();

        handlerLock.lock();

        try{
            if(this.msgHandler == null){ // Wait until the looper thread has created its handler
                NxLogcat.e("startAndWait(), waiting...");
                this.condition.await();
            }
        }catch(InterruptedException e){
            NxLogcat.e("startAndWait : " + e.getMessage());
        }finally{
            handlerLock.unlock();
        }
    }

    protected void signal(){

        handlerLock.lock();
        try{
            condition.signalAll();
            NxLogcat.i("Signal Looper!");
        }finally {
            handlerLock.unlock();
        }
    }

    @Override
    public void run(){
        // Binds a Looper to this thread so the Handler below processes messages here and not on
        // the caller's thread.
        Looper.prepare();

        this.msgHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg){
                // obj is null for the scheduler-start and ADID requests, whose cases do not use
                // it.
                NxLog requestLog = (NxLog) msg.obj;
                switch(msg.what){
                    case NxMsgHandlerThread.REQUEST_INITIALIZE:
                        logManager.initialize((NxInitializeLog)requestLog);
                        break;
                    case NxMsgHandlerThread.REQUEST_START_SCHEDULER:
                        logManager.startScheduler();
                        break;
                    case NxMsgHandlerThread.REQUEST_LOG:
                        logManager.enqueueLog(requestLog);
                        break;
                    case NxMsgHandlerThread.REQUEST_SYSTEM_LOG:
                        logManager.enqueueSystemInfoLog((NxSystemSnapshotLog)requestLog);
                        break;
                    case NxMsgHandlerThread.REQUEST_PERIODIC_INFO_USER_LOG:
                        logManager.startPeriodicInfoUser((NxRequestLog)requestLog);
                        break;
                    case NxMsgHandlerThread.REQUEST_SET_PERIOD:
                        logManager.restartLogSender((NxRequestLog) requestLog);
                        break;
                    case NxMsgHandlerThread.REQUEST_INNER_LOG:
                        logManager.enqueueInnerLog(requestLog);
                        break;
                    case NxMsgHandlerThread.REQUEST_ADD_ADID:
                        logManager.loadAdid();
                        break;
                    case NxMsgHandlerThread.REQUEST_INITIALIZE_TEST:
                        logManager.initialize_TEST((NxInitializeLog) requestLog);
                        break;
                    default:
                        break;
                }
            }
        };

        // Signals only after msgHandler is assigned; Looper.loop then blocks for the life of the
        // thread.
        signal();
        Looper.loop();
    }

    // 큐잉된 로그를 처리하도록 큐에 메시지를 넣는다.
    public boolean startScheduler(){
        NxLogcat.i("Start Scheduler!");
        this.onHandledLog(NxMsgHandlerThread.REQUEST_START_SCHEDULER, null);
        return true;
    }

    // trigger by Internal Function.
    public boolean enqueueInnerLog(NxLog requestLog){
        NxLogcat.i("enqueueInnerLog() called by NexonAnalyticsSDK");
        // Checked here on the caller's thread and again by NxLogManager when the message is
        // handled.
        if(!(NxStateManager.getInstance().isValidModule())) return false;
        this.onHandledLog(NxMsgHandlerThread.REQUEST_INNER_LOG, requestLog);
        return true;
    }

    /**
     * Requires startAndWait to have run first, because msgHandler is null until then. If the
     * looper has quit, sendMessage returns false and the request is dropped with only a log line.
     */
    public void onHandledLog(int requestCode, NxLog requestLog)
    {
        Handler hndler = getNxMsgHandler();
        Message message = hndler.obtainMessage();
        message.what = requestCode;

        message.obj = requestLog;

        if(!(hndler.sendMessage(message))){ // Looper 가 종료 되었을경우 처리
            NxLogcat.e("Processing looper is exited!");
        }
    }
}
