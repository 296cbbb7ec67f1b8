package com.callalin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Plain stand-in for the platform's servers (Bolt API, store, pages, mailbox, push, analytics...), which are
 * sign-in, billing and game services that can't be had here. One HTTP server on a free loopback port; each server
 * type of the SDK's config is a path prefix of it (see {@link StandInConfig}). Every answer is computed from the
 * request and from what earlier requests stored. Facebook's hosts are served over TLS on a second loopback port
 * (see {@link StandInFacebook}), with the certificate of the test resources' keystore, which only this JVM trusts.
 */
public class StandInServer {

    /** What a route sees of a request. */
    public static class Call {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;
        /** The caller's address as the server sees it. */
        public final String remoteAddress;

        Call(String method, String path, String query, Map<String, String> headers, byte[] body, String remoteAddress) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.remoteAddress = remoteAddress;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The fields of a form post (or of the query). */
        public Map<String, String> form() {
            return StandInServer.form(body.length > 0 ? bodyText() : query);
        }
    }

    /** A route's answer. */
    public static class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Where a redirect (302) sends the browser. */
        public String location;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(int status, String json) {
            return new Answer(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer html(String html) {
            return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer redirect(String location) {
            Answer answer = new Answer(302, "text/plain", new byte[0]);
            answer.location = location;
            return answer;
        }
    }

    public interface Route {
        Answer handle(Call call) throws Exception;
    }

    private final HttpServer httpServer;
    /** Facebook's hosts (graph., m.): their paths are served under "/facebook". */
    private final HttpsServer facebookServer;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());

    public final StandInBolt bolt;
    public final StandInAuth auth;
    public final StandInOptions options;
    public final StandInStore store;
    public final StandInAnalytics analytics;
    public final StandInSocial social;
    public final StandInMembers members;
    public final StandInPush push;
    public final StandInMailbox mailbox;
    public final StandInTwitter twitter;
    public final StandInFacebook facebook;
    public final StandInBoards boards;
    public final StandInAccount account;
    public final StandInLoginPages loginPages;

    private StandInServer() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext("/", exchange -> dispatch(exchange, ""));
        facebookServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        facebookServer.setHttpsConfigurator(new HttpsConfigurator(trustedContext()));
        facebookServer.createContext("/", exchange -> dispatch(exchange, "/facebook"));
        bolt = new StandInBolt(this);
        auth = new StandInAuth(this);
        options = new StandInOptions(bolt);
        members = new StandInMembers(bolt);
        store = new StandInStore(this);
        analytics = new StandInAnalytics(this);
        social = new StandInSocial(bolt);
        push = new StandInPush(this, getUrl());
        mailbox = new StandInMailbox(this);
        twitter = new StandInTwitter(this);
        facebook = new StandInFacebook(this, facebookServer.getAddress().getPort());
        boards = new StandInBoards(this);
        account = new StandInAccount(this, bolt);
        loginPages = new StandInLoginPages(this);
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.httpServer.start();
        server.facebookServer.start();
        System.out.println("[stand-in] serving on " + server.getUrl());
        return server;
    }

    public void stop() {
        httpServer.stop(0);
        facebookServer.stop(0);
        push.stop(getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** "METHOD path status" of every request served, in order. */
    public List<String> getRequestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /**
     * The TLS context of the keystore in the test resources (standin-tls.p12: a self-signed certificate for
     * graph.facebook.test and m.facebook.test): this JVM's HTTPS connections trust it, and only it.
     */
    private static SSLContext trustedContext() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-tls.p12")) {
            char[] password = "standin".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void dispatch(HttpExchange exchange, String prefix) throws IOException {
        String path = prefix + exchange.getRequestURI().getPath();
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
        }
        Call call = new Call(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), headers, readAll(exchange.getRequestBody()),
                exchange.getRemoteAddress().getAddress().getHostAddress());

        Answer answer;
        Route route = routes.get(path);
        // a route registered as "prefix*" serves every path under it
        for (Map.Entry<String, Route> prefixed : routes.entrySet()) {
            String key = prefixed.getKey();
            if (route == null && key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                route = prefixed.getValue();
            }
        }
        try {
            answer = route == null
                    ? Answer.json(404, "{\"errorCode\":404,\"error\":\"not found\",\"errorDescription\":\"" + path + "\"}")
                    : route.handle(call);
        } catch (Exception e) {
            answer = Answer.json(500, "{\"errorCode\":500,\"error\":\"" + e + "\",\"errorDescription\":\"" + path + "\"}");
        }
        String line = call.method + " " + path + " " + answer.status;
        requestLog.add(line);
        System.out.println("[stand-in] " + line);

        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        if (answer.location != null) {
            exchange.getResponseHeaders().set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /** The fields of a url-encoded form or query. */
    public static Map<String, String> form(String text) {
        Map<String, String> form = new TreeMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
