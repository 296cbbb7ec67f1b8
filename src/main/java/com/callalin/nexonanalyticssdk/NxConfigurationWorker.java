/*
 * Fetches the SDK configuration when run. It builds the URL from the protocol, the domain and the
 * service id found in NxLogInfo's game client info, fetches synchronously, and passes any
 * non-empty response to the callback. setDomain and setProtocol change the URL only if they are
 * called before run. Exceptions inside the try are logged, not rethrown.
 */
package com.callalin.nexonanalyticssdk;

class NxConfigurationWorker implements Runnable
{
	private String configURLFormat = "%s://%s/v2/configurations/na_sdk_config?key-path=%s";

	private String protocol = "https";
	private String domain = "config.analytics.example";
	private NxConfigurationSetupCallback configurationSetupCallback;
	
	public NxConfigurationWorker(NxConfigurationSetupCallback configurationSetupCallback)
	{
		this.configurationSetupCallback = configurationSetupCallback;
	}
	
	@Override
	public void run()
	{
		String response = null;
		NxLogInfo logInfo = NxLogInfo.getInstance();
		NxNetwork network = NxNetwork.getInstance();

		// NxLogInfo.initialize must have stored the game client info before this runs, because
		// this line is outside the try.
		String serviceid = (String) logInfo.getGameClientInfo().get(NxLogInfo.KEY_SERVICE_ID);
		
		try
		{
			String newURL = String.format(this.configURLFormat, this.protocol, this.domain, serviceid);
			
			// Get configuration info from the server in a synchronous way
			response = network.getInfo(newURL);
			
			// when succeeded returns contents
			if(response != null && !response.isEmpty())
			{
				// Sets Configuration information to memory
				configurationSetupCallback.setupConfigurationInfo(response);
			}
		} catch (Exception e)
		{
			NxLogcat.e("Error : " + e.getMessage());
		}
		
	}
	
	public void setDomain(String domain)
	{
		// Only the scheme prefix is stripped here, and protocol is left unchanged.
		// NxLogSendWorker.setDomain, by contrast, also switches the protocol.
		if(domain.contains("http://")) {
			domain = domain.replace("http://", "");
		}
		else if(domain.contains("https://")){
			domain = domain.replace("https://", "");
		}
		
		this.domain = domain;
	}
	
	public void setProtocol(String protocol)
	{
		// Any value other than "http" or "https" is silently ignored.
		if(protocol.equals("http") || protocol.equals("https")) {
			this.protocol = protocol;
		}		
	}
}
