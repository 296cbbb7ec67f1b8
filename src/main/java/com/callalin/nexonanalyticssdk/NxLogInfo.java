/*
 * Process-wide singleton holding the state every log header draws on: key names for log maps,
 * device and app identifiers, a sequence counter, the current log key and the uptime baseline.
 * initialize must run before getSequenceNo and before any header is built. getCurrentTime adds the
 * uptime elapsed since initUpTime to the base time NxDatabase keeps for the current log key. The
 * static sets remember, for the life of the process, which once-only types and funnel names have
 * already been seen.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

enum NxLogInfo
{
	/**
	 * A single enum constant gives one instance, created by the JVM when the class is first used.
	 */
	INSTANCE;
	
	public static final String KEY_SEQUENCE_NO			= "sequenceno";
	public static final String KEY_SESSION_ID 			= "sessionid";
	public static final String KEY_CREATE_DATE 			= "createdate";
	public static final String KEY_TIME_SYNC 			= "timesync";
	public static final String KEY_CLIENT_IP_ADDRESS 	= "ipaddress";
	public static final String KEY_UUID2 				= "uuid2";
	public static final String KEY_ADID 				= "adid";
    public static final String KEY_VERSION 				= "version";
    public static final String KEY_SERVICE_ID 			= "serviceid";
    public static final String KEY_REGION_DOMAIN 		= "region_domain";
    public static final String KEY_LOG_TYPE 			= "type";
    public static final String KEY_UMK 					= "umk";
    public static final String KEY_MID 					= "mid";
	public static final String KEY_ACCOUNTNO			= "accountno";
	public static final String KEY_NPSN					= "npsn";
    public static final String KEY_CURRENT_STEP 		= "currentstep";
    public static final String KEY_FUNNEL_STAGE_NAME 	= "funnelstagename";
    public static final String KEY_FUNNEL_INFO 			= "funnelinfo";
	public static final String KEY_GAMECLIENT_INFO		= "gameclientInfo";
    public static final String KEY_COMMENT 				= "comment";
    public static final String KEY_ERROR_CODE 			= "errorCode";
    public static final String KEY_PREV_STAGE_CODE 		= "prevStage";
    public static final String KEY_STAGE_CODE 			= "stage";
    // InitializeMode Key
    public static final String KEY_EXTERNAL_PERIOD		= "external_period";
    public static final String KEY_EXTERNAL_TIMEUNIT	= "external_timeunit";
    
	// etc
	public static final String KEY_CREATE_UP_TIME 		= "createUpTime";	
    
    // NxLog Send Types
    public static final String KEY_MOBILE_FUNNEL 		= "Mobile_Funnel";
    public static final String KEY_NULL_TYPE 			= "null_type";
    public static final String KEY_INITIALIZE_TYPE 		= "initialize";
    public static final String KEY_STABILITY_TYPE 		= "stability";
    
    public static final String ONLYONCE_PRE_TAG 		= "OncePerKeyLog_";
    
	// Default Value
	public static final String VALUE_DEFAULT_CREATE_DATE 	= "YYYY-MM-DDTHH:MM:SS.SSSZ";
	public static final String VALUE_DEFAULT_TYPE 			= "log";
	public static final String VALUE_DEFAULT_TIME_SYNC		= "XXXXX";
	public static final String VALUE_NXLOG_VERSION			= "1.0.0";
	public static final String VALUE_NEXON_ANALYTICS_SDK_VERSION	= "2.1.5.0";
	/**
	 * NxLogCreator writes this value into every header under "currentstep".
	 */
	public static final int VALUE_EXECUTION_STAGE			= 4;
	/**
	 * NxLogManager puts this in the stage or error field that does not apply, either prevStage for
	 * error logs or errorCode for stage logs.
	 */
	public static final int VALUE_STAGE_INVALID_CODE		= -9999;
	
	
	private Map<String, Object> gameClientInfo;
	private Map<String, Object> userInfo;
	private String mid, uuid2, adid, clientIPAddress;
	/**
	 * Stays null until the first initialize, so getSequenceNo cannot be used before then.
	 */
	private AtomicLong sequenceNo = null;
	private NxSharedPreference sharedPreference;
	
	/**
	 * SystemClock.uptimeMillis value recorded at initialisation by NxLogManager; log times and
	 * getCurrentTime are measured from it.
	 */
	private long initUpTime;
	/**
	 * Set by NxLogManager from the database's latest log key. It selects the base time in
	 * getCurrentTime and forms the session id in headers.
	 */
	private long currentLogKey;
	/**
	 * Starts at -3. Each stage log stores its stage here, so the next stage log and any error log
	 * report it.
	 */
	private int prevStage = -3;
	
	/**
	 * Neither set is cleared in the shown code, so an entry stays for the life of the process.
	 */
	private static Set<String> onceTypeContainer = new HashSet<String>();
	private static Set<String> funnelNameContainer = new HashSet<String>();
	
	/**
	 * Singleton
	 */
	public static NxLogInfo getInstance()
	{
		return INSTANCE;
	}
	
	private NxLogInfo() {}
	
	/** 
	 * Reset-> SequenceNo, uuid2, IP, ADID, gameclient map, user info
	 * */
	public void initialize(Context context, Map<String, Object> gameClientDatas) {		
		String serverMid = (String) gameClientDatas.get(KEY_MID);
		String actualMid = midForDevice(context, serverMid);
		// Writing the mid back into the caller's map means headers merging gameClientInfo carry
		// the device mid instead of the server's.
		gameClientDatas.put(KEY_MID, actualMid);
		
		this.mid = actualMid;
		this.gameClientInfo = gameClientDatas;
		this.uuid2 = NxUtils.loadMachineId(context);
		this.clientIPAddress = NxUtils.loadLocalIpV4Address();
		// Re-initialising drops any user info set earlier.
		this.userInfo = null;
		
		try {
			// This is a blocking call; NxLogManager.initialize reaches it on the
			// NxMsgHandlerThread looper thread. If it fails, adid keeps its previous value, which
			// is null on the first run.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			this.adid = adInfo.getId();
		} catch (GooglePlayServicesNotAvailableException nae) {
			NxLogcat.e("loadAppInfo GooglePlayServicesNotAvailableException : " + nae.getMessage());
		} catch (GooglePlayServicesRepairableException re) {
			NxLogcat.e("loadAppInfo GooglePlayServicesRepairableException : " + re.getMessage());
		} catch (IOException e) {
			NxLogcat.e("loadAppInfo IOException : " + e.getMessage());
		}
		
		//set Sequenceno to 0
		if(sequenceNo == null)
			sequenceNo = new AtomicLong(0);
		// Resetting to 0 makes the first getSequenceNo after initialisation return 1.
		sequenceNo.set(0);	
	}

	/**
	 * if there is no mid in shared preference, stores the given one (or a new UUID) there
	 * and returns it; otherwise returns the stored mid
	 * */
	public String midForDevice(Context context, String serverValue) {
		String retMid = serverValue;
		String preferenceMid;
		
		sharedPreference = new NxSharedPreference();
		preferenceMid = sharedPreference.getUuidInNxPreference(context);
		
		// "isNotExist" means the preference holds no stored mid yet.
		if(preferenceMid.equals("isNotExist"))
		{
			// A server mid is stored as given, and a random UUID is generated only when the server
			// sent none.
			if(serverValue != null)
				NxLogcat.d("UUID is not exist In preference!");
			else {
				String randomUuid = NxUtils.generateUUID();
				retMid = randomUuid;
			}
			sharedPreference.setDataInNxPreference(context, KEY_MID, retMid); // mid applied to shared preference
		}
		else
		{
			// A stored mid beats serverValue, so the device keeps its first mid across
			// initialisations.
			retMid = preferenceMid;
		}
		
		return retMid;
	}
	
	public long getCurrentLogKey(){
		return this.currentLogKey;
	}
    
	public void setCurrentLogKey(long logKey) {
		this.currentLogKey = logKey;
	}
	
	public long getCurrentTime(){
		NxDatabase database = NxDatabase.getInstance();
		// The base time is the wall-clock value NxLogManager.initialize inserted through
		// insertBaseTime.
		long baseTime = database.getBaseTime(currentLogKey);
		long currentUpTime = SystemClock.uptimeMillis() - this.initUpTime; 
		
		// For example, base time 1000000 with initUpTime 5000 and current uptime 8000 gives
		// 1003000.
		return baseTime + currentUpTime;
	}
	
	public long getInitUpTime(){
		return this.initUpTime;
	}
	
	public void setInitUpTime(long upTime) {
		this.initUpTime = upTime;
	}
	
	public void setIpAdress(String ipAddress) {
		this.clientIPAddress = ipAddress;
	}
	
	public String getClientIPAddress() {
		return this.clientIPAddress;
	}
	
	public String getMid() {
		return this.mid;
	}
	
	public void setUserInfo(Map<String, Object> userInfo) {
		this.userInfo = userInfo;
	}
	
	public Map<String, Object> getUserInfo() {
		return this.userInfo;
	}
	
	public Map<String, Object> getGameClientInfo() {
		return this.gameClientInfo;
	}
	
	public String getUuid2() {
		return this.uuid2;
	}
	
	public String getAdid() {
		return this.adid;
	}
	
	public long getSequenceNo() {
		// The counter is incremented before it is returned, so calls after initialize yield 1, 2,
		// 3 and so on.
		return sequenceNo.incrementAndGet();
	}
	
	public int getPrevStage() {
		return this.prevStage;
	}
	
	public void setPrevStage(int prevStage) {
		this.prevStage = prevStage;
	}
	
	public static boolean checkAndSetOnlyOnceType(String type){
		// Set.add returns true only the first time a given string is added, and false on every
		// repeat.
		return onceTypeContainer.add(type);
	}
	
	public static boolean checkAndSetFunnelName(String funnelName){
		return funnelNameContainer.add(funnelName);
	}
}
