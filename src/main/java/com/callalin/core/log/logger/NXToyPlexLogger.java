/*
 * Buffers log entries as JSON POST requests and ships them to a remote log endpoint through a
 * private Volley queue. addLog hands each entry to a single-threaded scheduled executor. That
 * thread builds the payload with putAdditionalFields and wraps it in a request. It then either
 * sends the request at once (levels above DEBUG) or leaves it in logBuffer for the periodic pass.
 * Every read and write of logBuffer runs on that one executor thread, including removal after a
 * successful response. A sent flag on each NXToyLogRequest keeps an entry from being queued twice,
 * and a failed send clears it so a later pass can send it again.
 */
package com.callalin.core.log.logger;

import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.callalin.core.log.constant.NXToyLogLevel;
import com.callalin.core.log.model.NXToyLog;
import com.callalin.core.log.model.NXToyLogRequest;
import com.callalin.core.log.model.NXToyStackTraceInfo;
import com.callalin.core.log.util.NXToyLogUtil;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NXToyPlexLogger extends NXToyLogger {

    /**
     * Cap on buffered entries; once it is reached, new entries are dropped, except that an entry
     * above DEBUG may take the place of a DEBUG-or-lower entry at the tail.
     */
    private final int MAXIMUM_LOG_BUFFER_SIZE   = 1000;        // 최대 Buffer Size

    /**
     * The only thread that touches logBuffer, so the LinkedList is used without locking as long as
     * every access is submitted here.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private final LinkedList<NXToyLogRequest> logBuffer = new LinkedList<>();

    /**
     * Per-logger id sent with every entry: milliseconds times 10000 plus a random 0 to 9998, e.g.
     * 123 ms with a draw of 42 gives "1230042".
     */
    private final String instanceID = String.valueOf(System.currentTimeMillis() * 10000L + new Random(System.currentTimeMillis()).nextInt(9999));

    private final RequestQueue requestQueue;

    private final int SCHEDULED_LOGGING_SECOND  = 60;           // 모든 로그 60초당 1번씩 보내주는 스케쥴러
    /**
     * These three feed DefaultRetryPolicy: each request gets a single attempt with a 10 s timeout
     * and no retry, so any failure goes straight to the error listener.
     */
    private final int TIME_OUT_MILLISECOND      = 10000;        // 10초 TimeOut
    private final int RETRY_COUNT               = 0;            // 재시도 없음
    private final float backoffMultiplier       = 0f;            // 재시도 delay 배수

    /**
     * Limits how many buffered entries one scheduled pass walks through.
     */
    private final int MAXIMUM_SEND_LOG_COUNT    = 200;          // 한번에 보내줄 로그 갯수 최대 200

    private final String PLEX_SERVER_URL                = "https://logs.example";
    private final String PLEX_OLD_SERVER_URL            = "http://old-logs.example:5050";
    private final String GOOGLE_CLOUD_TEST_SERVER_URL   = "http://203.0.113.10:8888/result.json";
    private final String LOCAL_TEST_SERVER_URL          = "http://10.10.44.152:8888/result.json";


    /**
     * While false, the scheduled pass sends only entries at INFO or above and ends at the first
     * lower one.
     */
    private boolean enableSend = false;

    public NXToyPlexLogger() {
        // No response cache and a plain HTTP stack; requests added before start() only wait in the
        // queue until it is started at the end of the constructor.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

        // First run 60 s after construction, then 60 s after each previous run ends, on the same
        // thread as the buffer work.
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                for (NXToyLogRequest toyLogRequest : logBuffer) {
                    // count is tested before it increments, so entries at positions 0 through 200
                    // are examined, and already-sent entries still use up the count.
                    if (count++ > MAXIMUM_SEND_LOG_COUNT) {
                        break;
                    }
                    // 보내진 로그들은 통과
                    if (toyLogRequest.isSentLog()) {
                        continue;
                    }

                    // INFO and above are sent whatever enableSend says; the flag only gates lower
                    // levels.
                    if (toyLogRequest.getToyLog().getLogLevel().getValue() >= NXToyLogLevel.INFO.getValue()) {
                        sendLogToServer(toyLogRequest);
                    } else {
                        if (enableSend) {
                            sendLogToServer(toyLogRequest);
                        } else {
                            // Ends the whole pass, not just this entry: addLog puts entries above
                            // DEBUG at the front and appends DEBUG ones, so the rest of the list
                            // holds the appended DEBUG entries.
                            break;
                        }
                    }
                }
            }
        }, SCHEDULED_LOGGING_SECOND, SCHEDULED_LOGGING_SECOND, TimeUnit.SECONDS);

        requestQueue.start();
    }

    /**
     * Builds the ordered field map for one entry: the caller's parsed varargs first, then fixed
     * fields that overwrite any caller key of the same name. LinkedHashMap keeps insertion order,
     * which sets the field order of the JSON.
     */
    private Map<String, Object> putAdditionalFields(NXToyStackTraceInfo stackTraceInfo, NXToyLogLevel logLevel, String msg, Object... varargs) {
        Map<String, Object> logData = new LinkedHashMap<>(NXToyLogUtil.parseVarargs(msg, varargs));
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        // Timestamp is rendered in UTC whatever the device time zone is.
        dt.setTimeZone(TimeZone.getTimeZone("UTC"));
        logData.put("createDate", dt.format(Calendar.getInstance().getTime()));
        logData.put("logLevel", logLevel.toString());

        // Levels not listed here leave log_type unset.
        switch (logLevel) {
            case ERROR:
                logData.put("log_type", "toy.sdk.aos-error");
                break;
            case INFO:
            case DEBUG:
                logData.put("log_type", "toy.sdk.aos-debug");
                break;
            case DEVELOP:
            case VERBOSE:
                logData.put("log_type", "toy.sdk.aos-verbose");
                break;
        }

        logData.put("className", stackTraceInfo.getClassName());
        logData.put("methodName", stackTraceInfo.getMethodName());
        logData.put("lineNumber", stackTraceInfo.getLineNumber());
        logData.put("instanceID", instanceID);

        // 현재 NXToySession 정보를 가절온다

        NXToyCommonPreferenceController nxToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance();
        // Without loaded preferences, both UUID fields are empty strings and the UUID getters are
        // not called.
        SharedPreferences preference = nxToyCommonPreferenceController.getPreference();
        String toyAccountUUID = preference == null ? "" : nxToyCommonPreferenceController.getUUID();
        String toyAccountUUID2 = preference == null ? "" : nxToyCommonPreferenceController.getUUID2();

        logData.put("uuid", toyAccountUUID);
        logData.put("uuid2", toyAccountUUID2);

        // Before any session exists, serviceID is empty and npsn is "0".
        NXToySession toySession = NXToySessionManager.getInstance().getSession();
        logData.put("serviceID", toySession == null ? "" : toySession.getServiceId());
        logData.put("npsn", toySession == null ? "0" : String.valueOf(toySession.getNpsn()));

        return logData;
    }

    /**
     * Marks the entry as sent before queuing it, so the scheduled pass skips it while the request
     * is in flight. The listeners built in addLog then either remove it on success or clear the
     * flag on failure. Entries without a built request are left untouched.
     */
    private void sendLogToServer(NXToyLogRequest toyLogRequest) {
        if (toyLogRequest != null && toyLogRequest.getByteArrayRequest() != null) {
            toyLogRequest.setSentLog(true);
            requestQueue.add(toyLogRequest.getByteArrayRequest());
        }
    }

    @Override
    public void addLog(final NXToyStackTraceInfo stackTraceInfo, final NXToyLogLevel logLevel, final String msg, final Object... varargs) {
        // Levels below DEBUG are discarded here without reaching the buffer.
        if (logLevel.getValue() >= NXToyLogLevel.DEBUG.getValue()) {
            // JSON building and buffer changes all run on the executor thread, so addLog returns
            // without waiting for them.
            scheduledExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Buffer가 가득 찼을 때 DEBUG보다 높은 레벨의 로그가 오면 가장 뒤의 DEBUG 로그를 버린다.
                    if (logBuffer.size() >= MAXIMUM_LOG_BUFFER_SIZE
                            && logLevel.getValue() > NXToyLogLevel.DEBUG.getValue()
                            && logBuffer.peekLast().getToyLog().getLogLevel().getValue() <= NXToyLogLevel.DEBUG.getValue()) {
                        // E.g. a full buffer of 1000 with a DEBUG entry at the tail receiving an
                        // ERROR: the tail is dropped and the ERROR goes to the front. If the tail
                        // is above DEBUG, or the new entry is DEBUG, nothing is removed.
                        logBuffer.pollLast();
                    }
                    // Still full here means the new entry is silently lost.
                    if (logBuffer.size() < MAXIMUM_LOG_BUFFER_SIZE) {
                        final String logJson = NXJsonUtil.toJsonString(
                                putAdditionalFields(stackTraceInfo, logLevel, msg, varargs));
                        final NXToyLog toyLog = new NXToyLog(logLevel, logJson);
                        final NXToyLogRequest toyLogRequest = new NXToyLogRequest();
                        // Runs on any Volley failure, the 10 s timeout included, so a later
                        // scheduled pass can send the entry again.
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // 로그 전송에 실패 했을경우 다시 로그리퀘스트틑 no_sent 상태로 만든다.
                                toyLogRequest.setSentLog(false);
                            }
                        };

                        // Removal is handed back to the executor, so logBuffer is changed only on
                        // that thread and never on the thread Volley delivers responses on.
                        Response.Listener<byte[]> responseListener = new Response.Listener<byte[]>() {
                            @Override
                            public void onResponse(byte[] response) {
                                // 보내진 로그들 리스트에서 삭제한다.
                                scheduledExecutorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        logBuffer.remove(toyLogRequest);
                                    }
                                });
                            }
                        };

                        // One POST per entry, each carrying that entry's JSON as its whole body.
                        final NXToyByteArrayRequest byteArrayRequest = new NXToyByteArrayRequest(Request.Method.POST, PLEX_SERVER_URL, responseListener, errorListener) {
                            @Override
                            public byte[] getBody() {
                                // Encoded with the platform default charset.
                                return logJson.getBytes();
                            }

                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/json");
                                return headers;
                            }

                            @Override
                            public Request.Priority getPriority() {
                                // Volley dispatches IMMEDIATE requests ahead of NORMAL ones
                                // waiting in the same queue.
                                return logLevel.getValue() > NXToyLogLevel.DEBUG.getValue() ? Request.Priority.IMMEDIATE : Request.Priority.NORMAL;
                            }
                        };

                        byteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECOND, RETRY_COUNT, backoffMultiplier));
                        toyLogRequest.setByteArrayRequest(byteArrayRequest);
                        toyLogRequest.setToyLog(toyLog);

                        // DEBUG보다 높은 레벨의 로그는 바로 보낸다.
                        if (logLevel.getValue() > NXToyLogLevel.DEBUG.getValue()) {
                            // Front placement keeps entries above DEBUG ahead of DEBUG ones, which
                            // the scheduled pass relies on when it stops at the first held-back
                            // entry.
                            logBuffer.offerFirst(toyLogRequest);        // Queue의 맨앞으로
                            sendLogToServer(toyLogRequest);
                        } else {
                            // DEBUG entries wait at the tail for the scheduled pass.
                            logBuffer.add(toyLogRequest);
                        }
                    }
                }
            });
        }
    }

    /**
     * Read by the scheduled pass, so the change applies from the next pass on, to entries already
     * buffered as well.
     */
    public void setEnableSend(boolean enable) {
        this.enableSend = enable;
    }
}
