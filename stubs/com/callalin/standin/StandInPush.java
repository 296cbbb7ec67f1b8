package com.callalin.standin;

import com.callalin.core.android.NXPApplicationConfigInterface;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.InetSocketAddress;
import java.net.URI;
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

    private static final Gson gson = new Gson();
    private final StandInServer server;
    private final SessionServer sessionServer;
    private final AtomicLong messageSequence = new AtomicLong();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();

    StandInPush(StandInServer server, String baseUrl) {
        this.server = server;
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
