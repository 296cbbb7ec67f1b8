package com.callalin.nexonanalyticssdk.feature.config;

import com.callalin.nexonanalyticssdk.callback.NxConfigurationSetupCallback;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.network.NxResponse;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

/**
 * Asks the configuration server for the SDK configuration of the service and hands it to the scheduler.
 * It starts at the region's analytics host (the game client info's region domain), then follows the configuration
 * server that the configuration names.
 */
public class NxConfigurationWorker implements Runnable {
    static final String API_KEY_NAME = "X-API-KEY";
    static final String API_KEY_VALUE = "YOUR_API_KEY";
    private static final String CONFIG_URL_FORMAT = "%s://%s/v2/configurations/na_sdk_config?key-path=%s";

    private static String regionProtocol = "https";
    private static String regionDomain = "config.analytics.example";

    private final NxConfigurationSetupCallback configurationSetupCallback;
    private String protocol = regionProtocol;
    private String domain = regionDomain;
    private int configPeriod = 10;
    private TimeUnit configTimeType = TimeUnit.MINUTES;

    public NxConfigurationWorker(NxConfigurationSetupCallback configurationSetupCallback) {
        this.configurationSetupCallback = configurationSetupCallback;
    }

    /**
     * The region's analytics host ("host", or "http://host"), where the configuration and the time sync are asked.
     */
    public static void setRegionDomain(String domain) {
        if (NxUtils.isNullOrEmpty(domain)) {
            return;
        }
        if (domain.contains("://")) {
            String[] splits = domain.split("://");
            if (!splits[0].equals("http") && !splits[0].equals("https")) {
                return;
            }
            regionProtocol = splits[0];
            domain = splits[1];
        }
        regionDomain = domain;
    }

    static String getUrl(String format, String protocol, String domain) {
        return String.format(format, protocol, domain, NxLogInfo.getInstance().getServiceId());
    }

    static String getRegionUrl(String format) {
        return getUrl(format, regionProtocol, regionDomain);
    }

    @Override
    public void run() {
        NxResponse response = NxNetwork.getInstance().getInfo(getUrl(CONFIG_URL_FORMAT, protocol, domain), API_KEY_NAME, API_KEY_VALUE);
        if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK || NxUtils.isNullOrEmpty(response.getBody())) {
            NxLogcat.e("Failed to get the configuration, response : " + (response == null ? null : response.getStatusCode() + " " + response.getBody()));
            return;
        }
        configurationSetupCallback.setupConfigurationInfo(response.getBody());
    }

    public int getConfigPeriod() {
        return configPeriod;
    }

    public void setConfigPeriod(int configPeriod) {
        this.configPeriod = configPeriod;
    }

    public TimeUnit getConfigTimeType() {
        return configTimeType;
    }

    public void setConfigTimeType(TimeUnit configTimeType) {
        this.configTimeType = configTimeType;
    }

    public void setProtocol(String protocol) {
        if ("http".equals(protocol) || "https".equals(protocol)) {
            this.protocol = protocol;
        }
    }

    public void setDomain(String domain) {
        if (NxUtils.isNullOrEmpty(domain)) {
            return;
        }
        this.domain = domain.replace("http://", "").replace("https://", "");
    }
}
