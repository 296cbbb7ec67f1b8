package com.callalin.standin;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Facebook (under "/facebook"), which the real Facebook SDK reaches over TLS as graph.facebook.test and
 * m.facebook.test: the server sets the SDK's Facebook domain to "facebook.test" with the port of its TLS server.
 * The login page (its OAuth dialog, in the SDK's web view) is a plain form where the user types the account's e-mail
 * (and its name), or cancels: signing in sends the browser to the SDK's redirect address with an access token, the
 * permissions asked as granted and a signed request that names the user, as Facebook's page does; canceling sends it
 * there with access_denied. The feed dialog (sharing) is a plain form too: posting sends the browser to the SDK's
 * redirect with the post's id, canceling to the SDK's cancel address. The Graph API answers the paths NPFacebook's
 * calls make: the user's profile (/me, the fields asked), the user's friends who have signed in to the same app
 * (/me/friends; the run makes friendships with {@link #addFriend}) and the app's deferred app link (a POST of the
 * DEFERRED_APP_LINK event to /APP_ID/activities; the run sets it with {@link #setDeferredAppLink}). A token the login
 * page did not give is refused as Facebook refuses it (OAuthException 190); other paths answer Facebook's error for an
 * unsupported request. Facebook's accounts are made at their first sign-in (or when the run names them).
 */
public class StandInFacebook {

    /** The dialog path of the Graph API version the SDK (7.1.0) asks for. */
    public static final String DIALOG_PATH = "/facebook/v6.0/dialog/oauth";
    private static final String FEED_PATH = "/facebook/v6.0/dialog/feed";
    private static final String GRAPH = "/facebook/v6.0/";
    private static final Gson gson = new Gson();

    /** A Facebook account: its id, name (the last one typed at a sign-in; the e-mail's name until then) and e-mail, its friends, and the apps it has signed in to. */
    private static class Account {
        final long id;
        String name;
        final String email;
        final Set<Account> friends = ConcurrentHashMap.newKeySet();
        final Set<String> apps = ConcurrentHashMap.newKeySet();

        Account(long id, String email) {
            this.id = id;
            this.name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
            this.email = email;
        }
    }

    /** What an access token gives: the account, for the app that asked. */
    private static class Grant {
        final Account account;
        final String appId;

        Grant(Account account, String appId) {
            this.account = account;
            this.appId = appId;
        }
    }

    private final AtomicLong idSequence = new AtomicLong(100004200000000L);
    private final AtomicLong postSequence = new AtomicLong();
    /** Facebook's accounts, by e-mail. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The access tokens given. */
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    /** The deferred app link of each app id. */
    private final Map<String, String> deferredAppLinks = new ConcurrentHashMap<>();
    /** The posts made through the feed dialog, by post id: the link shared. */
    public final Map<String, String> posts = new ConcurrentHashMap<>();

    StandInFacebook(StandInServer server, int tlsPort) {
        FacebookSdk.setFacebookDomain("facebook.test:" + tlsPort);
        server.route(DIALOG_PATH, this::dialog);
        server.route(FEED_PATH, this::feed);
        server.route(GRAPH + "me", call -> graph(call, this::me));
        server.route(GRAPH + "me/friends", call -> graph(call, this::friends));
        server.route(GRAPH + "*", this::activities);
    }

    private Account account(String email) {
        return accounts.computeIfAbsent(email, k -> new Account(idSequence.incrementAndGet(), email));
    }

    public long accountId(String email) {
        return account(email).id;
    }

    /** Two accounts become friends. */
    public void addFriend(String email, String friendEmail) {
        account(email).friends.add(account(friendEmail));
        account(friendEmail).friends.add(account(email));
    }

    /** The app link that installing the app through an ad leads to. */
    public void setDeferredAppLink(String appId, String targetUrl) {
        deferredAppLinks.put(appId, targetUrl);
    }

    /** Forgets the tokens given, as Facebook does when the user logs out of it elsewhere. */
    public void revokeTokens() {
        accessTokens.clear();
    }

    private StandInServer.Answer dialog(StandInServer.Call call) {
        Map<String, String> form = call.form();
        String redirect = form.get("redirect_uri");
        if (form.get("client_id") == null || redirect == null) {
            return StandInServer.Answer.html("<html><body>Invalid app id.</body></html>");
        }
        if (call.method.equals("GET")) {
            return page(DIALOG_PATH, form, new String[]{"client_id", "redirect_uri", "state", "scope"},
                    "<input type=\"text\" name=\"email\"><input type=\"text\" name=\"name\">", "login", "Log in");
        }
        String email = form.get("email");
        if (form.containsKey("cancel") || email == null || email.isEmpty()) {
            return StandInServer.Answer.redirect(redirect + "?error=access_denied&error_reason=user_denied&state=" + encode(form.get("state")));
        }
        Account account = account(email);
        if (form.get("name") != null && !form.get("name").isEmpty()) {
            account.name = form.get("name");
        }
        account.apps.add(form.get("client_id"));
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, new Grant(account, form.get("client_id")));
        String payload = "{\"algorithm\":\"HMAC-SHA256\",\"user_id\":\"" + account.id + "\",\"issued_at\":" + System.currentTimeMillis() / 1000 + "}";
        String signedRequest = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)) + "."
                + Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        return StandInServer.Answer.redirect(redirect + "#access_token=" + token + "&expires_in=5183999&signed_request=" + encode(signedRequest)
                + "&granted_scopes=" + encode(form.get("scope")) + "&state=" + encode(form.get("state")));
    }

    /** The feed dialog: the signed-in user posts the link, or cancels. */
    private StandInServer.Answer feed(StandInServer.Call call) {
        Map<String, String> form = call.form();
        if (call.method.equals("GET")) {
            return page(FEED_PATH, form, new String[]{"app_id", "redirect_uri", "access_token", "link", "name", "description"},
                    "<p>" + escape(form.get("name")) + " " + escape(form.get("link")) + "</p>", "post", "Post");
        }
        String redirect = form.get("redirect_uri");
        Grant grant = form.get("access_token") == null ? null : accessTokens.get(form.get("access_token"));
        if (form.containsKey("cancel")) {
            return StandInServer.Answer.redirect("fbconnect://cancel");
        }
        if (grant == null) {
            return StandInServer.Answer.redirect(redirect + "?error_code=190&error_message=" + encode("Invalid OAuth access token."));
        }
        String postId = grant.account.id + "_" + postSequence.incrementAndGet();
        posts.put(postId, String.valueOf(form.get("link")));
        return StandInServer.Answer.redirect(redirect + "?post_id=" + postId);
    }

    private static StandInServer.Answer page(String action, Map<String, String> form, String[] hidden, String content, String button, String label) {
        StringBuilder page = new StringBuilder("<html><body><form method=\"post\" action=\"" + action + "\">");
        for (String name : hidden) {
            page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(form.get(name))).append("\">");
        }
        return StandInServer.Answer.html(page.append(content)
                .append("<input type=\"submit\" name=\"").append(button).append("\" value=\"").append(label).append("\">")
                .append("<input type=\"submit\" name=\"cancel\" value=\"Cancel\">")
                .append("</form></body></html>").toString());
    }

    private interface GraphPath {
        Object answer(Grant grant, List<String> fields);
    }

    /** A Graph API call of the user of its access token, answering the fields asked. */
    private StandInServer.Answer graph(StandInServer.Call call, GraphPath path) {
        Map<String, String> parameters = call.form();
        Grant grant = parameters.get("access_token") == null ? null : accessTokens.get(parameters.get("access_token"));
        if (grant == null) {
            return error("Invalid OAuth access token.", "OAuthException", 190);
        }
        String fields = parameters.get("fields");
        return StandInServer.Answer.json(200, toJson(path.answer(grant, fields == null ? List.of("id", "name") : List.of(fields.split(",")))));
    }

    private Object me(Grant grant, List<String> fields) {
        return profile(grant.account, fields);
    }

    private Object friends(Grant grant, List<String> fields) {
        List<Object> playing = new ArrayList<>();
        for (Account friend : grant.account.friends) {
            if (friend.apps.contains(grant.appId)) {
                playing.add(profile(friend, fields));
            }
        }
        return Map.of("data", playing, "summary", Map.of("total_count", grant.account.friends.size()));
    }

    private static Map<String, Object> profile(Account account, List<String> fields) {
        Map<String, Object> known = new HashMap<>();
        known.put("id", String.valueOf(account.id));
        known.put("name", account.name);
        known.put("first_name", account.name.split(" ")[0]);
        known.put("last_name", account.name.contains(" ") ? account.name.substring(account.name.indexOf(' ') + 1) : "");
        known.put("email", account.email);
        Map<String, Object> profile = new HashMap<>();
        for (String field : fields) {
            if (known.containsKey(field)) {
                profile.put(field, known.get(field));
            }
        }
        return profile;
    }

    /** POST /APP_ID/activities with the DEFERRED_APP_LINK event: the app's deferred app link, if the run set one. */
    private StandInServer.Answer activities(StandInServer.Call call) throws IOException {
        String[] path = call.path.substring(GRAPH.length()).split("/");
        if (!call.method.equals("POST") || path.length != 2 || !path[1].equals("activities") || !"DEFERRED_APP_LINK".equals(postedForm(call).get("event"))) {
            return error("Unsupported " + call.method.toLowerCase() + " request.", "GraphMethodException", 100);
        }
        String target = deferredAppLinks.get(path[0]);
        if (target == null) {
            return StandInServer.Answer.json(200, "{}");
        }
        String applinkArgs = toJson(Map.of("version", "2", "bridge_args", Map.of("method", "applink"), "method_args", Map.of("target_url", target)));
        return StandInServer.Answer.json(200, toJson(Map.of("applink_args", applinkArgs, "click_time", System.currentTimeMillis() / 1000)));
    }

    /** The fields of the SDK's form post (gzipped, as the SDK sends it). */
    private static Map<String, String> postedForm(StandInServer.Call call) throws IOException {
        if (!"gzip".equals(call.header("Content-Encoding"))) {
            return call.form();
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(call.body))) {
            return StandInServer.form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static StandInServer.Answer error(String message, String type, int code) {
        return StandInServer.Answer.json(400, toJson(Map.of("error", Map.of("message", message, "type", type, "code", code))));
    }

    private static String toJson(Object value) {
        return gson.toJson(value);
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
