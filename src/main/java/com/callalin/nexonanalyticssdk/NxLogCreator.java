/*
 * Builds one log entry as a map. createHeaderLog starts a fresh map with header fields and merged
 * client and user info, addBodyLog adds the type and the body, and toString serialises the map
 * through NxUtils. createHeaderLog must come first, since log stays null until it runs.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

/**
 * It creates NxLog. This class does not provide a thread-safe.
 */
class NxLogCreator
{
    private NxLogInfo logInfo;
    /**
     * This map is replaced on every createHeaderLog call, so an earlier map returned by getLog is
     * no longer the one being filled.
     */
    private Map<String, Object> log;
    
    public NxLogCreator(NxLogInfo logInfo){
        this.logInfo = logInfo;
    }

    public boolean addBodyLog(String type, Map<String, Object> logBody)
    {
        boolean isSuccess = false;
        
        // Rejected input returns false and leaves log unchanged.
        if(type != null && !type.isEmpty() && logBody != null){
            log.put(NxLogInfo.KEY_LOG_TYPE, type);
            // The body is stored under its own type name. For type "stability" this gives
            // "type"="stability" and "stability"=body.
            log.put(type, logBody);
            isSuccess = true;
        }
        return isSuccess;
    }
    
    /**
     * It creates NxLog inner informations.
     * This method already filled in keys at map.
     * @return Map(String, Object) It has keys and some values. 
     */
    public Map<String, Object> createHeaderLog(){
        log = new HashMap<String, Object>();
        
        // getSequenceNo increments the shared counter, so each header uses up one number.
        log.put(NxLogInfo.KEY_SEQUENCE_NO, logInfo.getSequenceNo());
        // For example, current log key 5 gives session id "N10005".
        log.put(NxLogInfo.KEY_SESSION_ID, String.format("N%d", (logInfo.getCurrentLogKey() + 10000)));
        log.put(NxLogInfo.KEY_CREATE_DATE, NxLogInfo.VALUE_DEFAULT_CREATE_DATE);
        log.put(NxLogInfo.KEY_TIME_SYNC, NxLogInfo.VALUE_DEFAULT_TIME_SYNC);
        log.put(NxLogInfo.KEY_CLIENT_IP_ADDRESS, logInfo.getClientIPAddress());
        log.put(NxLogInfo.KEY_CURRENT_STEP, NxLogInfo.VALUE_EXECUTION_STAGE);
        log.put(NxLogInfo.KEY_UUID2, logInfo.getUuid2());
        log.put(NxLogInfo.KEY_ADID, logInfo.getAdid());
        log.put(NxLogInfo.KEY_VERSION, NxLogInfo.VALUE_NXLOG_VERSION);
        // Game client entries and then user info are merged last, so they overwrite header keys
        // with the same name.
        log.putAll(logInfo.getGameClientInfo());
        if(logInfo.getUserInfo() != null)
        	log.putAll(logInfo.getUserInfo());
        
        return log;
    }
    
	public Map<String, Object> getLog()
	{
		return log;
	}

	@Override
	public String toString()
	{
		String log = NxUtils.convertMapToString(this.log);
		return log;
	}
}
