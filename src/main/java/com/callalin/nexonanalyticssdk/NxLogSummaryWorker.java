/*
 * Turns pending summary counters into an "NXLog_SdkSummary" log. run pops summary info from the
 * database, stamps it with the time window since the stored begin time and with the current log
 * server, and writes it at the current log key with isNormalData false. initalizeSummaryBeginTime
 * seeds the window start once. Each summary then moves the start to now, so consecutive windows
 * meet without overlapping.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import java.util.Map;

class NxLogSummaryWorker implements Runnable
{	
	public static boolean initalizeSummaryBeginTime() {
		NxLogInfo logInfo = NxLogInfo.getInstance();
		NxDatabase database = NxDatabase.getInstance();
		boolean retvalue = false;

		// A stored value of 0 means no begin time yet. Only in that case is it seeded and true
		// returned.
		if(database.getSummaryBeginTime() == 0)
		{
			long currentTime = logInfo.getCurrentTime();
			database.insertSummaryBeginTime(currentTime);
			retvalue = true;
		}

		return retvalue;
	}
	
	public Map<String, Object> createSummaryLogBody() 
	{
		NxLogInfo logInfo = NxLogInfo.getInstance();
		NxDatabase database = NxDatabase.getInstance();
		
		Map<String, Object> summaryLogBody = null;
		
		// Null means nothing to report; run then writes no log and the begin time stays where it
		// was.
		summaryLogBody = database.popSummaryInfo();
		if(summaryLogBody != null)
		{
			long summaryBeginTime = database.getSummaryBeginTime();
			long currentTime = logInfo.getCurrentTime();
			
			String summaryBeginTimeStr = NxUtils.convertToStringTime(summaryBeginTime);
			String currentTimeStr = NxUtils.convertToStringTime(currentTime);
			
			// The begin time moves to the end of this window, so the next summary starts where
			// this one ends.
			database.updateSummaryBeginTime(currentTime);
			
			summaryLogBody.put("end_datetime", currentTimeStr);
			summaryLogBody.put("begin_datetime", summaryBeginTimeStr);
			// These are NxLogSendWorker's static fields, so they reflect the latest setDomain or
			// setProtocol call.
			summaryLogBody.put("log_server_address",  NxLogSendWorker.logSendHostUri);
			summaryLogBody.put("log_server_protocol", NxLogSendWorker.logProtocol);
		}
		return summaryLogBody;
	}

	@Override
	public void run() {
		NxLogInfo logInfo = NxLogInfo.getInstance();
		NxDatabase database = NxDatabase.getInstance();

		Map<String, Object> summaryBody = createSummaryLogBody();
		
		if(summaryBody != null)
		{
			NxLogCreator logCreator = new NxLogCreator(logInfo);
			logCreator.createHeaderLog();
			logCreator.addBodyLog("NXLog_SdkSummary", summaryBody);
			// Measured from the initialisation uptime, as NxLogManager does for its own logs.
			long logTime = SystemClock.uptimeMillis() - logInfo.getInitUpTime();
			database.insertLog(logCreator.toString(), logInfo.getCurrentLogKey(), logTime, "NXLog_SdkSummary", false);
		}
	}
}
