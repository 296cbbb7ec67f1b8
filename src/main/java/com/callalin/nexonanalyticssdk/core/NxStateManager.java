package com.callalin.nexonanalyticssdk.core;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

/**
 * NxStateManager
 * NxLog State Management Module
 */
public enum NxStateManager {
	
	INSTANCE;
	
	/**
	 * Values are ordered by progress. isValidModule relies on this order, so new states must keep
	 * it.
	 */
	public static final int STATE_STOP = 0;
	public static final int STATE_PROCESSING_INITIALIZE = 1;
	public static final int STATE_INITIALIZED = 2;
	public static final int STATE_COMPLETED_TIMESYNC = 3;
	
	public static final String VALUE_BACKGROUND = "background";
	public static final String VALUE_FOREGROUND = "foreground";

	private int currentState;
	private boolean activityVisible;
	
	private NxStateManager() {
		currentState = STATE_STOP;
		// Starts stopped and treated as foreground until told otherwise.
		activityVisible = true;
	}

	public static NxStateManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Check Current State
	 * @return Current State
	 */
	public int getCurrentState() {
		return currentState;
	}
	
	/**
	 * Set Current State
	 * @param currentState
	 */
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}
	
	/**
	 * Check Current Activity State 
	 * @return When the activity is visible, return true, Otherwise return false.
	 */
	public boolean isActivityVisible() {
		return activityVisible;
	}

	
	public String getActivityVisibleString() {
		return (activityVisible) ? VALUE_FOREGROUND : VALUE_BACKGROUND;
	}
	
	/**
	 * Set Current Activity State
	 * @param activityVisible When the activity is visible, return true, Otherwise return false.
	 */
	public void setActivityVisible(boolean activityVisible) {
		this.activityVisible = activityVisible;
	}

	
	/**
	 * Check a Valid Module
	 * @return NxLogModules is Valid Module, return true, Otherwise return false.
	 */
	public boolean isValidModule() {
		// Both STATE_INITIALIZED and STATE_COMPLETED_TIMESYNC count as valid.
		if (getCurrentState() >= STATE_INITIALIZED) {
			return true;
			
		} else {
			NxLogcat.e("NexonAnalyticsSDK is not Initialized!");
			
			return false;
		}
	}
	
	/**
	 * Check Current State Stop
	 * @return Current State is STATE_STOP, return true. Otherwise return false.
	 */
	public boolean isCurrentStateStop() {
		// 0 is STATE_STOP.
		return (currentState == 0);
	}

	public String getCurrentStateToString() {
		String currentState = null;

		// Any value outside 0 to 3 returns null.
		switch (this.currentState) {
			case 0:
				currentState = "STATE_STOP";
				break;
			case 1:
				currentState = "STATE_PROCESSING_INITIALIZE";
				break;
			case 2:
				currentState = "STATE_INITIALIZED";
				break;
			case 3:
				currentState = "STATE_COMPLETED_TIMESYNC";
				break;
		}
		return currentState;
	}
}
