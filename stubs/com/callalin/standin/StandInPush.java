package com.callalin.standin;

import com.callalin.core.android.NXPApplicationConfigInterface;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the platform's push server and its session socket server, which can't be had here.
 * Push server (under "/push", JSON): a device registers its FCM token for a user (an empty token: none), reads and
 * sets the user's push policies (the platform's "1" ad push and "2" night ad push, and the game's push kinds), and
 * reports pushes received (ack) and opened (click). Push version 1's Bolt paths register the push key and turn the
 * user's push on or off. Every call names a logged-in user (npsn), else it answers 5001.
 * The session socket is a websocket server (Java-WebSocket) on another free loopback port; a device connects with
 * its uuid, links the user of an npToken (LINK, answered LINK_ACK), unlinks (UNLINK, UNLINK_ACK), and acknowledges
 * the server's UNICAST messages (ACK).
 */
public class StandInPush {

    /** Path of the session socket under the Session prefix; the SDK appends the device's uuid. */
    public static final String SESSION_PATH = "/ws/sdk/v1/connect?uuid=";

    /** The session socket URL of each running stand-in server, by the server's base URL (read by StandInConfig). */
    private static final Map<String, String> sessionUrls = new ConcurrentHashMap<>();

    /** A device's session socket, as the server sees it. */
    public static class Session {
        public final String uuid;
        final WebSocket socket;
        /** npsn of the linked user; 0 while none is linked. */
        public volatile long linkedNpsn;
        public final List<String> received = new CopyOnWriteArrayList<>();
        public final List<String> acknowledged = new CopyOnWriteArrayList<>();
        public final AtomicInteger pongs = new AtomicInteger();

        Session(String uuid, WebSocket socket) {
            this.uuid = uuid;
            this.socket = socket;
        }
    }

    /** A user's push state on the server. */
    public static class PushUser {
        /** The FCM token of each device (udid) of the user. */
        public final Map<String, String> tokens = new ConcurrentHashMap<>();
        public final Map<String, Boolean> toyPolicies = new ConcurrentHashMap<>();
        public final Map<String, Boolean> gamePolicies = new ConcurrentHashMap<>();
        /** Push version 1: the push key, and whether push is on. */
        public volatile String pushKey = "";
        public volatile boolean pushOn;
        public volatile long pushStatusAt;

        PushUser() {
            toyPolicies.put(AD_POLICY, false);
            toyPolicies.put(NIGHT_POLICY, false);
        }
    }

    private static final String AD_POLICY = "1";
    private static final String NIGHT_POLICY = "2";
    private static final Gson gson = new Gson();
    private final StandInServer server;
    private final SessionServer sessionServer;
    private final AtomicLong messageSequence = new AtomicLong();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<Long, PushUser> pushUsers = new ConcurrentHashMap<>();
    /** The bodies of the pushes received (ack) and opened (click) that devices reported. */
    public final List<Map<String, Object>> acks = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> clicks = new CopyOnWriteArrayList<>();

    StandInPush(StandInServer server, String baseUrl) {
        this.server = server;
        pushRoute("/sdk/push/token", true, this::registerToken);
        pushRoute("/sdk/push/policy", true, this::policy);
        // a push can arrive on a device whose user has logged out
        pushRoute("/sdk/push/ack", false, (call, body, user) -> report(acks, body));
        pushRoute("/sdk/push/click", true, (call, body, user) -> report(clicks, body));
        server.bolt.route("/sdk/registerPush.nx", NXToyCryptoType.NPSN, true, call -> {
            pushUser(call.npsn).pushKey = call.string("pushKey");
            return StandInBolt.BoltAnswer.ok(null);
        });
        server.bolt.route("/sdk/onPush.nx", NXToyCryptoType.NPSN, true, call -> setPushOn(call, true));
        server.bolt.route("/sdk/offPush.nx", NXToyCryptoType.NPSN, true, call -> setPushOn(call, false));
        sessionServer = new SessionServer();
        sessionServer.start();
        try {
            if (!sessionServer.started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the session socket server did not start");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        String sessionUrl = "ws://127.0.0.1:" + sessionServer.getPort()
                + StandInConfig.prefix(NXPApplicationConfigInterface.ServerType.Session) + SESSION_PATH;
        sessionUrls.put(baseUrl, sessionUrl);
        System.out.println("[stand-in] session socket on " + sessionUrl);
    }

    static String sessionUrlOf(String baseUrl) {
        return sessionUrls.get(baseUrl);
    }

    void stop(String baseUrl) {
        sessionUrls.remove(baseUrl);
        try {
            sessionServer.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The user's push state (a new user has agreed to nothing). */
    public PushUser pushUser(long npsn) {
        return pushUsers.computeIfAbsent(npsn, key -> new PushUser());
    }

    private interface PushRoute {
        StandInServer.Answer handle(StandInServer.Call call, JsonObject body, StandInBolt.User user);
    }

    /** A push server path: its JSON body (or query) names the user by npsn, who must be a signed-in user if needsUser. */
    private void pushRoute(String path, boolean needsUser, PushRoute route) {
        server.route(StandInConfig.prefix(NXPApplicationConfigInterface.ServerType.Push) + path, call -> {
            JsonObject body = call.body.length == 0 ? new JsonObject() : gson.fromJson(call.bodyText(), JsonObject.class);
            if (call.query != null) {
                for (String pair : call.query.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    body.addProperty(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
                }
            }
            long npsn = body.has("npsn") ? body.get("npsn").getAsLong() : 0;
            StandInBolt.User user = server.bolt.users.get(npsn);
            if (user == null && needsUser) {
                return StandInServer.Answer.json(400, "{\"errorCode\":" + NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()
                        + ",\"error\":\"not a signed-in user\",\"errorDescription\":\"npsn " + npsn + "\"}");
            }
            return route.handle(call, body, user);
        });
    }

    private static StandInServer.Answer ok() {
        return StandInServer.Answer.json(200, "{\"errorCode\":0}");
    }

    private StandInServer.Answer registerToken(StandInServer.Call call, JsonObject body, StandInBolt.User user) {
        String udid = body.get("udid").getAsString();
        String token = body.has("token") ? body.get("token").getAsString() : "";
        if (token.isEmpty()) {
            pushUser(user.npsn).tokens.remove(udid);
        } else {
            pushUser(user.npsn).tokens.put(udid, token);
        }
        return ok();
    }

    /** GET: the user's policies, with their names; POST: sets the toy and game policies given. */
    private StandInServer.Answer policy(StandInServer.Call call, JsonObject body, StandInBolt.User user) {
        PushUser pushUser = pushUser(user.npsn);
        if ("POST".equals(call.method)) {
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("toy").entrySet()) {
                pushUser.toyPolicies.put(entry.getKey(), entry.getValue().getAsBoolean());
            }
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("game").entrySet()) {
                pushUser.gamePolicies.put(entry.getKey(), entry.getValue().getAsBoolean());
            }
            return ok();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", 0);
        answer.add("push", policies(pushUser.toyPolicies));
        answer.add("kind", policies(pushUser.gamePolicies));
        return StandInServer.Answer.json(200, answer.toString());
    }

    private static JsonObject policies(Map<String, Boolean> agreements) {
        JsonObject policies = new JsonObject();
        for (Map.Entry<String, Boolean> entry : agreements.entrySet()) {
            JsonObject policy = new JsonObject();
            policy.addProperty("enable", entry.getValue());
            policy.addProperty("name", AD_POLICY.equals(entry.getKey()) ? "Ad push"
                    : NIGHT_POLICY.equals(entry.getKey()) ? "Night ad push" : "Game push " + entry.getKey());
            policies.add(entry.getKey(), policy);
        }
        JsonObject holder = new JsonObject();
        holder.add("policies", policies);
        return holder;
    }

    private static StandInServer.Answer report(List<Map<String, Object>> reports, JsonObject body) {
        reports.add(gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType()));
        return ok();
    }

    private StandInBolt.BoltAnswer setPushOn(StandInBolt.BoltCall call, boolean on) {
        PushUser pushUser = pushUser(call.npsn);
        pushUser.pushOn = on;
        pushUser.pushStatusAt = System.currentTimeMillis();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", on ? "on" : "off");
        result.put("createdAt", pushUser.pushStatusAt);
        return StandInBolt.BoltAnswer.ok(result);
    }

    /** The server pings the device's socket (the device's websocket answers with a pong). */
    public void ping(String uuid) {
        sessions.get(uuid).socket.sendPing();
    }

    /** Sends a UNICAST message to the device; returns its id. */
    public String sendMessage(String uuid, String payload) {
        Session session = sessions.get(uuid);
        JsonObject message = new JsonObject();
        message.addProperty("id", "msg-" + messageSequence.incrementAndGet());
        message.addProperty("type", "UNICAST");
        message.addProperty("publishTimestamp", String.valueOf(System.currentTimeMillis()));
        message.addProperty("payload", payload);
        if (session.linkedNpsn != 0) {
            message.addProperty("npsn", session.linkedNpsn);
        }
        session.socket.send(message.toString());
        return message.get("id").getAsString();
    }

    private void onSessionMessage(Session session, String text) {
        session.received.add(text);
        JsonObject message = gson.fromJson(text, JsonObject.class);
        String type = message.has("type") ? message.get("type").getAsString() : "";
        switch (type) {
            case "LINK":
                String npToken = message.has("npToken") ? message.get("npToken").getAsString() : "";
                for (StandInBolt.User user : server.bolt.users.values()) {
                    if (npToken.equals(user.npToken)) {
                        session.linkedNpsn = user.npsn;
                        session.socket.send("{\"type\":\"LINK_ACK\"}");
                        return;
                    }
                }
                // an unknown npToken links no one and gets no acknowledgement
                return;
            case "UNLINK":
                session.linkedNpsn = 0;
                session.socket.send("{\"type\":\"UNLINK_ACK\"}");
                return;
            case "ACK":
                session.acknowledged.add(message.get("id").getAsString());
                return;
            default:
                return;
        }
    }

    private class SessionServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        SessionServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String uuid = "";
            String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("uuid=")) {
                        uuid = pair.substring(5);
                    }
                }
            }
            Session session = new Session(uuid, conn);
            conn.setAttachment(session);
            sessions.put(uuid, session);
            System.out.println("[stand-in] session socket opened: " + handshake.getResourceDescriptor());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            System.out.println("[stand-in] session socket got: " + message);
            onSessionMessage(conn.<Session>getAttachment(), message);
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata frame) {
            super.onWebsocketPong(conn, frame);
            Session session = conn.getAttachment();
            if (session != null) {
                session.pongs.incrementAndGet();
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Session session = conn.getAttachment();
            if (session != null) {
                sessions.remove(session.uuid, session);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.out.println("[stand-in] session socket error: " + ex);
        }
    }
}
