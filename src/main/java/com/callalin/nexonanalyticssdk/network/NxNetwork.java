/*
 * Sends HTTP requests built with NxRequest through a single-thread executor owned by the enum
 * singleton, so the requests issued here run one at a time on that worker. initialize must be
 * called before any other method, because executorService stays null until then. getInfo and
 * postNxLog block the caller on the future's result and turn failures into a null response or
 * false. postNxLogToAsync returns at once and only logs the outcome from the worker thread.
 */
package com.callalin.nexonanalyticssdk.network;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum  NxNetwork  {
    INSTANCE;

    /**
     * Created once by initialize; its single worker runs the synchronous and asynchronous sends in
     * submission order.
     */
    private ExecutorService executorService;
    /**
     * Thirty seconds in milliseconds (30 * 1000 = 30000), used for both the connect and read
     * timeouts and as Builder's defaults.
     */
    public static final int TIME_OUT = 30 * 1000;
    /**
     * Makes repeated initialize calls reuse the first executor instead of creating another pool.
     */
    private boolean initFlag;

    public static NxNetwork getInstance(){
        return INSTANCE;
    }

    /**
     * Synchronized so two threads calling at once cannot both see initFlag false and each create a
     * pool.
     */
    public synchronized void initialize(){
        if(!initFlag){
            this.executorService = Executors.newFixedThreadPool(1);
            this.initFlag = true;
        }
    }

    /**
     * Same GET request with no extra header; the null key makes NxRequest skip that header.
     */
    public NxResponse getInfo(String url, String apiKey, String apiValue){
        return getInfo(url, apiKey, apiValue, null, null);
    }

    /**
     * Sends a GET with the api key header and an optional extra header, then waits on the worker
     * for the response. Any exception, including a malformed url, an interrupted wait or
     * initialize not yet called, is logged and yields null. A non-200 reply still returns a
     * response carrying its status and first body line.
     */
    public NxResponse getInfo(String url, String apiKey, String apiValue, String extraKey, String extraValue){
        NxResponse result = null;
        try {
            NxRequest req = new NxRequest.Builder().connectionTimeout(TIME_OUT).readTimeout(TIME_OUT).url(url).apiKey(apiKey, apiValue).extraHeader(extraKey, extraValue).build();
            // get() blocks the calling thread until the queued request finishes, which can take up
            // to about the connect and read timeouts.
            result = executorService.submit(req).get();
        } catch (Exception e) {
            NxLogcat.e(
                    String.format(
                        "GetInfo(), URL:%s, Failure! %s, timeOut : %d",
                        url,
                        e.getMessage(),
                        TIME_OUT
                    )
            );
        }
        return result;
    }

    /**
     * Posts logParam as the request body to domain and blocks until the reply arrives. Returns
     * true only for HTTP 200, and false for a null response, any other status or any exception.
     */
    public boolean postNxLog(String logParam, String domain) {
        NxLogcat.i("postNxLog(), Domain : "+ domain +" Log send data : " + logParam);

        try{
            NxRequest req = null;

            // A malformed domain leaves req null; submit then throws NullPointerException, and the
            // handler below returns false.
            try {
                req = new NxRequest.Builder().url(domain).connectionTimeout(TIME_OUT).post(logParam).build();
            }catch(MalformedURLException e){
                NxLogcat.e("NxNetwork.postNxLog(), MalformedURL Exception : " + e.getMessage());
            }

            NxResponse result = executorService.submit(req).get();
            if (result == null) {
                NxLogcat.e("postNxLog(), Response value null!");
                return false;
            }else{
                int statusCode = result.getStatusCode();

                // Only 200 counts as sent, so other success codes such as 201 or 204 are reported
                // as failures.
                if(statusCode == HttpURLConnection.HTTP_OK){
                    NxLogcat.d("NxLog was sent Successfully!");
                    return true;
                }else{
                    NxLogcat.d("Failed to send Log, StatusCode : " + statusCode + "Error : " + result.getBody());
                    return false;
                }
            }

        } catch (NullPointerException e) {
            NxLogcat.e("NxNetwork.postNxLog(), NullPointException : " + e.getMessage());
            return false;
        } catch (Exception e){
            NxLogcat.e("NxNetwork.postNxLog(), Exception : " + e.getMessage());
            return false;
        }
    }

    /**
     * Queues the same POST on the worker and returns immediately. The caller never learns the
     * result; it is only written to the log from the worker thread.
     */
    public void postNxLogToAsync(String logParam, String domain){
        NxLogcat.i("postNxLogToAsync(), Domain : "+ domain +", Log send data : " + logParam);
        NxRequest req = null;

        try {
            req = new NxRequest.Builder().url(domain).connectionTimeout(TIME_OUT).post(logParam).build();
        }catch(MalformedURLException e){
            NxLogcat.e("NxNetwork.postNxLog(), MalformedURL Exception : " + e.getMessage());
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final NxRequest finalRequest = req;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; call() catches IO errors itself and returns null,
                // which is handled below.
                NxResponse response = finalRequest.call();

                if (response == null) {
                    NxLogcat.e("postNxLogToAsync(), Response value null!");
                }else{
                    int statusCode = response.getStatusCode();

                    if(statusCode == HttpURLConnection.HTTP_OK) {
                        NxLogcat.i("postNxLogToAsync(), Log was sent Successfully!");
                    }else{
                        NxLogcat.e("postNxLogToAsync(), Failed to send Log, StatusCode : " + statusCode + "Error : " + response.getBody());
                    }
                }
            }
        });
    }
}
