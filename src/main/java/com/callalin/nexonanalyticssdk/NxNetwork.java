/*
 * Sends the SDK's HTTP requests through a one-thread pool and reduces each reply to a simple
 * result. Each method builds an NxRequest, submits it to the pool that initialize creates, and
 * blocks on the Future until the response arrives. Because of this, initialize must run first, and
 * requests from all callers run one at a time. getInfo returns the body of a 200 GET reply and
 * postNxLog reports whether a POST got 200; every failure is logged and becomes null or false.
 */
package com.callalin.nexonanalyticssdk;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

enum NxNetwork {
    INSTANCE;

    /**
     * Milliseconds, used for both the connect and read timeouts; NxRequest.Builder also uses it as
     * its default.
     */
    public static final int TIME_OUT = 30000;

    /**
     * Header name and value added to getInfo requests only; postNxLog sends no extra header.
     */
    private final String apiKey = "X-API-KEY";
    private final String apiValue = "YOUR_API_KEY";

    private ExecutorService executorService;

    public static NxNetwork getInstance() {
        return INSTANCE;
    }

    public String getInfo(String domain){
        String logData = null;

        try {
            NxRequest nxRequest = new NxRequest.Builder()
                    .connectionTimeout(TIME_OUT)
                    .readTimeout(TIME_OUT)
                    .url(domain)
                    .extraHeader(apiKey, apiValue)
                    .build();

            Future<NxResponse> timeSync = executorService.submit(nxRequest);
            // get() blocks the caller until the pool's single thread finishes the request, so
            // getInfo is synchronous for its caller.
            NxResponse nxResponse = timeSync.get();

            int code = nxResponse.getStatusCode();
            if(code == HttpURLConnection.HTTP_OK){
                logData = nxResponse.getBody();
                NxLogcat.d("Info data received Successfully! >> " + logData);
            } else {
                NxLogcat.e("Failed to receive Info, StatusCode : " + code + "Error : "  + nxResponse.getBody());
                logData = null;
            }
        } catch (Exception e) {
            // Catches a pool not yet created by initialize, a malformed domain, a failed or
            // interrupted Future, and a null response from NxRequest.call (getStatusCode then
            // throws); each case leaves logData null.
            NxLogcat.e("Failure! " + e.getMessage() + ", timeOut : " + TIME_OUT);
        }

        return logData;
    }

    public void initialize() {
        // Creates the one-thread pool that every request runs on; it must be called before getInfo
        // or postNxLog.
        this.executorService = Executors.newFixedThreadPool(1);
    }

    public boolean postNxLog(String logDatas, String domain){
        boolean result = false;

        try {
            NxRequest request = null;

            try {
                request = new NxRequest.Builder()
                        .url(domain)
                        .connectionTimeout(TIME_OUT)
                        .post(logDatas)
                        .build();

            } catch (MalformedURLException e) {
                NxLogcat.e("MalformedURL Exception : " + e.getMessage() );
            }

            // If the URL was malformed, request is still null here, so submit throws
            // NullPointerException; the first catch logs it and result stays false.
            Future<NxResponse> nexonResponseFuture = executorService.submit(request);
            NxResponse nexonResponse = nexonResponseFuture.get();

            int code = nexonResponse.getStatusCode();
            if ( code == HttpURLConnection.HTTP_OK ){
                result = true;
                NxLogcat.d("NxLogCreator was sent Successfully!");
            } else {
                NxLogcat.d("Failed to send NxLogCreator, StatusCode : " + code + "Error : " + nexonResponse.getBody() );
            }

        } catch (NullPointerException e){
            NxLogcat.e("NullPointException : " + e.getMessage());
        } catch (Exception e){
            NxLogcat.e("Exception : " + e.getMessage());
        }

        return result;
    }


}
