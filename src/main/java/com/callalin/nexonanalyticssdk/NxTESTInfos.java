/*
 * Lazily created singleton that holds counters for log sending: remaining, deleted, completed and
 * tried counts, plus a first-send-completed flag. The deleted and completed counts can be
 * accumulated with add methods or overwritten with setters, while the other values only have
 * setters.
 */
package com.callalin.nexonanalyticssdk;

class NxTESTInfos {

    private static NxTESTInfos instance;
    private boolean firstSendCompletedFlag;
    private long remainLogConunt;
    private long deletedLogCount;
    private long sendCompletedLogCount;
    private long sendTryLogCount;

    public static NxTESTInfos getInstance(){
        if(instance ==null){
            // Created on the first `getInstance` call and reused by every later call.
            instance = new NxTESTInfos();
        }
        return instance;
    }

    /**
     * Adds to the running total, for example `setDeletedLogCount(0)` followed by adding 5 and then
     * 3 leaves 8.
     */
    public void addDeletedLogCount(long logCount) {
        this.deletedLogCount += logCount;
    }

    public void addSendCompletedLogCount(long logCount){
        this.sendCompletedLogCount += logCount;
    }

    public long getDeletedLogCount() {
        return deletedLogCount;
    }

    public long getRemainLogConunt() {
        return remainLogConunt;
    }

    public long getSendCompletedLogCount() {
        return sendCompletedLogCount;
    }

    public long getSendTryLogCount() {
        return sendTryLogCount;
    }

    public boolean isFirstSendCompletedFlag() {
        return firstSendCompletedFlag;
    }

    public void setDeletedLogCount(long deletedLogCount) {
        this.deletedLogCount = deletedLogCount;
    }

    public void setFirstSendCompletedFlag(boolean firstSendCompletedFlag) {
        this.firstSendCompletedFlag = firstSendCompletedFlag;
    }

    /**
     * Only overwrites the value. Nothing shown here adds to or lowers the remaining count.
     */
    public void setRemainLogConunt(long remainLogConunt) {
        this.remainLogConunt = remainLogConunt;
    }

    public void setSendCompletedLogCount(long sendCompletedLogCount) {
        this.sendCompletedLogCount = sendCompletedLogCount;
    }

    public void setSendTryLogCount(long sendTryLogCount) {
        this.sendTryLogCount = sendTryLogCount;
    }
}
