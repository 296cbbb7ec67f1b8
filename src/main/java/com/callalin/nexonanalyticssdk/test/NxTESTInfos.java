/*
 * Holds counters about log sending (remaining, attempted, completed, deleted) and a
 * first-completion flag in one lazily created shared instance. The add methods accumulate onto the
 * counts while the setters overwrite them, so a setter call discards earlier additions. All values
 * start at zero or false.
 */
package com.callalin.nexonanalyticssdk.test;

public class NxTESTInfos {

    private long remainLogConunt;
    private long sendTryLogCount;
    private long sendCompletedLogCount;
    private long deletedLogCount;
    private boolean firstSendCompletedFlag;

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static NxTESTInfos instance;

    public static NxTESTInfos getInstance(){
        if(instance == null){
            instance = new NxTESTInfos();
        }
        return instance;
    }

    /**
     * Adds to the running total, so adding 5 and then 3 gives 8; setSendCompletedLogCount replaces
     * the total instead.
     */
    public void addSendCompletedLogCount(long addCount){
        sendCompletedLogCount += addCount;
    }

    public void addDeletedLogCount(long addCount){
        deletedLogCount += addCount;
    }

    public boolean isFirstSendCompletedFlag() {
        return firstSendCompletedFlag;
    }

    public void setFirstSendCompletedFlag(boolean firstSendCompletedFlag) {
        this.firstSendCompletedFlag = firstSendCompletedFlag;
    }

    public long getSendTryLogCount() {
        return sendTryLogCount;
    }

    public long getSendCompletedLogCount() {
        return sendCompletedLogCount;
    }

    public long getRemainLogConunt() {
        return remainLogConunt;
    }

    public long getDeletedLogCount() {
        return deletedLogCount;
    }

    public void setRemainLogConunt(long remainLogConunt) {
        this.remainLogConunt = remainLogConunt;
    }

    public void setSendTryLogCount(long sendTryLogCount) {
        this.sendTryLogCount = sendTryLogCount;
    }

    public void setSendCompletedLogCount(long sendCompletedLogCount) {
        this.sendCompletedLogCount = sendCompletedLogCount;
    }

    public void setDeletedLogCount(long deletedLogCount) {
        this.deletedLogCount = deletedLogCount;
    }
}
