package com.callalin.nexonanalyticssdk.feature.config;

import com.google.gson.annotations.SerializedName;

/**
 * The SDK configuration of the configuration server: its own address, the log server's, and the environment
 * (periods like "10m", "60s", "500ms", the chunk size and the storage capacity of the log database).
 */
public class NxConfigVo {
    @SerializedName("config-server")
    private ConfigServerVo configServer;
    @SerializedName("log-server")
    private LogServerVo logServer;
    @SerializedName("environment")
    private EnvironmentVo environment;

    public ConfigServerVo getConfigSever() {
        return configServer;
    }

    public LogServerVo getLogServer() {
        return logServer;
    }

    public EnvironmentVo getEnvironment() {
        return environment;
    }

    public static class ServerVo {
        @SerializedName("default-protocol")
        private String protocol;
        @SerializedName("address-list")
        private String[] addressList;

        public String getProtocol() {
            return protocol;
        }

        public String[] getAddressList() {
            return addressList;
        }
    }

    public static class ConfigServerVo extends ServerVo {
    }

    public static class LogServerVo extends ServerVo {
    }

    public static class EnvironmentVo {
        @SerializedName("m-storage-capacity")
        private int storageCapacity;
        @SerializedName("m-chunk-count")
        private int chunkCount;
        @SerializedName("m-log-period")
        private String logPeriod;
        @SerializedName("reloading-period")
        private String reloadPeriod;
        @SerializedName("snapshot-period")
        private String snapshotPeriod;

        public int getStorageCapacity() {
            return storageCapacity;
        }

        public int getChunkCount() {
            return chunkCount;
        }

        public String getLogPeriod() {
            return logPeriod;
        }

        public String getReloadPeriod() {
            return reloadPeriod;
        }

        public String getSnapshotPeriod() {
            return snapshotPeriod;
        }
    }
}
