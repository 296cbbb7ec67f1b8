/*
 * Wraps a native game-protection library behind one eagerly created singleton that loads the
 * library when it is constructed. A caller runs ngsmInit with an activity, a nonzero game id and a
 * listener. ngsmRun is refused until onInitComplete sets the completion flag, and each result
 * reaches the stored listener as an NgsmResult. onAbuseDetect first offers the event to the
 * activity's own onAbuseDetected method by reflection; otherwise it shows a non-cancelable dialog
 * whose OK button can send the user home and kill the process. Pause, resume and the secured value
 * store pass straight to native methods.
 */
package com.callalin.ngsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Ngsm{
	static final String VERSION = "4.2.7";

	private OnInitListener m_initListener;
    private OnRunListener m_runListener;

	private Activity m_Activity;
    private Context  m_Context;
    /**
     * Held while the default abuse dialog is shown; it is taken with tryLock and released from the
     * dialog's OK handler.
     */
    private Lock     m_Lock = new ReentrantLock();
    private static Ngsm m_Instance = new Ngsm();
    private boolean  m_bInit = false;
    /**
     * Holds the exit choice of the latest ShowMsgBox call and is read only when OK is clicked, so
     * a later call made before the click decides the outcome.
     */
    private boolean  m_bExit = false;
    /**
     * Set by onInitComplete whatever its result code; ngsmRun checks it before anything else.
     */
    private boolean  m_bInitComplite = false;

    public String getVersion() {
        return VERSION;
    }

    // (Abstract) for user to implement, when abuse is detected.
    public interface OnAbuseListener {
        public abstract void onAbuseDetected(int category, String message);
    }

    public interface OnInitListener{
    	public abstract void onInit(NgsmResult initResult);
    }
    
    public interface OnRunListener{
    	public abstract void onRun(NgsmResult runResult);
    }
    
    public Ngsm(){
        // Load the native library
        System.loadLibrary("ngsm");
    }

    public static Ngsm getInst() {
        return m_Instance;
    }

    public String getNativeVersion() {
        return ngsmNativeVersion();
    }
    
    public void ngsmLoad(){
    	
    }

    // initialize NGSM
    public void ngsmInit(Activity mainActivity, int gameId, OnInitListener initListener){
        // init only once
        if (m_bInit) {
            if(initListener!= null){
            	// Code 0 makes NgsmResult replace the text, so the listener gets "Success", not
            	// "already init".
            	initListener.onInit(new NgsmResult(NgsmResult.SUCCESS, "already init"));            	
            }
            return;
        }
        
        // Raised before validation and dropped again on bad input, so a rejected call can be
        // retried, while a valid one makes every later call return early.
        m_bInit = true;        
        
    	if(mainActivity == null || gameId == 0){
    		m_bInit = false;
    		if(initListener != null){
    			initListener.onInit(new NgsmResult(NgsmResult.INVALID_PARAMETER, "invalid parameters."));	
    		}
    		return;
    	}
        m_Activity = mainActivity;
        m_Context = m_Activity.getBaseContext();
        m_initListener = initListener;
        final String nativeVersion = ngsmNativeVersion();

        // show working message on debug version
        if (nativeVersion.contains("_dbg")) {
            m_Activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                    	Toast.makeText(m_Context, "protected by NGSM v" + nativeVersion, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The singleton, not this, is passed to native init together with the activity, the base
        // context and the game id.
        ngsmNativeInit(m_Activity, m_Context, m_Instance, gameId);
    }
    
    public void ngsmResume() {
        ngsmNativeResume();
    }
    
    // start NGSM
    public void ngsmRun(String guid, String token, OnRunListener runListener){
    	if(!this.m_bInitComplite){
    		if(runListener != null){
    			runListener.onRun(new NgsmResult(NgsmResult.INIT_NOT_FINISH, "init is not finish"));
    		}
    		return;
    	}
    	
    	// Both strings must be non-null and non-empty; the run listener is only replaced after
    	// these checks pass.
    	if(guid == null || guid.isEmpty() || token == null || token.isEmpty()){
    		if(runListener != null){
    			runListener.onRun(new NgsmResult(NgsmResult.INVALID_PARAMETER, "invalid parameters."));	
    		}
    		return;
    	}
    	
    	// Overwrites any earlier listener, so onRunComplete reports to the caller of the most
    	// recent accepted ngsmRun.
    	m_runListener = runListener;
    	
        ngsmNativeRun(guid, token);
    }
    
    public void ngsmPause() {
        ngsmNativePause();
    }

    public void onAbuseDetect(int category, String message, boolean bExit) {
        // Model 1: call abuse event in game.
        if( m_Activity instanceof OnAbuseListener ) {
            // Invoke this function in main activity of game.
            if( ShowMsgBoxFromGame(category, message, "onAbuseDetected") )
                return ;
        }

        // Model 2: alert msg-box
        ShowMsgBox(message, bExit);
    }
    
    public void onInitComplete(int resultCode){
    	m_bInitComplite = true;
    	
    	if(m_initListener != null){
    		// The fixed failure text survives only for a nonzero code; for 0, NgsmResult reports
    		// "Success".
    		m_initListener.onInit(new NgsmResult(resultCode, "ngsm initialize fail."));	
    	}
    }
    
    public void onRunComplete(int resultCode){
    	if(m_runListener != null){
    		m_runListener.onRun(new NgsmResult(resultCode, "ngsm running fail."));	
    	}
    }

    // Implemented by native-code
    private native String ngsmNativeVersion();

    private native void ngsmNativeInit(Activity activity, Context context, Ngsm instance, int gameId);
    private native void ngsmNativeRun(String guid, String token);
    private native void ngsmNativeResume();
    private native void ngsmNativePause();

    ////////////////////////////////////////////////////////////
    // Internal helper
    // Display abuse-msg box in game
    private boolean ShowMsgBoxFromGame(int category, String message, String method_name) {
        try {
            Class[] args = new Class[2];
            args[0] = Integer.TYPE;
            args[1] = String.class;

            // getMethod finds only public methods, including inherited ones, that match (int,
            // String); invoke boxes category to Integer.
            Method mthd = m_Activity.getClass().getMethod(method_name, args);
            mthd.invoke(m_Activity, category, message);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Display the default abuse-msg box
    private void ShowMsgBox(String strAbuseMsg, boolean bExit) {
        m_bExit = bExit;
        m_Activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder dlgChapns = new AlertDialog.Builder(m_Activity);

                String str = strAbuseMsg;
                // message must not be null; an empty one is shown as "SecurityEvent".
                if (str.length() == 0)
                    str = "SecurityEvent";

                // The dialog is not cancelable, so OK is the only way to dismiss it and the only
                // place the lock is released.
                dlgChapns.setMessage(str)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if( m_bExit )
                                    finishGame();
                                // unlock throws IllegalMonitorStateException when the current
                                // thread holds no lock; that is caught and printed.
                                try {
                                    m_Lock.unlock();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // To activate only one dialog
                if (!m_Lock.tryLock())
                    return;

                // The builder is set up before tryLock, so a refused attempt simply drops it;
                // tryLock and unlock both run on the UI thread.
                dlgChapns.show();
            }
        });
    }

    // Finish the game, by event
    private void finishGame() {
        // Brings the home screen forward in a new task before the process is killed.
        final Intent goHome = new Intent(Intent.ACTION_MAIN);
        goHome.addCategory(Intent.CATEGORY_HOME);
        goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_Activity.startActivity(goHome);

        // The kill runs on another thread after 300 ms, so the click handler returns first; an
        // interrupted sleep still ends in the kill.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        }).start();
    }

    /**
     * Native value store addressed by long references, with integer, float and double variants of
     * add, subtract, set and get; the add, subtract and set calls return a boolean.
     */
    public native long ngsmNativeCreateSecuData(int nSize);

    public native void ngsmNativeReleaseSecuData(long ref);
    public native void ngsmNativeReleaseSecuDataAll();

    public native boolean ngsmNativeAddSecuData(long ref, long value);
    public native boolean ngsmNativeSubSecuData(long ref, long value);
    public native boolean ngsmNativeSetSecuData(long ref, long value);
    public native long ngsmNativeGetSecuData(long ref);

    public native boolean ngsmNativeAddSecuDataFloat(long ref, float value);
    public native boolean ngsmNativeSubSecuDataFloat(long ref, float value);
    public native boolean ngsmNativeSetSecuDataFloat(long ref, float value);
    public native float ngsmNativeGetSecuDataFloat(long ref);
    
    public native boolean ngsmNativeAddSecuDataDouble(long ref, double value);
    public native boolean ngsmNativeSubSecuDataDouble(long ref, double value);
    public native boolean ngsmNativeSetSecuDataDouble(long ref, double value);
    public native double ngsmNativeGetSecuDataDouble(long ref);
}
