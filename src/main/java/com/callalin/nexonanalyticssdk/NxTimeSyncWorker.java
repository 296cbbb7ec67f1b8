/*
 * Fetches time-sync data from a configuration URL built from the protocol, the domain and the
 * client's service id. It measures the request's round trip in uptime, adds that to the stored
 * initial uptime, and passes the response text to the callback. It then starts the summary begin
 * time. The setters change the protocol and domain, and they take effect only if called before
 * `run`.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

class NxTimeSyncWorker implements Runnable {

    private NxTimeSyncCallback timeSyncCallback;
    /**
     * Takes the protocol, the bare host and the service id, in that order, as the key-path query
     * value.
     */
    private String timeURLFormat = "%s://%s/v2/configurations/na_time_sync?key-path=%s";
    private String timeProtocol = "https";
    private String timeDomain = "config.analytics.example";

    public NxTimeSyncWorker(NxTimeSyncCallback timeSyncCallback) {
        this.timeSyncCallback = timeSyncCallback;
    }


    @Override
    public void run() {
        NxLogInfo nxLogInfo = NxLogInfo.getInstance();
        NxNetwork nxNetwork = NxNetwork.getInstance();
        // The service id is read from the game client info map and cast to String, so a non-String
        // value throws inside `run` before the try block.
        String path = (String) nxLogInfo.getGameClientInfo().get("serviceid");

        try {
            String timeInfo;
            // Uptime is read on both sides of the blocking request. For example, 1000 and 1250 add
            // 250 ms to the initial uptime.
            long rt1 = SystemClock.uptimeMillis();
            timeInfo = nxNetwork.getInfo(String.format(timeURLFormat, timeProtocol, timeDomain, path));
            long rt2 = SystemClock.uptimeMillis();
            // A null or empty response leaves the initial uptime and the callback untouched, but
            // the summary begin time is still initialized.
            if (timeInfo != null && !timeInfo.isEmpty()) {
                // compensate the initial uptime for the request round trip
                nxLogInfo.setInitUpTime((rt2 - rt1) + nxLogInfo.getInitUpTime());
                timeSyncCallback.setUpTimeSyncInfo(timeInfo);
            }
            NxLogSummaryWorker.initalizeSummaryBeginTime();
        } catch (Exception e) {
            NxLogcat.e("Error : " + e.getMessage());
        }
    }

    public void setTimeDomain(String timeDomain) {
        if(timeDomain.contains("http://")){
            timeDomain = timeDomain.replace("http://","");
        }else if(timeDomain.contains("https://")){
            timeDomain = timeDomain.replace("https://","");
        }
        this.timeDomain = timeDomain;
    }

    public void setTimeProtocol(String timeProtocol) {
        // Any value other than "http" or "https" is ignored, and the previous protocol, "https" by
        // default, is kept.
        if(timeProtocol.equals("http") || timeProtocol.equals("https")){
            this.timeProtocol = timeProtocol;
        }
    }
}
