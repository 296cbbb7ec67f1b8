/*
 * Turns log calls into JSON POST requests for a log server and holds them in an in-memory buffer
 * until a success response removes them. addLog filters by level, then on the single scheduler
 * thread merges the masked feature map with message, time, level, caller, device and session
 * fields. Entries above DEBUG go to the buffer head and are sent at once. The rest wait for a task
 * that runs every 60 seconds and sends unsent entries, those below INFO only while sendToServer is
 * true. A failed send clears the sent flag so a later run retries it.
 */
package com.callalin.core.toylog.logger;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.model.NXToyLog;
import com.callalin.core.toylog.model.NXToyLogRequest;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NXToyPlexLogger extends NXToyLogger {

    /**
     * Buffer size above which addLog drops entries below INFO; entries at INFO or above are still
     * added, so the list can grow past this value.
     */
    private final int MAXIMUM_LOG_BUFFER_SIZE = 1000;
    /**
     * This one thread runs the periodic send, each addLog build step and each removal after a
     * success, so those changes to logBuffer run one at a time and never during the periodic walk.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Ordered queue of pending requests. Entries above DEBUG are pushed at the head and others
     * appended at the tail. An entry stays here after being sent, until its success response
     * arrives.
     */
    private final LinkedList<NXToyLogRequest> logBuffer = new LinkedList<>();
    /**
     * Tags every log from this logger instance: start time in milliseconds times 10000 plus a
     * random 0 to 9998, so a start time of 5 ms gives a value from 50000 to 59998.
     */
    private final String instanceID = "" + (System.currentTimeMillis() * 10000 + new Random(System.currentTimeMillis()).nextInt(9999));
    /**
     * Private Volley queue with no cache and the default HTTP stack; it is started at the end of
     * the constructor.
     */
    private final RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
    /**
     * Used as both the first delay and the gap between periodic runs, in seconds.
     */
    private final int SCHEDULED_LOGGING_SECOND = 60;
    /**
     * Together with RETRY_COUNT and backoffMultiplier this gives DefaultRetryPolicy one attempt
     * with a 10-second timeout. A failure reaches the error listener without a Volley retry, and
     * resending is left to the periodic task.
     */
    private final int TIME_OUT_MILLISECOND = 10000;
    private final int RETRY_COUNT = 0;
    private final float backoffMultiplier = 0.0f;
    /**
     * Checked before each send in a periodic run; because the test is sentCount > 200, one run
     * sends at most 201 entries.
     */
    private final int MAXIMUM_SEND_LOG_COUNT = 200;
    private final String PLEX_SERVER_URL = "https://plex-log.example";
    /**
     * When false, periodic runs stop at the first unsent entry below INFO; changed through
     * setSendToServer.
     */
    private boolean sendToServer = false;

    public NXToyPlexLogger() {
        // Periodically sends buffered logs that have not been sent yet
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Counts sends in this run only, for the MAXIMUM_SEND_LOG_COUNT cap.
                int sentCount = 0;
                Iterator<NXToyLogRequest> iter = logBuffer.iterator();
                while (iter.hasNext()) {
                    NXToyLogRequest logRequest = iter.next();

                    if (sentCount > MAXIMUM_SEND_LOG_COUNT) {
                        break;
                    }

                    // Sent entries are awaiting a response; an error resets the flag so a later
                    // walk picks them up again.
                    if (logRequest.isSentLog()) {
                        continue;
                    }

                    // INFO and above are sent whatever sendToServer says.
                    if (logRequest.getToyLog().getLogLevel().getValue() >= NXToyLogLevel.INFO.getValue()) {
                        sentCount++;
                        sendLogToServer(logRequest);
                        continue;
                    }

                    if (sendToServer) {
                        sentCount++;
                        sendLogToServer(logRequest);
                    } else {
                        // With sending off, the walk ends at the first unsent low-level entry, so
                        // later entries of any level behind it also wait.
                        break;
                    }
                }


            }
        }, SCHEDULED_LOGGING_SECOND, SCHEDULED_LOGGING_SECOND, TimeUnit.SECONDS);

        // Starts Volley's dispatcher threads, which process requests added to the queue.
        requestQueue.start();
    }

    @Override
    public void addLog(final NXToyLogLevel logLevel, final String integrationTestCode, final String message, final Map featureMap, final NXToyStackTraceInfo stackTraceInfo) {
        // Levels below DEBUG are dropped outright, and levels below INFO are also dropped once the
        // buffer holds more than 1000 entries. The size is read on the caller's thread before the
        // work is queued.
        if (logLevel.getValue() < NXToyLogLevel.DEBUG.getValue() || (logLevel.getValue() < NXToyLogLevel.INFO.getValue() && logBuffer.size() > MAXIMUM_LOG_BUFFER_SIZE)) {
            return;
        }

        // Building, buffering and any immediate send all happen on the scheduler thread, so addLog
        // returns without waiting.
        scheduledExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Starts from a masked copy of featureMap, so the caller's map is left as it was.
                // Fields put below overwrite feature keys of the same name.
                final LinkedHashMap logMap = new LinkedHashMap((Map) maskPersonalDataInObject(featureMap));

                String messageString = NXStringUtil.isNotNull(message) ? message : "";
                logMap.put("message", messageString);

                // UTC with the US locale keeps the text independent of device zone and language,
                // at millisecond precision.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                logMap.put("createDate", sdf.format(Calendar.getInstance().getTime()));
                logMap.put("logLevel", logLevel.toString());
                // log_type is chosen by level: ERROR, INFO/DEBUG and DEVELOP/VERBOSE each get
                // their own type, and any other level leaves the key unset.
                switch (logLevel) {
                    case ERROR: {
                        logMap.put("log_type", "toy.sdk.aos-error");
                        break;
                    }
                    case INFO:
                    case DEBUG: {
                        logMap.put("log_type", "toy.sdk.aos-debug");
                        break;
                    }
                    case DEVELOP:
                    case VERBOSE: {
                        logMap.put("log_type", "toy.sdk.aos-verbose");
                        break;
                    }
                }
                logMap.put("className", stackTraceInfo.getClassName());
                logMap.put("methodName", stackTraceInfo.getMethodName());
                logMap.put("lineNumber", stackTraceInfo.getLineNumber());

                logMap.put("instanceID", instanceID);
                final NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
                final SharedPreferences preference = preferenceController.getPreference();

                // Device identifiers are read only when the preference store exists; otherwise
                // they are empty strings.
                logMap.put("uuid", preference == null ? "" : preferenceController.getUUID());
                logMap.put("uuid2", preference == null ? "" : preferenceController.getUUID2());

                if (NXStringUtil.isNotNull(integrationTestCode)) {
                    logMap.put("integrationTestCode", integrationTestCode);
                }

                final NXToySession session = NXToySessionManager.getInstance().getSession();
                logMap.put("serviceID", session == null ? "" : session.getServiceId());
                // Without a session, serviceID is empty and npsn is the string 0.
                logMap.put("npsn", session == null ? "0" : "" + session.getNpsn());

                final String logJson = NXJsonUtil.toJsonString(logMap);
                final NXToyLog toyLog = new NXToyLog(logLevel, logJson);

                final NXToyLogRequest toyLogRequest = new NXToyLogRequest();

                // Called when the single attempt fails. Clearing the flag makes the entry, still
                // in the buffer, eligible again in the next periodic run.
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toyLogRequest.setSentLog(false);
                    }
                };

                Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // Removal is handed to the scheduler thread instead of running on Volley's
                        // delivery thread, so logBuffer is not changed while the periodic walk
                        // iterates it.
                        scheduledExecutorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                logBuffer.remove(toyLogRequest);
                            }
                        });
                    }
                };

                NXToyByteArrayRequest request = new NXToyByteArrayRequest(Request.Method.POST, PLEX_SERVER_URL, listener, errorListener) {
                    @Override
                    public byte[] getBody() {
                        return logJson.getBytes();
                    }

                    @Override
                    public Priority getPriority() {
                        // Entries above DEBUG move ahead of others in Volley's queue.
                        return (logLevel.getValue() > NXToyLogLevel.DEBUG.getValue()) ? Priority.IMMEDIATE : Priority.NORMAL;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };

                RetryPolicy retryPolicy = new DefaultRetryPolicy(TIME_OUT_MILLISECOND, RETRY_COUNT, backoffMultiplier);
                request.setRetryPolicy(retryPolicy);
                request.setShouldCache(false);
                toyLogRequest.setVolleyByteArrayRequest(request);
                toyLogRequest.setToyLog(toyLog);

                // Entries above DEBUG go to the buffer head and are sent right away; the rest only
                // leave through the periodic task.
                if (logLevel.getValue() > NXToyLogLevel.DEBUG.getValue()) {
                    logBuffer.offerFirst(toyLogRequest);
                    sendLogToServer(toyLogRequest);
                } else {
                    logBuffer.add(toyLogRequest);
                }
            }
        });
    }

    /**
     * Turns periodic sending of below-INFO entries on or off; entries at INFO and above are
     * unaffected.
     */
    public void setSendToServer(boolean argSendToServer) {
        this.sendToServer = argSendToServer;
    }

    /**
     * Marks the entry sent before queueing it, so the periodic walk skips it while the request is
     * in flight. Entries without a Volley request are ignored.
     */
    private void sendLogToServer(NXToyLogRequest toyLogRequest) {
        if (toyLogRequest == null || toyLogRequest.getVolleyByteArrayRequest() == null) {
            return;
        }

        toyLogRequest.setSentLog(true);
        requestQueue.add(toyLogRequest.getVolleyByteArrayRequest());
    }

    /**
     * Recursively copies a value for logging. Boxed numbers, characters and booleans pass through,
     * and strings holding an email are masked by NXStringUtil. NXClassInfo and Bundle become maps,
     * lists and maps are rebuilt with masked elements, and anything else becomes its toString
     * text. Null input returns null.
     */
    private Object maskPersonalDataInObject(Object object) {
        if (object == null) {
            return null;
        } else if (object.getClass().isPrimitive()
                || object instanceof Byte
                || object instanceof Short
                || object instanceof Integer
                || object instanceof Long
                || object instanceof Float
                || object instanceof Double
                || object instanceof Character
                || object instanceof Boolean
                || object instanceof Void) {
            return object;
        } else if (object instanceof String) {
            String str = (String) object;

            if (NXStringUtil.containsEmail(str)) {
                return NXStringUtil.getMaskedEmail(str);
            } else {
                return object;
            }
        } else if (object instanceof NXClassInfo) {
            // Converted to a map and passed back through, so the map rules apply to its fields.
            return maskPersonalDataInObject(new LinkedHashMap(((NXClassInfo) object).toMap()));
        } else if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            Map map = new LinkedHashMap();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);

                // Null Bundle values are stored as the string null before the map pass.
                if (value == null) {
                    map.put(key, "null");
                } else {
                    map.put(key, value);
                }
            }

            return maskPersonalDataInObject(map);
        } else if (object instanceof List) {
            List list = (List) object;
            List arrayList = new ArrayList<>();
            Iterator iter = list.iterator();

            while (iter.hasNext()) {
                arrayList.add(maskPersonalDataInObject(iter.next()));
            }

            return arrayList;
        } else if (object instanceof Map) {
            // Values under these keys become hidden whatever they hold. Matching ignores case but
            // needs the whole key, so Password is hidden while userPassword is only masked as an
            // ordinary value.
            String[] personalDataKeys = {
                    "pw",
                    "password",
                    "pass_word",
                    "passwd",
                    "token",
                    "thirdPartyToken",
                    "accessToken",
                    "key_accessToken",
                    "nptoken",
                    "access_Token",
                    "PhoneNumber",
                    "Phone_Number"
            };

            Map map = (Map) object;
            Map newMap = new LinkedHashMap();
            Iterator iter = map.keySet().iterator();

            while (iter.hasNext()) {
                Object key = iter.next();
                boolean isRejected = false;

                // Only String keys are compared with the list.
                if (key instanceof String) {
                    String keyString = (String) key;

                    for (String personalDataKey : personalDataKeys) {
                        if (keyString.equalsIgnoreCase(personalDataKey)) {
                            newMap.put(key, "hidden");
                            isRejected = true;
                            break;
                        }
                    }
                }

                if (isRejected) {
                    continue;
                }

                Object value = maskPersonalDataInObject(map.get(key));

                // Null values are stored as the string null.
                if (value == null) {
                    newMap.put(key, "null");
                } else {
                    newMap.put(key, value);
                }
            }

            return newMap;
        } else {
            // Arrays and any other unlisted types fall through to toString, so their contents are
            // not inspected.
            return object.toString();
        }
    }
}
