package com.callalin.nexonanalyticssdk;

import java.util.List;

/**
 * Thread implements sending log
 * You can change retryDelayTime in milliseconds<br>
 * 
 */

class NxLogSendWorker implements Runnable
{
	/**
	 * Static, so setDomain and setProtocol affect every later send and the summary log fields.
	 */
	public static int retryDelayTime = 500;
	public static String logProtocol = "https";
	public static String logSendHostUri = "jp.log.analytics.example";
	
	private int sendLimitCount = 100; // items per send
	
	private long curLogKey = 0;
	
	private String logSendURLFormat = "%s://%s/client.all";

	@Override
	public void run() {
		NxLogInfo logInfo = NxLogInfo.getInstance();
		NxDatabase database = NxDatabase.getInstance();
		NxNetwork network = NxNetwork.getInstance();
		NxTESTInfos testinfos = NxTESTInfos.getInstance();
		
		this.curLogKey = logInfo.getCurrentLogKey();
		
		long targetLogKey = 0;
		
		// Each pass sends at most sendLimitCount logs of targetLogKey; 0 means the oldest key is
		// looked up again.
		while(true){ // loop until no values are exist of the oldest log key.
			if(targetLogKey == 0)
				targetLogKey = database.getOldestLogKey();
			
			int logcounts = database.getLogCount();
			
			int storagelimit = database.getStorageLimitCount();
			
			if(logcounts == 0) break;
			
			// At or over the limit, logcounts - storagelimit logs are deleted and counted as
			// summary type 4. For example, 1,200 stored with a limit of 1,000 drops 200; exactly
			// at the limit, none are dropped.
			if(logcounts >= storagelimit) {
				List<String> tempArryas = database.selectLogToDelete((logcounts - storagelimit));
				database.insertBulkSummaryInfo(tempArryas, 4);
				long idflag = database.deleteLog(tempArryas);
				NxLogcat.d("NxLogCreator is Deleted! NxLogCreator is only remained until " + storagelimit);
				testinfos.addDeletedLogCount(idflag);
			}
			else {
				// Below the limit, storagelimit is reused only as the remaining count for test
				// info.
				storagelimit = logcounts; 
			}
			
			testinfos.setRemainLogConunt(storagelimit);
			
			int count = database.loadNxLogInfo(targetLogKey, this.sendLimitCount);
			testinfos.setSendTryLogCount(count);
			
			if(count == 0){ // If there is no logs. but it does not exist in same seqno.
				// An older key with no logs left is deleted and the next oldest is taken; the
				// current key is never deleted here.
				if(targetLogKey != curLogKey){ // start logs of next seqno
					database.deleteLogKey(targetLogKey); 
					targetLogKey = 0;
					continue;
				}
				else { // End all log sending logic
					break;
				}
			}
			else{
				String bodyval = database.getBulkLog();

				String url = String.format(logSendURLFormat, logProtocol, logSendHostUri);
				NxLogcat.i("sending Address : " + url);
				
				// Network Success
				if(network.postNxLog(bodyval, url) == true){
					
					List<String> bulkNxLogTypes = database.getBulkNxLogType(); 
					
					database.insertBulkSummaryInfo(bulkNxLogTypes, 3);
					
					NxLogcat.d("Log send Ok! So Transmitted Logs Delete!");
					
					List<String> logids = database.getLogIds();
					
					long idflag = database.deleteLog(logids);
					int afterDeleteRemainLogCount = database.getLogCount();
					
					testinfos.addSendCompletedLogCount(idflag);
					testinfos.setRemainLogConunt(afterDeleteRemainLogCount);
					
					// it checks FIRST send completed, outputs flag value to test.
					if(testinfos.isFirstSendCompletedFlag() == false)
						testinfos.setFirstSendCompletedFlag(true);
				}
				else {
					if(testinfos.isFirstSendCompletedFlag() == false)
						testinfos.setFirstSendCompletedFlag(true);
					
					try
					{
						// After a failed post this run waits and stops, and the logs stay stored
						// for the next run. An interrupt is logged and the run still ends.
						Thread.sleep(retryDelayTime);
					} catch (InterruptedException e)
					{
						NxLogcat.e("Interrupt Exception : " + e.getMessage());
					}
					break;
				}
			} 
		}
	}
	
	/**
	 * Set period time to retry in milliseconds (ms)
	 */
	public void setRetryDelayTime(Integer value)
	{
		if(value != null){
			retryDelayTime = value;
		}
	}
	
	/**
	 * Limit of logs sent at once.<br>
	 * A value of 0 is ignored.
	 * @param limit
	 */
	public void setSendLimitCount(int limit)
	{
		// Negative values are accepted.
		if(limit != 0) 
			this.sendLimitCount =  limit;
	}
	
	public static void setDomain(String domainUri)
	{
		// Null or empty keeps the current host. The prefix, found anywhere in the string, sets the
		// protocol; without one the protocol is unchanged.
		if(domainUri != null && !domainUri.isEmpty()){
		
			if(domainUri.contains("http://")){
				domainUri = domainUri.replace("http://", "");
				setProtocol("http");
			}
			else if(domainUri.contains("https://")){
				domainUri = domainUri.replace("https://", "");
				setProtocol("https");
			}
			// domain check success than apply to global value
			logSendHostUri = domainUri;
		}
	}
	
	public static void setProtocol(String proto)
	{
		if(proto != null && !proto.isEmpty() && (proto.equals("http") || proto.equals("https"))) {
			logProtocol = proto;	
		}		
	}
}
