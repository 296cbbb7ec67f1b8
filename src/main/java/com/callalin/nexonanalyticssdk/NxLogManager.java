package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * It manages Queue, scheduler for sending logs
 * 
 */
class NxLogManager
{
	/**
	 * All fields are set by initialize; every other method assumes it has already run.
	 */
	private NxScheduler scheduler;
	private NxDatabase database;
	private NxLogInfo logInfo;
	private NxLogCreator logCreator;
	
	public NxLogManager() { }
	
	/**
	 * @param logGroup String value is logGroup name. It must be not null
	 * @param bodyContainer Map(key, object) contains body datas and etc.
	 * If you need to limit enqueue, you must control it out of this manager. 
	 * It must be not null.
	 */
	private void enqueueCoreLog(long createUpTime, String logGroup, Map<String, Object> bodyContainer, boolean isNormalData)
	{		
		// addBodyLog writes into the map created here, so this must come first.
		logCreator.createHeaderLog();
		logCreator.addBodyLog(logGroup, bodyContainer);

		// Milliseconds since initUpTime; a createUpTime from before initialization gives a
		// negative value.
		long logTime = createUpTime - logInfo.getInitUpTime();
		
		// let the scheduler run the log sender right away when the log counter is over
		scheduler.executeLogSenderInOverCounter();
		
		// save the log in the database
		database.insertLog(logCreator.toString(), logInfo.getCurrentLogKey(), logTime, logGroup, isNormalData);
	}

	/**
	 * if it call when complete handling Initialize, start sending at scheduler.<br> 
	 * 
	 * @param initializeDatas
	 */
	void initialize(Map<String, Object> initializeDatas) {
		// extract initialization Data from Map
		NxLogcat.i("initialize Mode is handling ");
		// The map is consumed: the context, game client info, create time and callback are
		// removed, so only the remaining entries plus moduleVersion form the initialize log body.
		Context context = (Context) initializeDatas.remove("context");
		Map<String, Object> gameClientInfo = (Map<String, Object>) initializeDatas.remove(NxLogInfo.KEY_GAMECLIENT_INFO);
		
		// set region Domain
		String regionDomain = (String) gameClientInfo.remove(NxLogInfo.KEY_REGION_DOMAIN);
		// Removed from the game client info, so it is not repeated in every header. A null or
		// empty value keeps the default host.
		NxLogSendWorker.setDomain(regionDomain);
	
		// extract createUpTime value from map & remove it
		long createUpTime = (Long) initializeDatas.remove(NxLogInfo.KEY_CREATE_UP_TIME);
		NxStateCallback stateCallback = (NxStateCallback) initializeDatas.remove("NxStateCallback");
		
		logInfo = NxLogInfo.getInstance();
		NxDatabase.create(context);
		database = NxDatabase.getInstance();
		database.loadFunnelNames();
		
		scheduler = new NxScheduler(context);
		NxNetwork network = NxNetwork.getInstance();
		logCreator = new NxLogCreator(logInfo);
		
		// initialization network and logInfo
		network.initialize();
		// Resets the sequence to 0 and clears user info.
		logInfo.initialize(context, gameClientInfo);
		
		// Initialize scheduler StateCallback
		scheduler.setStateCallback(stateCallback);
		
		// notify basetime is system time in this time.
		database.insertBaseTime(System.currentTimeMillis());
		
		// extract and initialize log key(seqno) from DB 
		long sequenceNo = database.getLatestLogKey();
	
		// Set before enqueueCoreLog, which reads both for the log time and the stored log key.
		logInfo.setInitUpTime(createUpTime);
		logInfo.setCurrentLogKey(sequenceNo);
	
		
		//move enqueueInitLog Map
		initializeDatas.put("moduleVersion", NxLogInfo.VALUE_NEXON_ANALYTICS_SDK_VERSION);
		
		// enqueue initialize informs to start log sending.
		enqueueCoreLog(SystemClock.uptimeMillis(), NxLogInfo.KEY_INITIALIZE_TYPE, initializeDatas, false);
		
		// cancel all scheduled task before begin.
		scheduler.cancelAll();
		scheduler.startAll();
	}

	/**
	 * Initialize for Test: removes the log database, initializes and applies the test config info.
	 * @param initializeDatas : Map values
	 */
	void initialize_TEST(Map<String, Object> initializeDatas) {
		// get, not remove, so the context stays in the map for initialize to take out.
		Context context = (Context) initializeDatas.get("context");
		Map<String, Object> configInfos = (Map<String, Object>) initializeDatas.remove("configInfo");
		
		// remove Database(Log) 
		context.deleteDatabase("nxlog");
		
		// The database is deleted before initialize so creation starts from it missing.
		initialize(initializeDatas);
		
		// Must come after initialize, which creates the scheduler.
		scheduler.setUpConfigInfo_TEST(configInfos);
	}
	
	/**
	 * re-schedule Logsender task CycleTime 
	 */
	void restartLogSender(Map<String, Object> externalPeriod) {
		scheduler.cancelLogSender();
		
		// A missing key throws NullPointerException on unboxing.
		long period = (Long) externalPeriod.get(NxLogInfo.KEY_EXTERNAL_PERIOD);
		TimeUnit timeUnit = (TimeUnit) externalPeriod.get(NxLogInfo.KEY_EXTERNAL_TIMEUNIT);
		
		// Initial delay equals the period, so with 30 seconds the first send comes 30 seconds
		// after rescheduling.
		scheduler.scheduleLogSender(period, period, timeUnit);
	}
	
	/**
	 * Set user information on handler thread.
	 * 
	 * @param map
	 *            input values for user information
	 */
	void setUserInfo(Map<String, Object> map)
	{
		logInfo.setUserInfo(map);
	}
	
	/**
	 * Add Information(extra info) to existing user information.
	 */
	void setUserExtraInfo(Map<String, Object> map)
	{
		// The first extra-info map becomes the user info itself, so later extras are written into
		// that caller's map.
		if (logInfo.getUserInfo() == null)
			logInfo.setUserInfo(map);
		else
			logInfo.getUserInfo().putAll(map);
	}
	
	/**
	 * Enqueue stage log. (stage value, comment)
	 * @param map : Map contains stage log values
	 */
	void enqueueStageLog(Map<String, Object> map){
		String logGroup = NxLogInfo.KEY_STABILITY_TYPE;
		
		// Every call is counted in the summary. A summary_type of 1 only counts and stores no log.
		int summaryType = (Integer) map.remove("summary_type");
		
		database.insertSummaryInfo(logGroup, summaryType);
		
		if(summaryType != 1) {
			long createUpTime = (Long) map.remove(NxLogInfo.KEY_CREATE_UP_TIME);
			int stage = (Integer) map.remove(NxLogInfo.KEY_STAGE_CODE);
			String emsg = (String) map.remove(NxLogInfo.KEY_COMMENT);
			// The stage is written back along with the previous stage, and the error code is
			// always VALUE_STAGE_INVALID_CODE.
			map.put(NxLogInfo.KEY_STAGE_CODE, stage);
			map.put(NxLogInfo.KEY_PREV_STAGE_CODE, logInfo.getPrevStage());
			map.put(NxLogInfo.KEY_ERROR_CODE, NxLogInfo.VALUE_STAGE_INVALID_CODE);
			
			if(emsg != null)	
				map.put(NxLogInfo.KEY_COMMENT, emsg);
			
			// Set after the previous stage is read, so the next stage log sees this one as
			// previous.
			logInfo.setPrevStage(stage);
			// Save in Database
			enqueueCoreLog(createUpTime, logGroup, map, true);
		}
	}
	
	/**
	 * Enqueue error log. (error msg, code)
	 */
	void enqueueErrorLog(Map<String, Object> map){
		String logGroup = NxLogInfo.KEY_STABILITY_TYPE;
		
		int summaryType = (Integer) map.remove("summary_type");
		
		database.insertSummaryInfo(logGroup, summaryType);
		
		if(summaryType != 1) {
			long createUpTime = (Long) map.remove(NxLogInfo.KEY_CREATE_UP_TIME);
			int errorCode = (Integer) map.remove(NxLogInfo.KEY_ERROR_CODE);
			String emsg = (String) map.remove(NxLogInfo.KEY_COMMENT);
			// Error logs report the last stage as their stage and do not change prevStage.
			map.put(NxLogInfo.KEY_STAGE_CODE, logInfo.getPrevStage());
			map.put(NxLogInfo.KEY_PREV_STAGE_CODE, NxLogInfo.VALUE_STAGE_INVALID_CODE);	
			map.put(NxLogInfo.KEY_ERROR_CODE, errorCode);
			
			if(emsg != null)	
				map.put(NxLogInfo.KEY_COMMENT, emsg);
			
			enqueueCoreLog(createUpTime, logGroup, map, true);
		}
	}
	
	void enqueueLog(Map<String, Object> bodyContainer){
		// type must be present, because equals is called on it below.
		String logGroup = (String) bodyContainer.remove(NxLogInfo.KEY_LOG_TYPE);
		int summaryType = (Integer) bodyContainer.remove("summary_type");
	
		database.insertSummaryInfo(logGroup, summaryType);
		
		if(summaryType != 1) {
			Map<String, Object> logBody;
			
			long createUpTime = (Long) bodyContainer.remove(NxLogInfo.KEY_CREATE_UP_TIME);
			
			if(logGroup.equals(NxLogInfo.KEY_MOBILE_FUNNEL)) {
				// create Mobile Funnel Body & add name to local memory
				NxSystemInfo sysinfo = NxSystemInfo.getInstance();
				// Funnel bodies get app and device info added, and the stage name is recorded in
				// the database.
				Map<String, Object> hardwareInfo = sysinfo.fillAppInfo(bodyContainer);
				logBody = sysinfo.fillDeviceInfo(hardwareInfo);
				
				String funnelStageName = (String) logBody.get(NxLogInfo.KEY_FUNNEL_STAGE_NAME);
				database.insertFunnelName(funnelStageName);
			}else {
				logBody = bodyContainer;
			}
			
			// create nxlog(header, type, body) + insert to Database
			enqueueCoreLog(createUpTime, logGroup, logBody, true);
		}
	}
}
