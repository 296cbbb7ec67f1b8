package com.callalin.nexonanalyticssdk.feature.config;

import com.google.gson.annotations.SerializedName;

/**
 * The time sync answer of the configuration server: whether the service sends logs, its log server, the server's time
 * (UTC, "yyyy-MM-dd HH:mm:ss.SSS...") and the client's address as the server sees it.
 */
public class NxTimeSyncVo {
    @SerializedName("nxlog-flag")
    private boolean nxlogFlag;
    @SerializedName("log-server")
    private String logServer;
    @SerializedName("time")
    private String syncedTime;
    @SerializedName("ip-address")
    private String ipAddress;

    public boolean isNxlogFlag() {
        return nxlogFlag;
    }

    public String getLogServer() {
        return logServer;
    }

    public String getSyncedTime() {
        return syncedTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
