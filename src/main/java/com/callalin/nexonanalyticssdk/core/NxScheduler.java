/*
 * Runs the SDK's periodic workers on two single-thread scheduled executors. One executor runs only
 * the log-send worker. The other runs time sync, configuration, snapshot, summary, user-event,
 * info-user and sensor workers. startAll cancels what is running, waits for one time-sync pass,
 * and schedules the rest unless the SDK state is stop. Server replies reach the two callbacks,
 * which parse JSON with Gson and then update server domains, storage limits, base time and SDK
 * state. They also reschedule any worker whose period setPeriod reports as changed, and each
 * schedule's Future is kept so the matching cancel method can stop it.
 */
package com.callalin.nexonanalyticssdk.core;

import com.callalin.nexonanalyticssdk.callback.NxConfigurationSetupCallback;
import com.callalin.nexonanalyticssdk.callback.NxTimeSyncCallback;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.config.NxConfigVo;
import com.callalin.nexonanalyticssdk.feature.config.NxConfigurationWorker;
import com.callalin.nexonanalyticssdk.feature.config.NxTimeSyncVo;
import com.callalin.nexonanalyticssdk.feature.config.NxTimeSyncWorker;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUser;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUserLogWorker;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorCollectionWorker;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorLogWorker;
import com.callalin.nexonanalyticssdk.feature.summary.NxLogSummaryWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSnapshotWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Scheduler
 * Scheduler Module to perform tasks.
 */
public class NxScheduler {
	/**
	 * Worker type codes for setPeriod. Its switch handles only 1 to 3, so any other value, 4
	 * included, logs an error and returns false.
	 */
	private static final int DISTPATCHER = 1;
	private static final int SNAPSHOT = 2;
	private static final int CONFIGURATION = 3;
	private static final int TIMESYNC = 4;
	
	/**
	 * Runs only logSendWorker, for both the fixed-delay schedule and the over-counter trigger.
	 * Because it has a single thread, the two kinds of run never overlap.
	 */
	private ScheduledExecutorService logDispatchExecutorService;
	/**
	 * Every other worker shares this one thread. A long pass, such as the time sync that startAll
	 * blocks on, delays the next start of all the others.
	 */
	private ScheduledExecutorService additionalExecutorService;
	
	public NxScheduler() {
		logDispatchExecutorService = Executors.newSingleThreadScheduledExecutor();
		additionalExecutorService = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * Receives the time-sync response body. NxLogInfo's time-sync flag becomes true only when
	 * parseAndSetWithTimeSyncInfo applied a synced time.
	 */
	private NxTimeSyncCallback onTimeSyncReceiver = new NxTimeSyncCallback() {
		@Override
		public void setUpTimeSyncInfo(String body) {
			boolean isCompletedTimeSync = parseAndSetWithTimeSyncInfo(body);
			
			NxLogInfo.getInstance().setTimeSync(isCompletedTimeSync);
			NxLogcat.d("Has set up TimeSync Info? " + isCompletedTimeSync);
		}
	};

	/**
	 * Field initializers run in textual order. onTimeSyncReceiver must stay declared above this
	 * line, or the worker would receive null.
	 */
	private NxTimeSyncWorker timeSyncWorker = new NxTimeSyncWorker(onTimeSyncReceiver);
	private NxLogSendWorker logSendWorker = new NxLogSendWorker();
	
	/**
	 * Receives the configuration response body. The parse result is only logged, so a failed parse
	 * leaves the earlier settings in place.
	 */
	public NxConfigurationSetupCallback onConfigReceiver = new NxConfigurationSetupCallback() {
		@Override
		public void setupConfigurationInfo(String body) {
			boolean isCompletedConfiguration = parseAndSetWithConfigInfo(body);
			
			NxLogcat.d("Has set up Config Info? " + isCompletedConfiguration);
		}
	};

	/**
	 * Must stay below onConfigReceiver for the same initializer-order reason as timeSyncWorker.
	 */
	private NxConfigurationWorker configurationWorker = new NxConfigurationWorker(onConfigReceiver);

	private NxSnapshotWorker snapshotWorker = new NxSnapshotWorker();
	private NxLogSummaryWorker logSummaryWorker = new NxLogSummaryWorker();
	private NxUserEventWorker userEventWorker = new NxUserEventWorker();
	private NxInfoUserLogWorker infoUserLogWorker = new NxInfoUserLogWorker();
	private NxSensorCollectionWorker sensorCollectionWorker = new NxSensorCollectionWorker();
	private NxSensorLogWorker sensorLogWorker = new NxSensorLogWorker();

	/**
	 * Each field is null until its schedule method runs. A cancel method returns false while its
	 * field is null.
	 */
	private Future summaryFuture;
	private Future senderFuture;
	private Future timeSyncFuture;
	private Future snapshotFuture;
	private Future configFuture;
	private Future userEventFuture;
	private Future infoUserFuture;
	private Future sensorFuture;
	private Future sensorCollectionFuture;

	/**
	 * Submits a single pass, not a periodic one. startAll uses the returned Future to block until
	 * time sync finishes.
	 */
	public Future submitTimeSync() {
		timeSyncFuture = additionalExecutorService.submit(timeSyncWorker);
		return timeSyncFuture;
	}

	/**
	 * Starts one extra send pass when the stored log count exceeds the worker's send counter. The
	 * active flag stops a second pass from being queued until the count drops back. Example: with
	 * sendCounter 100, a count of 150 and the flag off sets the flag, queues a run and returns
	 * true. A later count of 160 returns false without queuing. A count of 80 clears the flag.
	 */
	boolean executeLogSenderInOverCounter() throws NxDatabaseException {
		int currentLogCount = NxDatabase.getInstance(NxContextManager.getInstance().getContext()).getLogCount();
		boolean isOver = false;

 		if(currentLogCount > logSendWorker.getSendCounter()) {
			if(!logSendWorker.isActiveCounter()) {
				isOver = true;
				logSendWorker.setActiveCounter(isOver);
				NxLogcat.i("executeLogSenderInOverCounter(), LogSender execute.");
				logDispatchExecutorService.execute(logSendWorker);
			}
		} else {
			logSendWorker.setActiveCounter(isOver);
		}
		return isOver;
	}

	/**
	 * With a fixed delay, each run starts one period after the previous run ends. The old
	 * senderFuture is overwritten, not cancelled, so callers cancel first, as the config handlers
	 * do.
	 */
	Future scheduleLogSender(long initialDelay, long period, TimeUnit timeUnit) {
		senderFuture = logDispatchExecutorService.scheduleWithFixedDelay(logSendWorker, initialDelay, period, timeUnit);
		NxLogcat.i("Log Sender scheduling... " + "SenderFuture : " + senderFuture +
				", initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);
		return senderFuture;
	}

	/**
	 * Same pattern as scheduleLogSender, but on the shared thread. Any earlier snapshotFuture must
	 * be cancelled by the caller first.
	 */
	Future scheduleSnapshot(long initialDelay, long period, TimeUnit timeUnit) {
		snapshotFuture = additionalExecutorService.scheduleWithFixedDelay(snapshotWorker, initialDelay, period, timeUnit);
		NxLogcat.i("Snapshot scheduling... " + "snapshotFuture : " + snapshotFuture +
				", initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);
		return snapshotFuture;
	}
	
	/**
	 * The configuration worker's replies flow back into onConfigReceiver, which may cancel this
	 * schedule and call this method again with a new period.
	 */
	Future scheduleConfiguration(long initialDelay, long period, TimeUnit timeUnit) {
		configFuture = additionalExecutorService.scheduleWithFixedDelay(configurationWorker, initialDelay, period, timeUnit);
		NxLogcat.i("Configuration scheduling... " + "configFuture : " + configFuture +
				", initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);
		return configFuture;
	}

	Future scheduleSummaryLog(long initialDelay, long period, TimeUnit timeUnit) {
		summaryFuture = additionalExecutorService.scheduleWithFixedDelay(logSummaryWorker, initialDelay, period, timeUnit);
		NxLogcat.i("SummaryLog scheduling... " + "summaryFuture : " + summaryFuture +
				", initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);
		return summaryFuture;
	}

	Future scheduleUserEventLog(long initialDelay, long period, TimeUnit timeUnit) {
		userEventFuture =  additionalExecutorService.scheduleWithFixedDelay(userEventWorker, initialDelay, period, timeUnit);
		NxLogcat.i("UserEventLog scheduling... " + "userEventFuture : " + userEventFuture +
				", initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);
		return userEventFuture;
	}

	Future scheduleInfoUserLog(long initialDelay, long period, TimeUnit timeUnit) {
		infoUserFuture = additionalExecutorService.scheduleWithFixedDelay(infoUserLogWorker, initialDelay, period, timeUnit);
		NxLogcat.i("InfoUserLog scheduling... " + "infoUserFuture : " + infoUserFuture +
				", initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);
		return infoUserFuture;
	}

	Future scheduleSensorLog(long initialDelay, long period, TimeUnit timeUnit) {
		sensorFuture = additionalExecutorService.scheduleWithFixedDelay(sensorLogWorker, initialDelay, period, timeUnit);
		NxLogcat.i("SensorLog scheduling... " + "sensorFuture : " + sensorFuture +
				", initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);
		return sensorFuture;
	}

	/**
	 * startAll calls this before time sync, so sensor collection starts even if the SDK later
	 * turns out to be stopped.
	 */
	Future scheduleSensorEventCollection(long initialDelay, long period, TimeUnit timeUnit) {
		sensorCollectionFuture = additionalExecutorService.scheduleWithFixedDelay(sensorCollectionWorker, initialDelay, period, timeUnit);
		NxLogcat.i("SensorEventCollection scheduling... " + "sensorCollectionFuture : " + sensorCollectionFuture +
				", initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);
		return sensorCollectionFuture;
	}

	/**
	 * cancel(false) lets a pass already running finish. The field is kept after cancelling, so a
	 * later call returns false, as it does for a task that is done or already cancelled.
	 */
	boolean cancelConfiguration() {
		if(configFuture == null)
			return false;
		else
			return configFuture.cancel(false);
	}
	
	/**
	 * timeSyncFuture holds a one-shot task, so once that pass has completed, this returns false.
	 */
	boolean cancelTimeSync() {
		if(timeSyncFuture == null)
			return false;
		else
			return timeSyncFuture.cancel(false);
	}

	boolean cancelSnapshot() {
		if(snapshotFuture == null)
			return false;
		else
			return snapshotFuture.cancel(false);
	}

	boolean cancelLogSender() {
		if(senderFuture == null)
			return false;
		else
			return senderFuture.cancel(false);
	}

	boolean cancelSummaryLog() {
		if(summaryFuture == null)
			return false;
		else
			return summaryFuture.cancel(false);
	}

	boolean cancelUserEventLog() {
		if(userEventFuture == null)
			return false;
		else
			return userEventFuture.cancel(false);
	}

	boolean cancelInfoUserLog() {
		if(infoUserFuture == null)
			return false;
		else
			return infoUserFuture.cancel(false);
	}

	boolean cancelSensorLog() {
		if(sensorFuture == null)
			return false;
		else
			return sensorFuture.cancel(false);
	}

	boolean cancelSensorCollection() {
		if(sensorCollectionFuture == null)
			return false;
		else
			return sensorCollectionFuture.cancel(false);
	}

	/**
	 * Order matters here: cancel everything, start sensor collection, block on time sync, then
	 * check the state the sync callback set before scheduling the rest.
	 */
	void startAll() {
		cancelAll();
		if (NxSensorInfo.getInstance().isSensorCollectionOn()) {
			// cancelAll has just set sensorCollectionFuture to null, so this check passes on every
			// startAll call.
			if (sensorCollectionFuture == null) {
				scheduleSensorEventCollection(0, sensorCollectionWorker.getSensorCollectionPeriod(), sensorCollectionWorker.getSensorCollectionTimeType());
			}
		}

		try {
			// get() blocks the caller until the time-sync pass ends on the shared thread. A
			// failure or interruption is only logged, and startup goes on to the state check.
			submitTimeSync().get();
			NxLogcat.i("Completed Time sync!");
		} catch (Exception e) {
			NxLogcat.e("startAll : " + e.getMessage());
		}
		
		if (NxStateManager.getInstance().getCurrentState() == NxStateManager.STATE_STOP) {
			NxLogcat.w("SDK is stopped! currnet state" + NxStateManager.getInstance().getCurrentStateToString());
			return;
		}
		
		// The sender, summary and user-event workers first run after one full period.
		// Configuration, snapshot, info-user and sensor-log workers start at once, with a delay of
		// 0.
		scheduleLogSender(logSendWorker.getSenderPeriod(), logSendWorker.getSenderPeriod(), logSendWorker.getSendTimeType());
		scheduleConfiguration(0, configurationWorker.getConfigPeriod(), configurationWorker.getConfigTimeType());

		if (NxSystemInfo.getInstance().isSystemsnapshotOn()) {
			scheduleSnapshot(0, snapshotWorker.getSnapshotPeriod(), snapshotWorker.getSnapshotTimeType());
		}

		scheduleSummaryLog(logSummaryWorker.getSummaryPeriod(), logSummaryWorker.getSummaryPeriod(), logSummaryWorker.getSummaryTimeType());

		if (NxDisplayEventInfo.getInstance().isTouchEventOn()) {
			scheduleUserEventLog(userEventWorker.getUserEventPeriod(), userEventWorker.getUserEventPeriod(), userEventWorker.getUserEventTimeType());
		}

		startInfoUser();

		if(NxSensorInfo.getInstance().isSensorCollectionOn()) {
			scheduleSensorLog(0, sensorLogWorker.getSensorPeriod(), sensorLogWorker.getSensorTimeType());
		}

		NxLogcat.d("Workers started!");
	}

	/**
	 * Schedules the info-user worker only when its flag is set and no schedule is tracked. This
	 * keeps repeated calls from stacking duplicate schedules.
	 */
	void startInfoUser() {
		if(NxInfoUser.getInstance().isScheduledInfoUserFlag()) {
			if (infoUserFuture == null) {
				scheduleInfoUserLog(0, infoUserLogWorker.getInfoUserPeriod(), infoUserLogWorker.getInfoUserTimeType());
			}
		}
	}

	/**
	 * Only infoUserFuture and sensorCollectionFuture are set to null here. Those are the two start
	 * paths guarded by a null check, which lets them be scheduled again.
	 */
	void cancelAll() {
		cancelSummaryLog();
		cancelSnapshot();
		cancelConfiguration();
		cancelLogSender();
		cancelTimeSync();
		cancelUserEventLog();
		cancelInfoUserLog();
		cancelSensorCollection();
		cancelSensorLog();
		infoUserFuture = null;
		sensorCollectionFuture = null;
		NxLogcat.d("Workers cancel!!");
	}
	
	/**
	 * Set Cyclic Time.
	 * @param period Cyclic Time(regular period for repetition).
	 * @param type Distribution Type
	 * @return On success return true, Otherwise return false.
	 */
	public boolean setPeriod(String period, int type) {
		//Check Param
		if(NxUtils.isNullOrEmpty(period)) {
			return false;
		}
		
		// Only outer whitespace is removed. "1 m" keeps " m" as its unit and fails at the default
		// case.
		period = period.trim();
		
		// The leading digits become the number and the rest becomes the unit. "30s" gives 30
		// SECONDS, and "500" gives an empty unit, read as milliseconds.
		String numberString = "";
		String measure = "";
		
		//Separate number and string
		for(int i=0; i<period.length(); i++) {
			char letter = period.charAt(i);
			
			if('0'<=letter && letter<='9') {
				numberString += letter;

			} else {
				measure = period.substring(i, period.length());
				break;
			}
		}
		// Integer.valueOf throws NumberFormatException, which is not caught here, when there are
		// no leading digits (as in "m") or the digits exceed int range.
		int number = Integer.valueOf(numberString);
		TimeUnit timeUnit;
		
		switch (measure) {
		case "h":
			timeUnit = TimeUnit.HOURS;
			break;
			
		case "m":
			timeUnit = TimeUnit.MINUTES;
			break;

		case "s":
			timeUnit = TimeUnit.SECONDS;
			break;
			
		case "ms":
		case "":
			timeUnit = TimeUnit.MILLISECONDS;
			break;

		default:
			NxLogcat.e("Type is not correct!");
			return false;
		}

		// Returns false when the number and unit already match, so callers skip rescheduling. Only
		// an exact match counts: "30000ms" against 30 SECONDS is stored as a change.
		switch (type) {
		case DISTPATCHER:
			if((number == logSendWorker.getSenderPeriod()) && (timeUnit == logSendWorker.getSendTimeType())) {
				return false;

			} else {
				logSendWorker.setSenderPeriod(number);
				logSendWorker.setSendTimeType(timeUnit);
			}
			break;

		case SNAPSHOT:
			if((number == snapshotWorker.getSnapshotPeriod()) && (timeUnit == snapshotWorker.getSnapshotTimeType())) {
				return false;

			} else {
				snapshotWorker.setSnapshotPeriod(number);
				snapshotWorker.setSnapshotTimeType(timeUnit);
			}
			break;

		case CONFIGURATION:
			if((number == configurationWorker.getConfigPeriod()) && (timeUnit == configurationWorker.getConfigTimeType())) {
				return false;

			} else {
				configurationWorker.setConfigPeriod(number);
				configurationWorker.setConfigTimeType(timeUnit);
			}
			break;
		default:
			NxLogcat.e("Worker Type not exist!");
			return false;
		}
		
		NxLogcat.i("Period set Period!");
		return true;
	}
	
	
	/**
	 * Set Up URLScheme Configuration
	 * @param configInfo - set URLScheme Value
	 */
	public void setUpConfigInfo_TEST(Map<String, Object> configInfo) {
		// Applies a local key map in place of a server reply. Reading chunkCount, sendCounter or
		// storageCapacity into an int throws NullPointerException when the key is missing.
		if (configInfo == null) {
			NxLogcat.e("URL Scheme value is Null!");
			return;
		}
		
		NxLogcat.i("Set Custom Initialize Config Info : " + configInfo);
		
		String protocol = (String) configInfo.get("logServerProtocol");
		String logServer = (String) configInfo.get("logServerDomain");
		Integer retryDelayTime = (Integer)configInfo.get("sendRetryDelayTime");
		int chunkCount = (Integer) configInfo.get("chunkCount");
		int sendCounter = (Integer) configInfo.get("sendCounter");
		int mobileStorageCapacity = (Integer) configInfo.get("storageCapacity");
		String logPeriod = (String)configInfo.get("logPeriod");

		NxLogSendWorker.setProtocol(protocol);
		// Sets the domain at high priority. The time-sync reply uses middle priority and the
		// config reply uses low.
		NxLogSendWorker.setDomain(logServer, NxLogSendWorker.PRIORITY_HIGH_LEVEL);
		
		// A sendCounter of 0 keeps the current over-counter threshold.
		if (sendCounter != 0){
			logSendWorker.setSendCounter(sendCounter);
		}
		
		logSendWorker.setRetryDelayTime(retryDelayTime);
		logSendWorker.setSendLimitCount(chunkCount);
		NxDatabase.getInstance(NxContextManager.getInstance().getContext()).setStorageLimitCount(mobileStorageCapacity);
		
		
		// Reschedules only when the period changed. The first send then happens one full new
		// period later.
		if (setPeriod(logPeriod, DISTPATCHER)) {
			cancelLogSender();
			scheduleLogSender(logSendWorker.getSenderPeriod(), logSendWorker.getSenderPeriod(), 
					logSendWorker.getSendTimeType());
		}
		
		NxLogcat.i("Completed URLScheme Value Setting!");
	}

	/**
	 * Returns true only when a synced time is present, converts to a non-zero value and is written
	 * to the database. The log server and IP address are applied before those checks, so they take
	 * effect even when this returns false.
	 */
	public boolean parseAndSetWithTimeSyncInfo(String body) {
		NxTimeSyncVo nxConfigDTO;

		/* Check data format */
		try {
			nxConfigDTO = NxUtils.gson.fromJson(body, NxTimeSyncVo.class);
		} catch (Exception e) {
			NxLogcat.e("TimeSync Info parse Error : " + e.toString());
			return false;
		}

		if (nxConfigDTO == null) {
			NxLogcat.e("TimeSync DTO is " + nxConfigDTO);
			return false;
		}

		/* Set Log Server */
		boolean nxLogFlag = nxConfigDTO.isNxlogFlag();
		String logServer = nxConfigDTO.getLogServer();
		String syncedTime = nxConfigDTO.getSyncedTime();
		String ipAdress = nxConfigDTO.getIpAddress();

		NxLogcat.i("NxLog Flag value : " + nxLogFlag);
		NxLogcat.i("Log Server value : " + logServer);
		NxLogcat.i("Synced Time value : " + syncedTime);
		NxLogcat.i("Ip Address value : " + ipAdress);

		if (!NxUtils.isNullOrEmpty(logServer)) {
			NxLogSendWorker.setDomain(logServer, NxLogSendWorker.PRIORITY_MIDDLE_LEVEL);
		}

		if(!NxUtils.isNullOrEmpty(ipAdress)) {
			NxLogInfo.getInstance().setIpAdress(ipAdress);
		}

		if (!NxUtils.isNullOrEmpty(syncedTime)) {
			// Keeps at most the first 23 characters, so a 26-character value loses its last 3 and
			// a shorter one is kept whole.
			String modifiedSyncedTime = syncedTime.substring(0, Math.min(23, syncedTime.length()));
			NxLogcat.i("Truncated Synced Time value : " + modifiedSyncedTime);

			long serverBaseTime = NxUtils.convertToUnixTime(modifiedSyncedTime);
			// A result of 0 is treated as a failed conversion. Base time and state are left
			// unchanged.
			if (serverBaseTime == 0) {
				return false;
			}
			NxLogInfo logInfo = NxLogInfo.getInstance();
			logInfo.setBaseTime(serverBaseTime);
			NxLogcat.d("Current Sync Time : " + serverBaseTime);

			try {
				// The in-memory base time is already set by this point. A database failure stops
				// the log manager, records the exception and returns false.
				NxDatabase.getInstance(NxContextManager.getInstance().getContext()).updateBaseTimeAndTimeSync(serverBaseTime, true, logInfo.getCurrentLogKey());
			} catch (NxDatabaseException e) {
				NxLogManager.getInstance().stop();
				NxExceptionManager nxExceptionManager = new NxExceptionManager();
				nxExceptionManager.writeException(e);
				return false;
			}

			// Stays 0 unless the reply's NxLog flag is on. startAll reads this state to decide
			// whether to schedule the remaining workers.
			int currentSDKState = 0;

			//When the NxLog setting is on, set STATE_COMPLETED_TIMESYNC, otherwise STATE_STOP
			if (nxLogFlag) {
				currentSDKState = NxStateManager.STATE_COMPLETED_TIMESYNC;
			}

			NxStateManager.getInstance().setCurrentState(currentSDKState);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true whenever the body parses to a non-null object, even if every section is missing
	 * or some are only partly applied.
	 */
	public boolean parseAndSetWithConfigInfo(String body) {
		NxConfigVo nxConfigDTO;

		/* Check data format */
		try {
			nxConfigDTO = NxUtils.gson.fromJson(body, NxConfigVo.class);
		} catch (Exception e) {
			NxLogcat.e("Config Info parse Error : " + e.toString());
			return false;
		}

		if (nxConfigDTO == null) {
			NxLogcat.e("Config DTO is " + nxConfigDTO);
			return false;
		}

		/* Set Config Server */
		NxConfigVo.ConfigServerVo configServerDTO = nxConfigDTO.getConfigSever();
		
		if (configServerDTO != null) {
			String ConfigProtocol = configServerDTO.getProtocol();
			String ConfigServer = null;
			
			try{
				// Only the first address is used. A null or empty list is logged and leaves the
				// server null.
				ConfigServer = configServerDTO.getAddressList()[0];
			}catch(ArrayIndexOutOfBoundsException | NullPointerException e){
				NxLogcat.e("logServer AddressList Error : " + e.toString());
			}
			
			NxLogcat.d("Config Server protocol : " + ConfigProtocol);
			NxLogcat.d("Config Server address : " + ConfigServer);
			
			// Unlike the log server below, protocol and domain are passed on even when the address
			// is null.
			configurationWorker.setProtocol(ConfigProtocol);
			configurationWorker.setDomain(ConfigServer);
		}

		/* Set LogServer */
		NxConfigVo.LogServerVo logServerDTO = nxConfigDTO.getLogServer();
		
		if (logServerDTO != null) {
			String logProtocol = logServerDTO.getProtocol();
			String logServer = null;
			
			try{
				logServer = logServerDTO.getAddressList()[0];
			}catch(ArrayIndexOutOfBoundsException | NullPointerException e){
				NxLogcat.e("logServer AddressList Error : " + e.toString());
			}
			
			NxLogcat.d("Log Server protocol : " + logProtocol);
			NxLogcat.d("Log Server address : " + logServer);
			
			// Log server settings change only when an address was found, so an empty list keeps
			// the previous server.
			if (!NxUtils.isNullOrEmpty(logServer)) {
				NxLogSendWorker.setProtocol(logProtocol);
				NxLogSendWorker.setDomain(logServer, NxLogSendWorker.PRIORITY_LOW_LEVEL);
			}
		}

		/* Set Environment */
		NxConfigVo.EnvironmentVo environmentDTO = nxConfigDTO.getEnvironment();
		
		if (environmentDTO != null) {
			int storageCapacity = environmentDTO.getStorageCapacity();
			int logChunkCount = environmentDTO.getChunkCount();
			String logPeriod = environmentDTO.getLogPeriod();
			String configReloadPeriod = environmentDTO.getReloadPeriod();
			String snapshotPeriod = environmentDTO.getSnapshotPeriod();
			
			NxLogcat.d("Environment, mobile storage capacity : " + storageCapacity);
			NxLogcat.d("Environment, mobile chunk count : " + logChunkCount);
			NxLogcat.d("Environment, mobile log send preiod : " + logPeriod);
			NxLogcat.d("Environment, reload Period : " + configReloadPeriod);
			NxLogcat.d("Environment, snapshot : " + snapshotPeriod);
			
			// Storage limit and chunk count are applied as received, with no range check in this
			// method.
			NxDatabase.getInstance(NxContextManager.getInstance().getContext()).setStorageLimitCount(storageCapacity);
			
			if(setPeriod(configReloadPeriod, CONFIGURATION)){
				cancelConfiguration();
				// On a reload change, the first run waits one full period, unlike startAll, which
				// starts configuration at delay 0.
				scheduleConfiguration(configurationWorker.getConfigPeriod(), configurationWorker.getConfigPeriod(), configurationWorker.getConfigTimeType());
			}
				
			logSendWorker.setSendLimitCount(logChunkCount);
			
			if(setPeriod(logPeriod, DISTPATCHER)){
				cancelLogSender();
				scheduleLogSender(logSendWorker.getSenderPeriod(), logSendWorker.getSenderPeriod(), logSendWorker.getSendTimeType());
			}

			// The snapshot period is applied only while snapshots are on. When they are off, the
			// new value is not stored.
			if (NxSystemInfo.getInstance().isSystemsnapshotOn()) {
				if(setPeriod(snapshotPeriod, SNAPSHOT)){
					cancelSnapshot();
					scheduleSnapshot(snapshotWorker.getSnapshotPeriod(), snapshotWorker.getSnapshotPeriod(), snapshotWorker.getSnapshotTimeType());
				}
			}
		}
		return true;
	}
}
