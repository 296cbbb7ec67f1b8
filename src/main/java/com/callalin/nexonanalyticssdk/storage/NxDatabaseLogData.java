package com.callalin.nexonanalyticssdk.storage;

/**
 * A stored log's row: its id, its type and whether it is a log of the NxLog types (1), which the summary counts.
 */
public class NxDatabaseLogData {
    private long logId;
    private String logType;
    private int nxlogFlag;

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public int getNxlogFlag() {
        return nxlogFlag;
    }

    public void setNxlogFlag(int nxlogFlag) {
        this.nxlogFlag = nxlogFlag;
    }
}
