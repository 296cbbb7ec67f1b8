/*
 * Callback given a user unique id to set up time sync info.
 */
package com.callalin.nexonanalyticssdk.callback;

public interface NxTimeSyncCallback {
    void setUpTimeSyncInfo(String userUniqueId);
}
