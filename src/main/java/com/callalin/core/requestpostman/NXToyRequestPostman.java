/*
 * Sends the SDK's HTTP requests through one Volley queue and turns every outcome into an
 * NXToyResult, either by blocking on a RequestFuture or by calling a listener. Both paths wrap the
 * NXToyRequest in an NXToyByteArrayRequest that reads its headers and body from that request when
 * sending. The reply is then decoded: Bolt replies are decrypted with the request's crypto key or
 * the session npsn, other replies are read as text, and the text is mapped onto the request's
 * result class. Volley failures go through convertVolleyErrorToToyResult, which picks an error
 * code from the exception type, the HTTP status and the request family. A Bolt reply carrying the
 * token-expired code triggers a new-token request, saves that token in the session, rewrites the
 * Bolt headers and sends the original request again. After the final outcome the request body is
 * zero-filled.
 */
package com.callalin.core.requestpostman;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyMailboxRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * One instance owns one queue. getInstance returns a shared instance, but the public constructor
 * lets callers create more, each with its own dispatcher threads.
 */
public class NXToyRequestPostman {
    /**
     * Created and started in the constructor. Every post from this instance shares it, so requests
     * from both the blocking and the callback paths run on the same dispatcher threads.
     */
    private RequestQueue requestQueue;

    /**
     * Counts retries after the first attempt, not total attempts: with Volley's DefaultRetryPolicy
     * a value of 1 allows two tries in all.
     */
    public final int MAX_RETRIES_COUNT = 1;

    /**
     * Timeout of the first attempt. With the default backoff multiplier of 1 the retry's timeout
     * doubles, so the defaults give 30 s and then 60 s, up to about 90 s before a TimeoutError.
     */
    public final int TIME_OUT_MILLISECONDS = 30000;    // 30sec

    public NXToyRequestPostman() {
        // HurlStack performs each call over HttpURLConnection, and BasicNetwork adds the loop that
        // applies each request's RetryPolicy.
        Network networkStack = new BasicNetwork(new HurlStack());
        // NoCache never stores or returns entries, so every request goes to the network.
        Cache cache = new NoCache();
        requestQueue = new RequestQueue(cache, networkStack);
        // start() launches the cache and network dispatcher threads; until it runs, queued
        // requests are never sent.
        requestQueue.start();
    }

    /**
     * Blocks the caller until the reply or error arrives, using the 30 s, one-retry defaults.
     */
    public NXToyResult postSyncRequest(NXToyRequest request) {
        // 함수 간소화를 위해 default retry value를 적용하는 함수
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        return postSyncRequest(request, defaultRetryPolicy);
    }

    /**
     * @see #postSyncRequest(NXToyRequest, RetryPolicy)
     */
    public NXToyResult postSyncRequest(NXToyRequest request, int timeOutMilliSeconds, int retriesCount) {
        // Same as the default overload but with caller-chosen values; for example, 10000 and 0
        // give a single 10 s attempt with no retry.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(timeOutMilliSeconds, retriesCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        return postSyncRequest(request, defaultRetryPolicy);
    }

    /**
     * 지정한 {@link RetryPolicy} retry 정책을 따라 요청을 보내고, 응답에 대해 {@link NXToyResult}를 파싱하여 반환하는 함수
     *
     * @param request 보낼 Request
     * @param retryPolicy 지정한 RetryPolicy. 요청을 보내고 응답이 변환 실패하거나 TimeOut 에러가 발생했을때 정책에 따라 재시도여부, 시간 등을 결정할 수 있도록 함.
     * @return 응답에 대해서 파싱된 {@link NXToyResult} 반환.
     */
    private NXToyResult postSyncRequest(final NXToyRequest request, RetryPolicy retryPolicy) {
        // Logs the method, URL, headers and body before sending; the body is decoded with the
        // platform default charset for display only.
        ToyLog.dd("### HTTPRequest : \n" + request.getMethod() + " " + request.getHttpURL() +"\n" +
                "header:" + NXJsonUtil.toPrettyPrintingJsonString(request.getMessageHeader()) + "\n" +
                "body:" + NXJsonUtil.toPrettyPrintingJsonString(new String(request.getMessageBody())));

        // The future serves as both success and error listener. get() later returns the bytes or
        // throws an ExecutionException wrapping the VolleyError.
        RequestFuture<byte[]> future = RequestFuture.newFuture();
        // The anonymous subclass asks the NXToyRequest for headers and body each time Volley needs
        // them, so a header change made before a resend is picked up.
        NXToyByteArrayRequest byteArrayRequest = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), future, future) {
            @Override
            public Map<String, String> getHeaders() {
                return request.getMessageHeader();
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };
        // Set before add(), since the network dispatcher reads the policy while sending.
        byteArrayRequest.setRetryPolicy(retryPolicy);

        // This request keeps the default shouldCache flag, so it passes through the cache
        // dispatcher first. With NoCache that lookup always misses and the request is forwarded to
        // the network.
        requestQueue.add(byteArrayRequest);

        byte[] byteResult = null;
        try {
            // Waits with no timeout of its own; the retry policy bounds the wait. Volley delivers
            // results on the main thread by default, so calling this on the main thread would wait
            // forever.
            byteResult = future.get();
        } catch (ExecutionException e) {
            NXToyResult errorResult;
            // Volley reports network, HTTP and parse failures this way, and they are mapped by
            // convertVolleyErrorToToyResult.
            if (e.getCause() instanceof VolleyError) {
                errorResult = convertVolleyErrorToToyResult((VolleyError) e.getCause(), request);
                // The body is zero-filled on every exit that will not resend the request.
                clearMessageBody(request);
                return errorResult;
            } else {
                // Volley Error가 아닐때.
                ToyLog.d("Catch exception. message is " + e.getMessage());
                // Any other cause is reported as a lost connection, with the exception message
                // kept in the debug text.
                errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                        "Fail to post request.",
                        NXToyRequestPostman.class.getSimpleName() + " fail to post " +request.getClass().getSimpleName() + " message is " + e.getMessage(),
                        request.getResultClass());
                // Localizes the result's texts for the locale stored in the common preferences;
                // most error results below go through the same step.
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

                clearMessageBody(request);
                return errorResult;
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting ends the wait without a reply and is reported with the
            // same lost-connection code as a non-Volley failure.
            ToyLog.d("Catch interrupt signal exception, but not receive response, message : " + e.getMessage());
            NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                    "Catch interrupt signal exception, but not receive response.",
                    request.getClass().getSimpleName() + " catch interrupt signal exception, but not receive response. " +
                            "fail to post " + request.getClass().getSimpleName() + " message is " + e.getMessage(),
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

            clearMessageBody(request);
            return errorResult;
        }

        /**
         * 요청에 대해 응답으로 들어온 데이터 복호화 or 성공 응답 데이터를 파싱하여 NXToyResult를 반환.
         * @see #convertSuccessResponseToToyResult(String, Class)
         */
        NXToyResult successResultJson = null;
        // Only the five request families below are decoded here. Any other NXToyRequest type
        // leaves the result null, and this method then returns null.
        if (request instanceof NXToyBoltRequest) {  // bolt는 복호화 과정이 필요하다.
            String decryptedString;
            try {
                NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
                // Any value below 1, 0 or -1 alike, counts as unset.
                long decryptNPSN = boltRequest.getCryptoKey();

                if (decryptNPSN < 1) {
                    // Crypto key가 설정되어 있지 않으면 npsn으로 시도
                    decryptNPSN = NXToySessionManager.getInstance().getSession().getNpsn();
                }
                // Decrypts with the type the Bolt request names. Any exception in this block,
                // including one from reading the session, becomes a PARSE_ERR1 result.
                decryptedString = decryptResponse(byteResult, boltRequest.getDecryptType(), decryptNPSN);
                if (NXStringUtil.isNotNull(decryptedString)) {
                    ToyLog.dd("### HTTPResponse : " + decryptedString);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToyLog.d("### HTTPResponse. Decrypt fail, and catch exception. message is " + e.getMessage());
                NXToyResult errorResult = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.PARSE_ERR1.getCode(),
                        "Response decrypt fail.",
                        NXToyRequestPostman.class.getSimpleName() + " fail to decrypt, message is " + e.getMessage(),
                        request.getResultClass()
                );
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

                clearMessageBody(request);
                return errorResult;
            }
            // An empty decrypted string yields a plain success result rather than a parse error.
            successResultJson = convertSuccessResponseToToyResult(decryptedString, request.getResultClass());

            // Check NPToken Expired from response
            if (successResultJson.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
                // 1) Save old request and request new token
                // 2) Refresh Session with new token
                // 3) Resend old request
                NXToyCreateNPTokenRequest refreshTokenRequest = new NXToyCreateNPTokenRequest();
                // The refresh goes through the default-policy overload and blocks this thread a
                // second time. Its error code decides between resending and failing.
                NXToyResult refreshTokenResult = postSyncRequest(refreshTokenRequest);
                if (refreshTokenResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // On success the result is cast to NXToyCreateTokenResult, so the refresh
                    // request's result class must be that type.
                    String refreshNPToken = ((NXToyCreateTokenResult)refreshTokenResult).result.npToken;
                    ToyLog.d("Refresh token : " + refreshNPToken);

                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    sessionManager.getSession().setNPToken(refreshNPToken);
                    // Persists the session holding the new token before the original request is
                    // sent again.
                    sessionManager.saveSession();
                    // 새로 받은 토큰으로 변경된 세션 정보를 Bolt request의 header에 붙여준다.
                    ((NXToyBoltRequest) request).setRequestHeader(sessionManager.getSession());
                    // The resend uses the one-argument overload, so it runs with the default 30 s,
                    // one-retry policy rather than the policy given to this call. The body is not
                    // cleared first because it must still be sent. If the reply is token-expired
                    // again, the refresh cycle repeats.
                    return postSyncRequest(request);
                } else {
                    ToyLog.e("Refresh token fail.");
                    // A failed refresh is reported as INVALID_NETWORK, not with the refresh
                    // request's own error code.
                    NXToyResult refreshTokenFailureResult = NXNetworkUtil.makeErrorResult(
                            NXToyErrorCode.INVALID_NETWORK.getCode(),
                            "Token refresh fail.",  // 내부 디버깅용
                            "Token refresh fail.",  // 장애 유저 안내용
                            request.getResultClass()
                    );
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), refreshTokenFailureResult);

                    clearMessageBody(request);
                    return refreshTokenFailureResult;
                }
            }
        } else if (request instanceof NXToyPushRequest) {
            // Push, store, community and mailbox replies are plain text, decoded with the platform
            // default charset.
            String errorJsonStr = new String(byteResult);

            successResultJson = convertSuccessResponseToToyResult(errorJsonStr, request.getResultClass());
        } else if (request instanceof NXToyStoreRequest) {
            String resultString = new String(byteResult);

            successResultJson = convertSuccessResponseToToyResult(resultString, request.getResultClass());
        } else if (request instanceof NXToyCommunityRequest) {
            String resultString = new String(byteResult);

            successResultJson = convertSuccessResponseToToyResult(resultString, request.getResultClass());
        } else if (request instanceof NXToyMailboxRequest) {
            String resultString = new String(byteResult);

            successResultJson = convertSuccessResponseToToyResult(resultString, request.getResultClass());
        }

        // Zero-fills the body on the normal exit. Every early return above does the same except
        // the token-refresh resend.
        clearMessageBody(request);
        return successResultJson;
    }

    /**
     * Callback form with the 30 s, one-retry defaults. It returns at once and reports through
     * completionCallback, which may be null.
     */
    public void postRequest(NXToyRequest request, final NXToyRequestListener completionCallback) {
        // 함수 간소화를 위해 default retry value를 적용하는 함수
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest(request, defaultRetryPolicy, completionCallback);
    }

    /**
     * @see #postRequest(NXToyRequest , RetryPolicy , NXToyRequestListener)
     */
    public void postRequest(NXToyRequest request, int timeOutMilliSeconds, int retriesCount, final NXToyRequestListener completionCallback) {
        // Same as the default overload, with a caller-chosen timeout and retry count.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(timeOutMilliSeconds, retriesCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest(request, defaultRetryPolicy, completionCallback);
    }

    /**
     * 지정한 {@link RetryPolicy} retry 정책을 따라 요청을 보내고, 응답에 대해 {@link NXToyResult}를 파싱하여 반환하는 함수
     * 결과는 {@link NXToyRequestListener} 콜백에서 받는다.
     *
     * @param request 보낼 Request
     * @param retryPolicy 지정한 RetryPolicy. 요청을 보내고 응답이 변환 실패하거나 TimeOut 에러가 발생했을때 정책에 따라 재시도여부, 시간 등을 결정할 수 있도록 함.
     * @param completionCallback {@link NXToyRequestListener}
     */
    public void postRequest(final NXToyRequest request, RetryPolicy retryPolicy, final NXToyRequestListener completionCallback) {
        // Only this path logs the usage-counting line with the URL path; the blocking path does
        // not.
        ToyLog.d("Counting HTTPRequest usage.", "RequestURLPath", request.getHttpURL());
        ToyLog.dd("### HTTPRequest : \n" + request.getMethod() + " " + request.getHttpURL() +"\n" +
                "header:" + NXJsonUtil.toPrettyPrintingJsonString(request.getMessageHeader()) + "\n" +
                "body:" + NXJsonUtil.toPrettyPrintingJsonString(new String(request.getMessageBody())));

        // Runs on Volley's delivery thread, the main thread by default, once the retry policy
        // gives up or the error is not retried.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Mapped exactly as in the blocking path; the body is cleared before the callback.
                NXToyResult errorResult = convertVolleyErrorToToyResult(error, request);
                clearMessageBody(request);
                if (completionCallback != null) {
                    completionCallback.onComplete(errorResult);
                }
            }
        };

        Response.Listener<byte[]> responseListener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] byteResult) {
                /**
                 * 요청에 대해 응답으로 들어온 데이터 복호화 or 성공 응답 데이터를 파싱하여 NXToyResult를 반환하여 completion handler를 호출
                 * @see #convertSuccessResponseToToyResult(String, Class)
                 */
                NXToyResult successResultJson = null;
                // Unlike the blocking path, every non-Bolt type, not only the four named families,
                // is read as plain text in the else branch.
                if (request instanceof NXToyBoltRequest) {
                    NXToyBoltRequest boltRequest = ((NXToyBoltRequest) request);
                    String decryptedString = null;
                    try {
                        // Same key rule as the blocking path: a value below 1 falls back to the
                        // session npsn.
                        long decryptNPSN = boltRequest.getCryptoKey();

                        if (decryptNPSN < 1) {
                            // Crypto key가 설정되어 있지 않으면 npsn으로 시도
                            decryptNPSN = NXToySessionManager.getInstance().getSession().getNpsn();
                        }
                        decryptedString = decryptResponse(byteResult, boltRequest.getDecryptType(), decryptNPSN);
                        ToyLog.dd("### HTTPResponse : " + decryptedString);
                    } catch (Exception e){
                        e.printStackTrace();
                        ToyLog.d("### HTTPResponse. Decrypt fail, and catch exception. message is " + e.getMessage());
                        // A decryption failure here uses PARSE_ERR5, while the blocking path uses
                        // PARSE_ERR1 for the same case.
                        NXToyResult errorResult = NXNetworkUtil.makeErrorResult(
                                NXToyErrorCode.PARSE_ERR5.getCode(),
                                " fail to decrypt.",
                                NXToyRequestPostman.class.getSimpleName() + " decrypt fail, and catch exception. message is : " + e.getMessage(),
                                boltRequest.getResultClass()
                        );
                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

                        clearMessageBody(request);
                        if (completionCallback != null) {
                            completionCallback.onComplete(errorResult);
                        }
                        // Returns before the shared clear-and-callback below, so the caller
                        // receives only this error.
                        return;
                    }
                    successResultJson = convertSuccessResponseToToyResult(decryptedString, boltRequest.getResultClass());

                    // Check NPToken Expired from response
                    if (successResultJson.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
                        // 1) Save old request and request new token
                        // 2) Refresh Session with new token
                        // 3) Resend old request
                        ToyLog.d("Refresh token due to token expired.");
                        // The refresh is posted asynchronously with the default policy. This
                        // listener returns immediately and the flow continues in the nested
                        // callback.
                        NXToyCreateNPTokenRequest refreshTokenRequest = new NXToyCreateNPTokenRequest();
                        postRequest(refreshTokenRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                // Runs on the delivery thread once the refresh request has
                                // succeeded or failed.
                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    String refreshNPToken = ((NXToyCreateTokenResult) result).result.npToken;
                                    ToyLog.d("Refresh token success : " + refreshNPToken);

                                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                                    sessionManager.getSession().setNPToken(refreshNPToken);
                                    sessionManager.saveSession();
                                    // 새로 받은 토큰으로 변경된 세션 정보를 Bolt request의 header에 붙여준다.
                                    ((NXToyBoltRequest) request).setRequestHeader(sessionManager.getSession());
                                    // Resends with the caller's original callback and the default
                                    // policy, so the caller is told only the resent request's
                                    // outcome; the body is left intact for it.
                                    postRequest(request, completionCallback);
                                } else {
                                    ToyLog.e("Fail to refresh token.");
                                    // A failed refresh reaches the original callback as
                                    // INVALID_NETWORK, and only then is the original body cleared.
                                    NXToyResult refreshNPTokenFailResult = NXNetworkUtil.makeErrorResult(
                                            NXToyErrorCode.INVALID_NETWORK.getCode(),
                                            "Token refresh fail.",      // For Debugging
                                            "Token refresh fail.",      // For service agent
                                            request.getResultClass());
                                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), refreshNPTokenFailResult);

                                    clearMessageBody(request);
                                    // completion callback
                                    if (completionCallback != null) {
                                        completionCallback.onComplete(refreshNPTokenFailResult);
                                    }
                                }
                            }
                        });
                        // Skips the shared clear and callback; both happen later in the refresh or
                        // resend path.
                        return;
                    }
                } else {
                    // Decoded with the platform default charset before mapping.
                    String resultString = new String(byteResult);
                    ToyLog.dd("### HTTPResponse : " + resultString);
                    successResultJson = convertSuccessResponseToToyResult(resultString, request.getResultClass());
                }

                clearMessageBody(request);
                // completion callback
                if (completionCallback != null) {
                    // Called once per outcome on every path that does not refresh the token. With
                    // a null callback the result is dropped.
                    completionCallback.onComplete(successResultJson);
                }
            }
        };

        // Built after both listeners so they can be passed in. Headers and body are again read
        // from the NXToyRequest only when Volley asks.
        NXToyByteArrayRequest byteArrayRequest = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return request.getMessageHeader();
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };
        byteArrayRequest.setRetryPolicy(retryPolicy);
        // Sends the request straight to the network queue, skipping the cache dispatcher that the
        // NoCache queue would bypass anyway.
        byteArrayRequest.setShouldCache(false);
        requestQueue.add(byteArrayRequest);
    }

    /**
     * Maps a decoded reply onto the request's result class, and JSON mapping failures come back as
     * error results of that class. A null class gives PARSE_ERR3, a null or empty string gives a
     * success result, and a string the class cannot accept gives PARSE_ERR1.
     */
    private NXToyResult convertSuccessResponseToToyResult(String responseJsonStr, Class<? extends NXToyResult> responseClazz) {
        if (responseClazz == null) {
            NXToyResult errorResult = NXNetworkUtil.makeErrorResult(
                    NXToyErrorCode.PARSE_ERR3.getCode(),
                    "" + NXToyRequestPostman.class.getSimpleName() + " fail to convert result. ResultClass is null, parsing fail",
                    "Response parsing fail",
                    responseClazz);
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            return errorResult;
        }

        // An empty body counts as success, for example a reply with no content or an empty
        // decrypted Bolt reply.
        if (responseJsonStr == null || responseJsonStr.length() == 0) {
            return NXNetworkUtil.makeErrorResult(
                    NXToyErrorCode.SUCCESS.getCode(),
                    "Success",
                    "Success", // In ToyResult! not ErrorString.
                    responseClazz
            );
        }

        try {
            // Any exception from the JSON mapping, including a field type mismatch, is caught
            // below.
            return NXJsonUtil.fromObject(responseJsonStr, responseClazz);
        } catch (Exception e) {
            // In this branch the raw reply text is passed as the third argument, so the content
            // that could not be mapped stays in the result.
            if (responseJsonStr != null && responseJsonStr.length() > 0) {
                // 씌여진 모델클래스와 응답 데이터의 기대와 다른 경우로, 파싱에러.
                NXToyResult errorResult = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.PARSE_ERR1.getCode(),
                        "" + NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Can not convert response to result class",
                        responseJsonStr,
                        responseClazz);
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                return errorResult;
            } else {
                // HttpStatus코드를 성공으로 받아왔지만 아무 내용이 없는 경우.
                NXToyResult errorResult = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.PARSE_ERR2.getCode(),
                        "" + NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Response parsing fail",
                        "Response parsing fail",
                        responseClazz);
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                return errorResult;
            }
        }
    }

    /**
     * Picks an error code from the failure's cause, the VolleyError subtype and, for server
     * errors, the HTTP status and the request family. The order of the checks decides which code
     * wins.
     */
    private NXToyResult convertVolleyErrorToToyResult(VolleyError error, NXToyRequest request) {
        // A null request still yields a result, built with a null result class.
        if (error == null || request == null) {
            ToyLog.d("VolleyError is null or request is null.");
            NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                    "VolleyError or request is null.",
                    NXToyRequestPostman.class.getSimpleName() + "'s VolleyError or request is null.",
                    request != null ? request.getResultClass() : null);
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            return errorResult;
        }

        // The cause is checked before the error type, so an unknown host wrapped in any
        // VolleyError, NoConnectionError included, reports NETWORK_UNAVAILABLE rather than a lost
        // connection.
        if (error.getCause() instanceof UnknownHostException) {
            UnknownHostException unknownHostException = (UnknownHostException) error.getCause();
            ToyLog.d("Catch Network unavailable exception, Please check your network environment. " + unknownHostException.getMessage());
            NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(),
                    "Network unavailable.",
                    NXToyRequestPostman.class.getSimpleName() + " catch unknown host exception, Please check your network environment. : " + unknownHostException.getMessage(),
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            return errorResult;
        } else if (error.getCause() instanceof ConnectException || error instanceof NoConnectionError) {
            // Refused connections, and any NoConnectionError without an unknown-host cause, map to
            // NETWORK_CONNECTION_LOST.
            ToyLog.d("Catch Connect exception, Please check Toy Server environment. " + error.getMessage());
            NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                    "Network connection exception.",
                    NXToyRequestPostman.class.getSimpleName() + " catch Connection exception, Please check Toy Server environment.: " + error,
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            return errorResult;
        } else if (error instanceof TimeoutError) {
            // Raised after the retry policy gives up on timeouts; with the defaults that is after
            // roughly 90 s.
            ToyLog.d("Catch Network time out, Please check your network environment. " + error.getMessage());
            NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(),
                    "Network time out.",
                    NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + error,
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            return errorResult;
        } else if (error instanceof ServerError) {
            /**
             * 네트워크 에러가 아닌경우(VolleyError)이면서, HttpStatusCode 200~600인 경우
             * HttpStatusCode에 따라 최대한 자세하게 NXToyResult로 변환하여 completion handler 호출
             */
            // Body null check
            if (error.networkResponse == null || error == null) {
                // Without a network response there is no status or body to read, so a generic
                // INVALID_ARGS result is returned.
                ToyLog.d("Catch Server error, but not returns more detail info. " + error.getMessage());
                NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),
                        "Server error, but not returns more detail info.",
                        NXToyRequestPostman.class.getSimpleName() + "catch Server error, but not returns more detail info. : " + error.getMessage(),
                        request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                return errorResult;
            }
            // The error body is decoded with the platform default charset and must be a JSON
            // object before any status is mapped.
            String errorBody = new String(error.networkResponse.data);

            // Body's string format check
            JsonParser parser = new JsonParser();
            JsonObject errorJsonObject = null;
            try {
                // Gson returns JsonNull for an empty body, so both an empty body and a non-object
                // such as [1] take the PARSE_ERR1 branch.
                JsonElement parsedErrorElement = parser.parse(errorBody);
                if (parsedErrorElement.isJsonNull() || !parsedErrorElement.isJsonObject()) {
                    ToyLog.d("Catch Server error, but Error string is null or not Json String. " + errorBody);
                    NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                            "Error string is null or not Json String.",
                            NXToyRequestPostman.class.getSimpleName() + "catch Server error, but string is null or not Json String. : " + errorBody,
                            request.getResultClass());
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                    return errorResult;
                }

                errorJsonObject = parsedErrorElement.getAsJsonObject();
                ToyLog.d("Server error, Json Error String : " + errorJsonObject);
            } catch (JsonParseException e) {
                // Text that Gson cannot parse at all lands here with the same PARSE_ERR1 code.
                ToyLog.e("Catch Server error, but string is not Json String. " + errorBody);
                NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                        "Error string is not Json String.",
                        NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string is not Json String. : " + errorBody,
                        request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                return errorResult;
            }

            // http status code map to error result
            NXToyResult errorResult = null;
            // The status range picks the mapping. For example, a 404 from a store request reads
            // error_code, error and error_description, while a 502 from a mailbox request becomes
            // TOYSERVER_INTERNAL_SERVER_ERROR.
            int httpStatusCode = error.networkResponse.statusCode;
            if (httpStatusCode >= 400 && httpStatusCode < 500) {
                if (request instanceof NXToyPushRequest) {
                    // Push error bodies are read from errorCode, error and errorDescription.
                    errorResult = NXNetworkUtil.makeErrorResult(errorJsonObject.get("errorCode").getAsInt(),
                            errorJsonObject.get("error").getAsString(),
                            errorJsonObject.get("errorDescription").getAsString(),
                            request.getResultClass()
                    );
                } else if (request instanceof NXToyBoltRequest) {
                    // Bolt error bodies use errorCode, errorText and errorDetail instead.
                    errorResult = NXNetworkUtil.makeErrorResult(errorJsonObject.get("errorCode").getAsInt(),
                            errorJsonObject.get("errorText").getAsString(),
                            errorJsonObject.get("errorDetail").getAsString(),
                            request.getResultClass()
                    );
                } else if (request instanceof NXToyStoreRequest) {
                    // Store error bodies use snake_case keys: error_code, error and
                    // error_description.
                    errorResult = NXNetworkUtil.makeErrorResult(errorJsonObject.get("error_code").getAsInt(),
                            errorJsonObject.get("error").getAsString(),
                            errorJsonObject.get("error_description").getAsString(),
                            request.getResultClass()
                    );
                } else if (request instanceof NXToyCommunityRequest) {
                    // Community bodies may omit any key: a missing code becomes
                    // COMMUNITY_UNKNOWN_ERROR and missing texts become empty strings.
                    JsonElement code = errorJsonObject.get("errorCode");
                    JsonElement message = errorJsonObject.get("error");
                    JsonElement description = errorJsonObject.get("errorDescription");

                    errorResult = NXNetworkUtil.makeErrorResult((code != null)? code.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(),
                            (message != null)? message.getAsString() : "",
                            (description != null)? description.getAsString() : "",
                            request.getResultClass()
                    );
                } else if (request instanceof NXToyMailboxRequest) {
                    // Mailbox uses the same keys and fallbacks, with MAILBOX_SERVER_NOT_AVAILABLE
                    // as its default code.
                    JsonElement code = errorJsonObject.get("errorCode");
                    JsonElement message = errorJsonObject.get("error");
                    JsonElement description = errorJsonObject.get("errorDescription");

                    errorResult = NXNetworkUtil.makeErrorResult((code != null)? code.getAsInt() : NXToyErrorCode.MAILBOX_SERVER_NOT_AVAILABLE.getCode(),
                            (message != null)? message.getAsString() : "",
                            (description != null)? description.getAsString() : "",
                            request.getResultClass()
                    );
                } else {
                    // A 4xx from any other request family is not read and becomes UNKNOWN_ERROR.
                    errorResult = NXNetworkUtil.makeErrorResult(
                            NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                            "Unknown request type.",
                            NXToyRequestPostman.class.getSimpleName() + " can not make error result, due to Unknown request type.",
                            request.getResultClass()
                    );
                }
            } else if (httpStatusCode >= 500 && httpStatusCode < 600) {
                // Only 500 and 503 from community and mailbox requests are read from the body,
                // with the same fallbacks as their 4xx branches.
                if ((httpStatusCode == 500 || httpStatusCode == 503) && request instanceof NXToyCommunityRequest) {
                    JsonElement code = errorJsonObject.get("errorCode");
                    JsonElement message = errorJsonObject.get("error");
                    JsonElement description = errorJsonObject.get("errorDescription");

                    errorResult = NXNetworkUtil.makeErrorResult((code != null)? code.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(),
                            (message != null)? message.getAsString() : "",
                            (description != null)? description.getAsString() : "",
                            request.getResultClass()
                    );
                } else if ((httpStatusCode == 500 || httpStatusCode == 503) && request instanceof NXToyMailboxRequest) {
                    JsonElement code = errorJsonObject.get("errorCode");
                    JsonElement message = errorJsonObject.get("error");
                    JsonElement description = errorJsonObject.get("errorDescription");

                    errorResult = NXNetworkUtil.makeErrorResult((code != null)? code.getAsInt() : NXToyErrorCode.MAILBOX_SERVER_NOT_AVAILABLE.getCode(),
                            (message != null)? message.getAsString() : "",
                            (description != null)? description.getAsString() : "",
                            request.getResultClass()
                    );
                } else {
                    // Every other 5xx, including any 5xx from the other families, becomes
                    // TOYSERVER_INTERNAL_SERVER_ERROR.
                    errorResult = NXNetworkUtil.makeErrorResult(
                            NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(),
                            "Internal server error.",
                            "Request success but toy internal server error. Please Check Toy Server environment.",
                            request.getResultClass()
                    );
                }
            } else if (httpStatusCode >= 200 && httpStatusCode < 300) {
                // A 2xx status inside a ServerError is reported with the SUCCESS code but with
                // redirect texts.
                errorResult = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.SUCCESS.getCode(),
                        "Need to redirection.",
                        "Request success but need to redirection. Please Check Toy's request postman.",
                        request.getResultClass()
                );
            } else if (httpStatusCode >= 300 && httpStatusCode < 400) {
                // A 3xx status maps to NEED_ADDITIONAL_ACTION.
                errorResult = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(),
                        "Need to additional action.",
                        "Request success but need to additional action. Please Check Toy's request postman.",
                        request.getResultClass()
                );
            } else {
                // Statuses below 200 or from 600 up get INVALID_ARGS, with the result class's name
                // placed before the message.
                errorResult = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.INVALID_ARGS.getCode(),
                        request.getResultClass() + "Unknown error",
                        "Please Check toy's request postman.",
                        request.getResultClass()
                );
            }

            // All status branches share this localization and log step.
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            ToyLog.e("Convert Error response to error Result, HttpStatusCode : " + httpStatusCode + ", Error result is : \n " + errorResult);
            return errorResult;
        } else if (error instanceof ParseError) {
            // A Volley ParseError, raised when the response could not be parsed, becomes
            // PARSE_ERR1 like the other parse failures here.
            NXToyResult errorResult = NXNetworkUtil.makeErrorResult(
                    NXToyErrorCode.PARSE_ERR1.getCode(),
                    "Fail to parsing ErrorResponse.",
                    NXToyRequestPostman.class.getSimpleName() + " fail to parsing ErrorResponse. Volley's response parsingError. : " + error,
                    request.getResultClass());
            ToyLog.e("Fail to parsing ErrorResponse.", "resultJsonStr", errorResult);
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            return errorResult;
        } else {
            // Any other VolleyError, such as an AuthFailureError, falls through to UNKNOWN_ERROR.
            ToyLog.e("Fail to convert error result. UnknownError.");
            return NXNetworkUtil.makeErrorResult(
                    NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                    "Fail to convert errorResponse ",
                    request.getResultClass() + " fail to convert error result. UnknownError.", request.getResultClass());
        }
    }

    /**
     * Creates a new NXCrypto for each call and turns the decrypted bytes into a string with the
     * platform default charset. Exceptions propagate to the callers' catch blocks, which turn them
     * into decrypt-failure results.
     */
    private String decryptResponse(byte[] byteResult, NXToyCryptoType decryptType, long decryptNPSN_Key) {
        NXCrypto nxCrypto = new NXCrypto();
        ToyLog.d("Decrypt response using decrypt npsn key is : " + decryptNPSN_Key);
        String decryptedResult = new String(nxCrypto.decrypt(byteResult, decryptType, decryptNPSN_Key));
        return decryptedResult;
    }

    /**
     * Zero-fills the array getMessageBody returns, so it is called only once the request will not
     * be sent again. A null request or a null body is skipped.
     */
    private void clearMessageBody(NXToyRequest messageRequest) {
        if (messageRequest == null) { return; }

        byte[] messageBody = messageRequest.getMessageBody();
        if (messageBody != null) {
            Arrays.fill(messageBody, (byte) 0);
        }
    }

    /**
     * Holder class: the JVM builds the instance when getInstance first touches this class, and
     * class initialization runs only once.
     */
    private static class Singleton {
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }

    /**
     * Returns the shared instance built by the holder; its queue is created and started on the
     * first call.
     */
    public static NXToyRequestPostman getInstance() {
        return Singleton.instance;
    }
}
