/*
 * Runs an HTTP API call and turns the reply into an NPNXNetResult that is handed to the listener.
 * A subclass fills arguments and headers through addParam and addHeader, and its onPreExec decides
 * whether the call goes ahead. exec then copies the method, URL, request code, headers and
 * parameters into a new NXHttpURLRequest, with this object as its delegate. Status 200 goes
 * through processSuccess and any other status through processFail. Transport exceptions are mapped
 * to network error codes in onError and retried a bounded number of times. Every reported outcome
 * leaves through onPostExec.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

import java.util.HashMap;
import java.util.Iterator;

import kr.co.callalin.android.sns.nxnet.NPNexonNet;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetErrorResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;
import kr.co.callalin.mdev.network.NXHttpURLRequest;
import kr.co.callalin.mdev.network.NXHttpURLRequestDelegate;
import kr.co.callalin.mdev.network.NXHttpURLRequestResult;

public abstract class NPNXNetRequest implements NXHttpURLRequestDelegate {
    /**
     * Counts the retries made by onError. It is set back to 0 only on the path where onError stops
     * retrying and reports, and a successful reply leaves it unchanged.
     */
    public int retryConnectionCount = 0;
    protected NPNXNetRequestListener listener;

    protected NXHttpURLRequest urlRequest;
    protected HashMap<String, String> arguments;
    protected HashMap<String, String> headers;
    /**
     * POST is the default. A subclass changes it through setHttpMethod before exec, and the enum
     * constant's name is sent as the HTTP verb string.
     */
    protected HttpMethod httpMethod = HttpMethod.POST;
    protected Context context;
    protected NPNXNetRequestType requestType;
    protected NPNXNetSession nxNetSession;

    public NPNXNetRequest(Context context, NPNXNetRequestType requestType, NPNXNetSession nxNetSession) {
        this.requestType = requestType;
        this.arguments = new HashMap<String, String>();
        this.headers = new HashMap<String, String>();
        this.context = context;
        this.nxNetSession = nxNetSession;
    }

    public void setListener(NPNXNetRequestListener listener) {
        this.listener = listener;
    }

    protected void addParam(String key, String value) {
        arguments.put(key, value);
    }

    protected void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Called at the start of every exec, including the retries started from onError. Returning
     * false ends exec before any request is built, and the listener then receives nothing.
     */
    public abstract boolean onPreExec();

    /**
     * Results are only delivered from here, so when no listener has been set they are dropped.
     */
    protected void onPostExec(NPNXNetResult result) {
        if (listener != null) {
            listener.onComplete(result);
        }
    }

    protected void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * Parses the whole body with Gson. processSuccess and processFail both call through this
     * method, so an override changes the result for both paths. Any exception thrown here is
     * caught by those callers and reported as PARSE_ERR2.
     */
    public NPNXNetResult makeResult(String jsonString) {
        return new Gson().fromJson(jsonString, NPNXNetResult.class);
    }

    public NPNXNetResult makeDefaultResult(int errorCode, String err, String errorDetail) {
        return new NPNXNetResult(errorCode, err, errorDetail);
    }

    public NPNXNetResult makeDefaultResult(int errorCode, String errorDetail) {
        return new NPNXNetResult(errorCode, errorDetail);
    }

    /**
     * Each call starts a new plain thread, so onPreExec and the request setup run off the caller's
     * thread. Nothing here moves the listener callback back to the caller's thread.
     */
    public void execAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                exec();
            }
        }).start();
    }

    public void exec() {
        if (!onPreExec()) {
            return;
        }

        // A fresh request object is built on every exec, so a retry re-sends the same method, URL,
        // request code, headers and arguments that were gathered earlier.
        urlRequest = new NXHttpURLRequest(httpMethod.name(), this, requestType.getURL(), requestType.getCode());
        // The form-encoded Content-Type is set only for POST; other methods get no Content-Type
        // from this line.
        if (httpMethod == HttpMethod.POST) {
            urlRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        }
        urlRequest.setHeader("charset", "urf-8");
        // Custom headers are applied after the fixed Content-Type and charset headers.
        if (headers != null && headers.size() > 0) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                urlRequest.setHeader(key, value);
            }
        }

        // Parameters are added in HashMap iteration order, which is not the order addParam was
        // called in.
        if (arguments != null && arguments.size() > 0) {
            Iterator<String> iterator = arguments.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = arguments.get(key);
                urlRequest.addParameter(key, value);
            }
        }

        urlRequest.exec();
    }

    /**
     * A 200 reply with an empty body skips parsing and is reported as code 0 with empty strings.
     */
    private void processSuccess(NXHttpURLRequestResult result) {
        NPNXNetResult bkNxToyResult;
        byte[] bytes = result.bytes;
        if (bytes == null || bytes.length == 0) {
            bkNxToyResult = this.makeDefaultResult(0, "", "");
            onPostExec(bkNxToyResult);
            return;
        }

        try {
            // new String(bytes) decodes the body with the platform default charset.
            String resultString = new String(bytes);
            ToyLog.d("result.resultString=" + resultString);
            bkNxToyResult = makeResult(resultString);
        } catch (Exception e) {
            // Any exception from makeResult, including one thrown by a subclass override, becomes
            // PARSE_ERR2 with the exception text as the detail. Only this path sets requestTag on
            // the success side.
            bkNxToyResult = makeDefaultResult(NXToyErrorCode.PARSE_ERR2.getCode(), "", e.toString());
            bkNxToyResult.requestTag = requestType.getCode();
        }
        onPostExec(bkNxToyResult);
    }

    private void processFail(NXHttpURLRequestResult result) {
        NPNXNetResult bkNxToyResult;
        byte[] bytes = result.bytes;
        if (bytes == null || bytes.length == 0) {
            // A non-200 reply with an empty body becomes INVALID_NETWORK with the status in the
            // message. For example, status 503 gives the message "HTTP STATUS 503".
            bkNxToyResult = this.makeDefaultResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "HTTP STATUS " + result.httpStatus, "");
            onPostExec(bkNxToyResult);
            return;
        }

        try {
            String resultString = new String(bytes);
            ToyLog.d("result.resultString=" + resultString);

            // The body is first read as an error envelope. If it has an error object, that
            // object's code is mapped through NPNexonNet.getNXNetErrorCode and its message is used
            // as both message and detail. Otherwise the body goes through makeResult, so a non-200
            // reply carrying a normal payload still reaches the listener.
            NPNXNetErrorResult errorResult = new Gson().fromJson(resultString, NPNXNetErrorResult.class);
            if (errorResult.error != null) {
                bkNxToyResult = makeDefaultResult(NPNexonNet.getNXNetErrorCode(errorResult.error.code), errorResult.error.message, errorResult.error.message);
            } else {
                bkNxToyResult = makeResult(resultString);
            }
        } catch (Exception e) {
            bkNxToyResult = makeDefaultResult(NXToyErrorCode.PARSE_ERR2.getCode(), "", e.toString());
            bkNxToyResult.requestTag = requestType.getCode();
        }
        onPostExec(bkNxToyResult);
    }

    @Override
    public void onComplete(NXHttpURLRequestResult result) {
        // Only exactly 200 counts as success; for example, 201 or 204 goes to processFail.
        if (result.httpStatus == 200) {
            processSuccess(result);
        } else {
            processFail(result);
        }
    }

    @Override
    public void onError(Exception e) {
        int errorCode;
        // The exception is classified by substrings of its message, checked in this order:
        // timeout, then unknown host, then connect or SSL, then INVALID_NETWORK for anything else.
        // For example, a message containing "SSLException" maps to NETWORK_CONNECTION_LOST.
        if (e.getMessage().contains("TimeoutException")) {
            errorCode = NXToyErrorCode.NETWORK_TIMEOUT.getCode();
        } else if (e.getMessage().contains("UnknownHostException")) {
            errorCode = NXToyErrorCode.NETWORK_UNAVAILABLE.getCode();
        } else if (e.getMessage().contains("ConnectException") || e.getMessage().contains("SSLException")) {
            errorCode = NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode();
        } else {
            errorCode = NXToyErrorCode.INVALID_NETWORK.getCode();
        }

        NXToyErrorCode error = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode);
        // Every code the branches above can produce is listed in this switch, so every failure
        // reaching onError is eligible for a retry.
        switch (error) {
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
            case NETWORK_CANCELED:
            case NETWORK_TIMEOUT:
            case INVALID_NETWORK:
                // While the count is below 3, the request is re-run through exec (onPreExec
                // included) and no result is delivered. Once the count reaches 3, it is reset and
                // the error is reported.
                if (retryConnectionCount < 3) {
                    exec();
                    retryConnectionCount++;
                    return;
                }
        }
        retryConnectionCount = 0;
        // The exception text becomes the message and the detail is left empty.
        NPNXNetResult bkNxToyResult = this.makeDefaultResult(errorCode, e.toString(), "");
        bkNxToyResult.requestTag = requestType.getCode();
        onPostExec(bkNxToyResult);
    }

    @Override
    public void onDataReceive(byte[] bytes, int offset, int length) {
    }
}
