/*
 * Keeps one WebSocket session to the session server for a given uuid and moves it through
 * connecting, linking a user token, receiving and acknowledging server messages, and reconnecting
 * after drops. The constructor loads persisted message ids and starts a background worker thread,
 * initialize(uuid) registers for process resume/pause and posts the first connect, and dispose
 * tears everything down. Connection state lives in readyState and is read and changed under a
 * single lock, both from worker runnables and from client callbacks, which post close handling
 * back to the worker. Server messages that arrive before any observer is registered are cached and
 * replayed when the first observer appears while connected. Each LINK/UNLINK request arms a timer
 * that resends it if no server ack arrives in time.
 */
package kr.co.callalin.mdev.network.session.socket;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.socket.WebSocketInterface;
import com.callalin.core.socket.WebSocketTestSupportInterface;
import com.callalin.core.socket.callback.SessionMessageObserver;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import kr.co.callalin.mdev.network.session.internal.NXPReadyState;
import kr.co.callalin.mdev.network.session.internal.NXPSessionEventTimer;
import kr.co.callalin.mdev.network.session.internal.NXPSessionUtil;
import kr.co.callalin.mdev.network.session.internal.callback.NXPTimerEvent;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NXPWebSocketManager implements WebSocketInterface, WebSocketTestSupportInterface {

    /**
     * JSON keys that every server message must carry, as checked by validateServerMessage; the
     * synthetic debug messages built by printDebuggingMessage reuse them.
     */
    public static final String KEY_MESSAGE_ID = "id";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_PUBLISH_TIMESTAMP = "publishTimestamp";
    public static final String KEY_MESSAGE_TYPE =  "type";
    public static final String KEY_LINK = "LINK_ACK";
    public static final String KEY_UNLINK = "UNLINK_ACK";

    /**
     * In seconds; multiplied by 1000 for postDelayed, so a non-first reconnect waits 10000 ms.
     */
    private final int RETRY_CONNECTION_INTERVAL = 10;
    /**
     * Seconds to wait for the server to acknowledge LINK/UNLINK before waitServerAckRunnable sends
     * the request again.
     */
    private final int WAIT_SERVER_ACKNOWLEDGE = 10;


    /**
     * One client per manager: connect creates it once and afterwards only calls reconnect() on it;
     * dispose sets it to null.
     */
    private WebSocketClient webSocket;
    private NXPReadyState readyState;

    /**
     * Empty means no linked user; setUserInfo only stores values that validateUserInfo has
     * confirmed are Strings, so equals() on this field never sees null.
     */
    private String npToken = "";
    private String uuid = "";
    /**
     * Set before an intentional close so the close handler cancels retries instead of scheduling
     * one; reset by that handler or on resume.
     */
    private boolean isForceClose = false;
    /**
     * Set on every successful open, so the first drop after a working connection reconnects at
     * once while later failures wait the retry interval.
     */
    private boolean firstRetryConnection = false;
    /**
     * Prevents more than one delayed retry from being queued at the same time.
     */
    private boolean hasPendingRetryConnectionRunnable = false;
    /**
     * True while waitServerAckRunnable is queued; makes waitServerAck a no-op until the ack
     * arrives or the timer is cancelled.
     */
    private boolean needServerAck = false;
    private boolean debuggingMode = false;
    /**
     * Set by onError and cleared in onOpen, where the gap is logged as reconnect latency; 0 means
     * no error since the last open.
     */
    private long onErrorTimestamp;
    /**
     * Time of the last open; loggingMessageIfNeed only logs messages published at or after it.
     */
    private long onOpenTimestamp;

    /**
     * Monitor shared by worker runnables, client callbacks and ping ticks around readyState and
     * the client.
     */
    private final Object lock = new Object();
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Observers are always called on the main looper through this handler.
     */
    private Handler mainHandler;
    private NXPSessionEventTimer sessionEventTimer;
    private List<SessionMessageObserver> sessionMessageObserverList;
    /**
     * JSON text of non-debug server messages received while no observer was registered.
     */
    private List<String> cachedTempMessage;
    /**
     * Debug messages produced while no observer was registered, trimmed in printDebuggingMessage.
     */
    private List<String> cachedTempDebugMessage;
    /**
     * Ids of the most recent server messages, at most 20, persisted to preferences so duplicates
     * are detected across restarts.
     */
    private List<String> cachedServerMessage;
    /**
     * Decides whether a raw incoming string is a server ack; replaced by skipServerAckProcessing.
     */
    private NXPWebSocketMessagePostProcessingInterface messageProcessing;

    /**
     * Posted by initialize and on process resume.
     */
    private Runnable connectionRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    private Runnable retryConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that if this attempt fails, retryConnection can queue another
            // delayed attempt.
            hasPendingRetryConnectionRunnable = false;
            connect();
        }
    };

    private Runnable activityOnPauseRunnable = new Runnable() {
        @Override
        public void run() {
            // Set before disconnecting so the close event, handled later on this same worker,
            // cancels retries instead of reconnecting.
            isForceClose = true;

            synchronized (lock) {
                // When the state permits a disconnect the socket is closed; otherwise only a
                // pending retry is removed so no reconnect happens while paused.
                if (NXPSessionUtil.canDisconnectable(readyState)) {
                    printDebuggingMessage("WebSocket - onGameProcessPause 이벤트가 콜백 되었습니다. session 연결을 해제합니다.");
                    disconnect();
                } else {
                    printDebuggingMessage("WebSocket - onGameProcessPause 이벤트가 콜백 되었습니다. 재연결 시도를 중지합니다.");
                    cancelRetryConnection();
                }
            }
        }
    };

    private Runnable waitServerAckRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                // No connection to resend on: only the flag is cleared; onOpen sends LINK again on
                // the next connection if a token is set.
                if (NXPSessionUtil.isNotConnected(readyState)) {
                    needServerAck = false;
                } else {
                    // Clearing the flag first is required, otherwise waitServerAck inside
                    // linkRequest/unlinkRequest would return early and no new timer would be armed
                    // for the resend.
                    cancelWaitServerAck();
                    // Resends according to the current npToken, not the value that was originally
                    // sent.
                    if (NXStringUtil.isNull(npToken)) {
                        unlinkRequest();
                    } else {
                        linkRequest(npToken);
                    }
                }
            }
        }
    };

    private Runnable notifyCachedMessageRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                // Replays only while connected and with exactly one observer, i.e. right after the
                // first observer registers; this runnable is posted from registration,
                // setDebuggingMode and onOpen.
                if (readyState == NXPReadyState.CONNECTED) {
                    if (sessionMessageObserverList.size() == 1) {
                        for (int i = 0; i < cachedTempMessage.size(); ++i) {
                            JSONObject jsonObject = NXPSessionUtil.stringToJsonObject(cachedTempMessage.get(i));

                            if (jsonObject != null) {
                                notifySessionMessage(jsonObject);
                            }
                        }
                        cachedTempMessage.clear();

                        // Debug messages stay cached until debugging mode is on;
                        // setDebuggingMode(true) posts this runnable again to flush them.
                        if (debuggingMode) {
                            for (int i = 0; i < cachedTempDebugMessage.size(); ++i) {
                                JSONObject jsonObject = NXPSessionUtil.stringToJsonObject(cachedTempDebugMessage.get(i));

                                if (jsonObject != null) {
                                    notifySessionMessage(jsonObject);
                                }
                            }
                            cachedTempDebugMessage.clear();
                        }
                    }
                }
            }
        }
    };

    /**
     * Captures the token at the moment setUserInfo ran, so consecutive changes are sent in order
     * with their own values.
     */
    private Runnable getUpdateUserInfoRunnable(final String capturedNpToken) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Nothing is sent while disconnected; onOpen links with the current npToken
                    // once a connection opens.
                    if (NXPSessionUtil.isConnected(readyState)) {
                        if (NXStringUtil.isNull(capturedNpToken)) {
                            unlinkRequest();
                        } else {
                            linkRequest(capturedNpToken);
                        }
                    }
                }
            }
        };
    }

    private Runnable handleWebSocketOnCloseEventRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                // onClose and onError can both post this runnable for one failure; the early
                // return makes the second run a no-op.
                if (readyState == NXPReadyState.DISCONNECTED) {
                    return;
                }

                readyState = NXPReadyState.DISCONNECTED;
                ToyLog.i("WebSocket", "action", "onClose", "purpose", "checkClose");

                // Stops pings so no tick runs against the closed socket.
                sessionEventTimer.cancelSendPingTimer();

                // Intentional close: retries are cancelled and the flag reset so a later
                // unexpected drop reconnects again.
                if (isForceClose) {
                    cancelRetryConnection();
                    isForceClose = false;
                } else {
                    // Unexpected drop: a reconnect is scheduled and the ack timer dropped, since
                    // onOpen relinks when a token is set.
                    retryConnection();
                    cancelWaitServerAck();
                }
            }
        }
    };


    /**
     * Registered in initialize and removed in dispose.
     */
    private NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {
        @Override
        public void onResume() {
            printDebuggingMessage("WebSocket - onGameProcessResume 이벤트가 콜백 되었습니다. session 서버로 연결을 시도합니다.");
            // Cleared so drops after resuming reconnect normally.
            isForceClose = false;
            workerHandler.post(connectionRunnable);
        }

        @Override
        public void onPause() {
            // Pause handling runs on the worker so it is ordered with connect and close handling.
            workerHandler.post(activityOnPauseRunnable);
        }
    };

    public NXPWebSocketManager() {
        readyState = NXPReadyState.NOT_YET_CONNECTED;
        sessionEventTimer = new NXPSessionEventTimer();

        sessionMessageObserverList = new CopyOnWriteArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());

        messageProcessing = new NXPWebSocketMessageProcessing();
        cachedTempMessage = new CopyOnWriteArrayList<>();
        cachedTempDebugMessage = new CopyOnWriteArrayList<>();
        cachedServerMessage = new CopyOnWriteArrayList<>();

        // If the stored text is not a valid JSON array, the parse failure is only logged and the
        // id list keeps whatever was added before it.
        String cachedMessage = NXToyCommonPreferenceController.getInstance().getCachedSessionMessage();

        try  {
            JSONArray jsonArray =  new JSONArray(cachedMessage);

            for(int index = 0; index < jsonArray.length(); index++) {
                cachedServerMessage.add(jsonArray.getString(index));
            }
        } catch (JSONException e) {
            ToyLog.d("WebSocket - checkDuplicateMessage 중복 메세지 확인을 위한 데이터가 잘못 저장되었습니다");
        }

        // The worker must exist before initialize or any setter, since they all post to
        // workerHandler.
        startWorkerThread();
    }

    private void startWorkerThread() {
        workerThread = new HandlerThread("WebSocket worker thread", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    private void stopWorkerThread() {
        // The field is cleared before quitting; quit discards queued runnables such as a delayed
        // retry or ack timer.
        HandlerThread tempThread = workerThread;
        workerThread = null;

        if (tempThread != null) {
            tempThread.quit();
        }
    }

    @Override
    public void dispose() {
        // The lifecycle observer is removed first so a resume cannot post a new connect;
        // isForceClose is set before disconnect so the close is treated as intentional.
        NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
        cancelWaitServerAck();
        isForceClose = true;
        disconnect();
        stopWorkerThread();
        webSocket = null;
    }

    @Override
    public void initialize(String uuid) {
        ToyLog.d("WebSocket - initialize. uuid:" + uuid);

        // Appended directly to the session server URL in connect.
        this.uuid = uuid;

        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);

        workerHandler.post(connectionRunnable);
    }

    @Override
    public void setUserInfo(Map<String, Object> userInfoMap) {
        // A null map means no user and leads to an UNLINK; otherwise validateUserInfo throws
        // IllegalArgumentException when npToken is missing or not a String.
        ToyLog.d("WebSocket - setUserInfo :" + (userInfoMap == null ? null : userInfoMap.keySet()));
        String npToken = "";

        if (userInfoMap != null) {
            validateUserInfo(userInfoMap);
            npToken = (String) userInfoMap.get(KEY_NPTOKEN);
        }

        // Only a change acts: "" to "abc" posts a LINK with "abc", "abc" to a null map posts an
        // UNLINK, and setting "abc" twice does nothing; the old ack timer is cancelled so the new
        // request arms its own.
        if (!this.npToken.equals(npToken)) {
            cancelWaitServerAck();
            this.npToken = npToken;
            workerHandler.post(getUpdateUserInfoRunnable(npToken));
        }
    }

    @Override
    public void registerMessageObserver(SessionMessageObserver messageObserver) {
        ToyLog.d("WebSocket - registerSessionMessageObserver :" + messageObserver);

        // Registering the same observer twice is ignored; a new one triggers a replay of cached
        // messages on the worker.
        if (sessionMessageObserverList.contains(messageObserver)) {
            return;
        }
        sessionMessageObserverList.add(messageObserver);
        workerHandler.post(notifyCachedMessageRunnable);
    }

    @Override
    public void unregisterMessageObserver(SessionMessageObserver messageObserver) {
        ToyLog.d("WebSocket - unregisterSessionMessageObserver :" + messageObserver);
        sessionMessageObserverList.remove(messageObserver);
    }

    @Override
    public void setDebuggingMode(final boolean debuggingMode) {
        ToyLog.d("WebSocket - setDebuggingMode:" + debuggingMode);
        this.debuggingMode = debuggingMode;
        // Posting the replay lets turning debugging on flush the cached debug messages.
        workerHandler.post(notifyCachedMessageRunnable);
    }

    @Override
    public void skipServerAckProcessing(boolean shouldSkip) {
        ToyLog.d("WebSocket - skipServerAckProcessing:" + shouldSkip);

        // Swaps how acks are recognised; later onMessage calls use the new strategy.
        if (shouldSkip) {
            messageProcessing = new NXPWebSocketSkipServerAckMessageProcessing();
        } else {
            messageProcessing = new NXPWebSocketMessageProcessing();
        }
    }

    private void connect() {
        ToyLog.i("WebSocket", "action", "connect", "purpose", "checkConnectCall", "webSocketReadyState", readyState);

        synchronized (lock) {
            // Returns without action whenever NXPSessionUtil reports the current state cannot
            // start a connection.
            if (NXPSessionUtil.canNotConnectable(readyState)) {
                return;
            }

            // After the first connection the existing client is reused through reconnect() rather
            // than replaced.
            if (webSocket != null) {
                printDebuggingMessage("WebSocket - retryConnect 가 요청 되었습니다.");
                readyState = NXPReadyState.CONNECTING;
                webSocket.reconnect();
                return;
            }

            URI uri;

            try {
                // The uuid is concatenated directly onto the configured base, so base "B" and uuid
                // "u1" give "Bu1"; if the URI cannot be built, nothing connects and no retry is
                // scheduled.
                uri = new URI(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Session) + uuid);
                printDebuggingMessage("WebSocket - getUrl, connectURI : " + uri.toString());
            } catch (Exception e) {
                return;
            }

            webSocket = createWebSocket(uri);
            // CONNECTING is set under the lock so other connect calls see it and stop at the state
            // check.
            readyState = NXPReadyState.CONNECTING;
            webSocket.connect();
        }
    }

    private WebSocketClient createWebSocket(URI uri) {
        // Kept for the manual hostname check in onOpen.
        final String host = uri.getHost();

        return new WebSocketClient(uri) {

            @Override
            public void onOpen(ServerHandshake handshakeData) {
                printDebuggingMessage("WebSocket - onOpen, handshakeData : " + handshakeData.getHttpStatusMessage());

                synchronized (lock) {
                    // 7.0 미만에서는 인증서의 호스트 이름을 직접 검증한다.
                    if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.N) {
                        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        // A mismatch sets DISCONNECTING and closes with code 1000; because
                        // isForceClose is false, the close handler then schedules a reconnect.
                        SSLSession session = ((SSLSocket)this.getSocket()).getSession();

                        if (!hostnameVerifier.verify(host, session)) {
                            readyState = NXPReadyState.DISCONNECTING;
                            close(1000, "No subjectAltNames on the certificate match");
                            return;
                        }
                    }

                    // CONNECTED must be set before linkRequest, which refuses to send in any other
                    // state.
                    readyState = NXPReadyState.CONNECTED;

                    if (NXStringUtil.isNotNull(npToken)) {
                        linkRequest(npToken);
                    }


                    startSendPingTimer();
                    // Connected, so any queued reconnect is removed.
                    cancelRetryConnection();

                    onOpenTimestamp = getCurrentSystemTime();

                    // Example: error at 1000 ms and open at 4500 ms logs a latency of 3500 ms.
                    if (onErrorTimestamp != 0) {
                        ToyLog.i("WebSocket", "action", "onOpen", "purpose", "checkReconnectLatency", "latency", (onOpenTimestamp - onErrorTimestamp));
                        onErrorTimestamp = 0;
                    } else {
                        ToyLog.i("WebSocket", "action", "onOpen", "purpose", "checkOnOpen");
                    }

                    firstRetryConnection = true;

                    // Replays messages cached while no observer existed.
                    workerHandler.post(notifyCachedMessageRunnable);
                }
            }

            @Override
            public void onMessage(String message) {
                ToyLog.d("WebSocket - didReceiveMessage : " + message);

                // Server acks only stop the ack timer and are never passed to observers.
                if (messageProcessing.isServerAck(message)) {
                    printDebuggingMessage(message);
                    cancelWaitServerAck();
                    return;
                }

                JSONObject json = NXPSessionUtil.stringToJsonObject(message);

                if (json == null) {
                    printDebuggingMessage(message);
                    return;
                }

                // Messages lacking any of id, publishTimestamp, payload or type go to the debug
                // channel only.
                if (!validateServerMessage(json)) {
                    printDebuggingMessage(message);
                    return;
                }

                // Duplicates are still acknowledged so the server gets its ack, but observers are
                // not notified again.
                if (checkDuplicateMessage(json)) {
                    sendClientAck(json);
                    return;
                }

                // The id is recorded before notifying so a redelivery arriving next is recognised
                // as a duplicate.
                cachingServerMessage(json);
                notifySessionMessage(json);
                sendClientAck(json);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                printDebuggingMessage("WebSocket - onClose, code : " + code + ", reason : " + reason + ", remote : " + remote + ", isForceClose:" + isForceClose);
                // Close and error both route into the same worker runnable, which handles repeats.
                workerHandler.post(handleWebSocketOnCloseEventRunnable);
            }

            @Override
            public void onError(Exception ex) {
                printDebuggingMessage("WebSocket - onError : " + ex.getMessage());
                onErrorTimestamp = getCurrentSystemTime();
                workerHandler.post(handleWebSocketOnCloseEventRunnable);
            }

            @Override
            protected void onSetSSLParameters(SSLParameters sslParameters) {
				// 7.0 이상에서만 기본 SSL 파라미터를 적용한다.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    super.onSetSSLParameters(sslParameters);
                }
            }
        };
    }

    private void disconnect() {
        // No-op without a client or when the state forbids a disconnect; the close event then
        // reaches handleWebSocketOnCloseEventRunnable.
        if (null == webSocket || NXPSessionUtil.canNotDisconnectable(readyState) ) {
            return;
        }

        readyState = NXPReadyState.DISCONNECTING;
        webSocket.close();
    }

    private void linkRequest(String npToken) {
        if (null == webSocket || NXPSessionUtil.isNotConnected(readyState)) {
            printDebuggingMessage("WebSocket - linkRequest : 연결 상태가 CONNECTED 가 아닌데도 불구하고 linkRequest 요청이 호출 되었습니다.");
            return;
        }

        try {
            // The ack timer is armed before sending, so an ack arriving immediately on the client
            // thread cancels a timer that already exists.
            waitServerAck();
            webSocket.send("{\"type\":\"LINK\", \"npToken\":\"" + npToken + "\"}");
            printDebuggingMessage("WebSocket - linkRequest");
        } catch (WebsocketNotConnectedException e) {
            ToyLog.i("WebSocket", "action", "linkRequest", "purpose", "checkWebsocketNotConnectedException");
            abnormalCaseDisconnect();
        }
    }

    private void unlinkRequest() {
        if (null == webSocket || NXPSessionUtil.isNotConnected(readyState)) {
            printDebuggingMessage("WebSocket - unlinkRequest : 연결 상태가 CONNECTED 가 아닌데도 불구하고 unlinkRequest 요청이 호출 되었습니다.");
            return;
        }

        try {
            waitServerAck();
            webSocket.send("{\"type\":\"UNLINK\"}");
            printDebuggingMessage("WebSocket - unlinkRequest");
        } catch (WebsocketNotConnectedException e) {
            ToyLog.i("WebSocket", "action", "unlinkRequest", "purpose", "checkWebsocketNotConnectedException");
            abnormalCaseDisconnect();
        }
    }

    private void abnormalCaseDisconnect() {
        // Every caller has already checked that webSocket is non-null before reaching here.
        readyState = NXPReadyState.DISCONNECTING;
        webSocket.close();
    }

    /**
     * 수신한 메세지가 중복 되었는지 아닌지를 확인 한다.
     * @return true: 중복 메세지, false : 중복 되지 않는 메세지
     */
    private boolean checkDuplicateMessage(JSONObject json) {
        // A message without an id counts as new; only the ids still held in cachedServerMessage
        // are recognised.
        String messageId;

        try {
            messageId = json.getString(KEY_MESSAGE_ID);
        } catch (JSONException e) {
            ToyLog.d("failed checkDuplicateMessage. exception:" + e.getMessage());
            return false;
        }

        return cachedServerMessage.contains(messageId);
    }

    private void cachingServerMessage(JSONObject json) {
        // Server messages of type DEBUG are neither recorded for duplicate checks nor cached for
        // replay.
        if (json.optString(KEY_MESSAGE_TYPE).equals("DEBUG")) {
            return;
        }

        String messageId;

        try {
            messageId = json.getString(KEY_MESSAGE_ID);
        } catch (JSONException e) {
            ToyLog.d("failed cachingServerMessage. exception:" + e.getMessage());
            return;
        }

        // Keeps at most 20 ids: with 20 stored, the oldest is dropped before the new one is added,
        // and the whole list is persisted each time.
        if (cachedServerMessage.size() >= 20) {
            cachedServerMessage.remove(0);
        }

        cachedServerMessage.add(messageId);
        NXToyCommonPreferenceController.getInstance().cachingSessionMessage(NXJsonUtil.toJsonString(cachedServerMessage));

        // The message text is kept for replay only when no observer is registered.
        if (sessionMessageObserverList.size() < 1) {
            cachedTempMessage.add(json.toString());
        }
    }

    private void sendClientAck(JSONObject json) {
        String msgId = json.optString(KEY_MESSAGE_ID);
        String type = json.optString(KEY_MESSAGE_TYPE);

        // Only UNICAST messages are acknowledged.
        if (!type.equals("UNICAST")) {
            return;
        }

        synchronized (lock) {
            if (null == webSocket || NXPSessionUtil.isNotConnected(readyState)) {
                printDebuggingMessage("WebSocket - client ack : 연결 상태가 CONNECTED 가 아닌데도 불구하고 client ack 송신이 요청 되었습니다.");
                return;
            }

            try {
                printDebuggingMessage("WebSocket - client ack");

                // optLong yields 0 when npsn is absent or 0, in which case the ack identifies the
                // client by uuid instead.
                long npsn = json.optLong(KEY_NPSN);

                if (npsn == 0) {
                    webSocket.send("{\"id\":\"" + msgId + "\",\"type\":\"ACK\",\"uuid\":\"" + this.uuid + "\"}");
                } else {
                    webSocket.send("{\"id\":\"" + msgId + "\",\"type\":\"ACK\",\"npsn\":" + npsn + "}");
                }
            } catch (WebsocketNotConnectedException e) {
                ToyLog.i("WebSocket", "action", "sendClientAck", "purpose", "checkWebsocketNotConnectedException");
                abnormalCaseDisconnect();
            }
        }
    }

    private boolean validateServerMessage(JSONObject json) {
        try {
            // Presence check only; getString throws JSONException when a key is missing, which
            // rejects the message.
            json.getString(KEY_MESSAGE_ID);
            json.getString(KEY_PUBLISH_TIMESTAMP);
            json.getString(KEY_PAYLOAD);
            json.getString(KEY_MESSAGE_TYPE);
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    private void notifySessionMessage(final JSONObject json) {
        // Logging happens on the calling thread; observers are invoked later on the main thread.
        loggingMessageIfNeed(json);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < sessionMessageObserverList.size(); ++i) {
                    sessionMessageObserverList.get(i).onMessage(json.toString());
                }
            }
        });
    }

    private final static String KEY_INFO_LOG_ACTION = "action";
    private final static String KEY_INFO_LOG_PURPOSE = "purpose";
    private final static String KEY_INFO_LOG_MESSAGE_ID = "messageId";
    private final static String KEY_INFO_LOG_MESSAGE_TYPE = "messageType";
    private final static String KEY_INFO_LOG_PAYLOAD = "messagePayload";
    private final static String KEY_INFO_LOG_LATENCY = "latency";
    private final static String KEY_INFO_LOG_READYSTATE = "webSocketReadyState";

    private void loggingMessageIfNeed(JSONObject json) {
        if (null == json) {
            ToyLog.d("json message is null");
            return;
        }

        // Debug messages carry an empty publishTimestamp and so are never logged here.
        String timeStamp = json.optString(KEY_PUBLISH_TIMESTAMP);

        if (NXStringUtil.isNotEmpty(timeStamp)) {
            String payload = json.optString(KEY_PAYLOAD);
            String messageId = json.optString(KEY_MESSAGE_ID);
            String type = json.optString(KEY_MESSAGE_TYPE);
            long timeStampLong = Long.valueOf(timeStamp);

            // Only messages published at or after the last open are logged; published at 5000 and
            // received at 5200 gives latency 200.
            if(timeStampLong - (onOpenTimestamp) >= 0) {
                long latency = System.currentTimeMillis() - timeStampLong;

                ToyLog.i("WebSocket",
                        KEY_INFO_LOG_ACTION, "onMessage",
                        KEY_INFO_LOG_PURPOSE, "checkMessageFromServer",
                        KEY_INFO_LOG_MESSAGE_ID, messageId,
                        KEY_INFO_LOG_MESSAGE_TYPE, type,
                        KEY_INFO_LOG_LATENCY, latency,
                        KEY_INFO_LOG_PAYLOAD, payload
                );
            }
        }
    }

    private void validateUserInfo(Map<String, Object> map) {
        // Throws IllegalArgumentException so setUserInfo never stores a missing or non-String
        // token.
        if (!map.containsKey(KEY_NPTOKEN)) {
            throw new IllegalArgumentException("'npToken' key does not contain in userInfoMap. mapInfo:" + map);
        }

        Object npToken = map.get(KEY_NPTOKEN);
        if (!(npToken instanceof String)) {
            throw new IllegalArgumentException("'npToken' value is not String type. :" + npToken);
        }
    }

    private final static String KEY_NPTOKEN = "npToken";
    private final static String KEY_NPSN = "npsn";

    /**
     * 메세지 옵저버가 등록되지 않았으면 디버그 메세지를 임시 저장하고,
     * 옵저버가 있고 디버그 모드인 경우에만 옵저버에게 전달한다.
     */
    private void printDebuggingMessage(String message) {
        ToyLog.d("printDebuggingMessage : " + message);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(KEY_MESSAGE_TYPE, "DEBUG");
            jsonObject.put(KEY_PAYLOAD, message);
            jsonObject.put(KEY_PUBLISH_TIMESTAMP, "");
            jsonObject.put(KEY_MESSAGE_ID, "");
        } catch (JSONException e) {
            return;
        }

        String msg = jsonObject.toString();

        // With no observers, debug messages are cached; since the trim runs only when the size
        // exceeds 20, the cache can hold up to 21.
        if (sessionMessageObserverList.size() < 1) {
            if (cachedTempDebugMessage.size() > 20) {
                cachedTempDebugMessage.remove(0);
            }

            cachedTempDebugMessage.add(msg);
            return;
        }


        // With observers registered but debugging off, the message is only written to the log.
        if (debuggingMode) {
            notifySessionMessage(jsonObject);
        }
    }

    private long getCurrentSystemTime() {
        return System.currentTimeMillis();
    }

    private void startSendPingTimer() {
        // Each tick runs under the lock; when not connected the timer cancels itself, and a failed
        // ping closes the socket so a reconnect follows.
        sessionEventTimer.startSendPingTimer(new NXPTimerEvent() {
            @Override
            public void onTick() {
                synchronized (lock) {
                    if (null == webSocket || NXPSessionUtil.isNotConnected(readyState)) {
                        printDebuggingMessage("WebSocket - WebSocket ping 전송 : 연결 상태가 CONNECTED 가 아닌데도 불구하고 sendPing 을 시도하였습니다.");
                        sessionEventTimer.cancelSendPingTimer();
                        return;
                    }

                    try {
                        printDebuggingMessage("WebSocket - WebSocket ping 전송");
                        webSocket.sendPing();
                    } catch (WebsocketNotConnectedException e) {
                        ToyLog.i("WebSocket",
                                KEY_INFO_LOG_ACTION, "startSendPingTimer",
                                KEY_INFO_LOG_PURPOSE, "checkWebSocketNotConnectedException"
                        );
                        abnormalCaseDisconnect();
                    }
                }
            }
        });
    }

    private void retryConnection() {
        ToyLog.d("retryConnection. hasPendingRetryConnectionRunnable : " + hasPendingRetryConnectionRunnable + ", firstRetryConnection : " + firstRetryConnection);

        // Example: an open connection drops and reconnects at once; if that attempt fails, the
        // next drop waits 10 seconds, with only one delayed retry queued.
        if (firstRetryConnection) {
            firstRetryConnection = false;
            workerHandler.post(retryConnectionRunnable);
        } else if (!hasPendingRetryConnectionRunnable) {
            workerHandler.postDelayed(retryConnectionRunnable, RETRY_CONNECTION_INTERVAL * 1000);
            hasPendingRetryConnectionRunnable = true;
        }
    }

    private void cancelRetryConnection() {
        // The flag is reset along with the removal so a later retryConnection can queue again.
        hasPendingRetryConnectionRunnable = false;
        workerHandler.removeCallbacks(retryConnectionRunnable);
    }

    private void waitServerAck() {
        // Only one ack timer at a time; a second request before the ack shares the existing
        // deadline.
        if (needServerAck) {
            return;
        }

        workerHandler.postDelayed(waitServerAckRunnable, WAIT_SERVER_ACKNOWLEDGE * 1000);
        needServerAck = true;
    }

    private void cancelWaitServerAck() {
        // Clearing the flag lets the next request arm a fresh timer.
        needServerAck = false;
        workerHandler.removeCallbacks(waitServerAckRunnable);
    }
}
