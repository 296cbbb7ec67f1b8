package com.callalin.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics servers (the configuration server and the log server of the analytics SDK), under the
 * path prefix {@link #PREFIX}: the time sync and the SDK configuration of the service the request's key-path names,
 * and the log server's POST of a log or an array of logs, which it keeps.
 */
public class StandInAnalytics {

    public static final String PREFIX = "/analytics";

    private static final Gson gson = new Gson();

    /** Every log received, in order. */
    public final List<Map<String, Object>> logs = new CopyOnWriteArrayList<>();
    /** The environment of the SDK configuration (periods, chunk size, storage capacity). */
    public final Map<String, Object> environment = new ConcurrentHashMap<>();
    /** The logs posted while the log server was down: it answered 503. */
    public final List<Map<String, Object>> refusedLogs = new CopyOnWriteArrayList<>();
    /** While the log server is down, it refuses the logs posted. */
    public volatile boolean logServerDown;

    private final StandInServer server;

    StandInAnalytics(StandInServer server) {
        this.server = server;
        environment.put("reloading-period", "10m");
        environment.put("snapshot-period", "10m");
        environment.put("m-log-period", "60s");
        environment.put("m-chunk-count", 100);
        environment.put("m-storage-capacity", 1000);

        server.route(PREFIX + "/v2/configurations/na_time_sync", call -> {
            if (serviceId(call) == null) {
                return StandInServer.Answer.json(400, "{\"error\":\"key-path is missing\"}");
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("nxlog-flag", "true");
            answer.put("log-server", host());
            answer.put("time", format.format(new Date()));
            answer.put("ip-address", call.remoteAddress);
            return StandInServer.Answer.json(200, gson.toJson(answer));
        });
        server.route(PREFIX + "/v2/configurations/na_sdk_config", call -> {
            if (serviceId(call) == null) {
                return StandInServer.Answer.json(400, "{\"error\":\"key-path is missing\"}");
            }
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("default-protocol", "http");
            address.put("address-list", Collections.singletonList(host().substring("http://".length())));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("config-server", address);
            answer.put("log-server", address);
            answer.put("environment", environment);
            return StandInServer.Answer.json(200, gson.toJson(answer));
        });
        server.route(PREFIX + "/client.all", call -> {
            JsonElement body = JsonParser.parseString(call.bodyText());
            List<Map<String, Object>> received = new ArrayList<>();
            if (body.isJsonArray()) {
                received.addAll(gson.fromJson(body, new TypeToken<List<Map<String, Object>>>() {}.getType()));
            } else {
                received.add(gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType()));
            }
            if (logServerDown) {
                refusedLogs.addAll(received);
                return StandInServer.Answer.json(503, "{\"error\":\"log server is down\"}");
            }
            logs.addAll(received);
            return StandInServer.Answer.json(200, "{\"received\":" + received.size() + "}");
        });
    }

    /** The analytics host the game's config names: the SDK's region host, and the log server the time sync names. */
    public static String hostOf(String baseUrl) {
        return baseUrl + PREFIX;
    }

    private String host() {
        return hostOf(server.getUrl());
    }

    private static String serviceId(StandInServer.Call call) {
        if (call.query == null) {
            return null;
        }
        for (String parameter : call.query.split("&")) {
            if (parameter.startsWith("key-path=") && parameter.length() > "key-path=".length()) {
                return parameter.substring("key-path=".length());
            }
        }
        return null;
    }
}
