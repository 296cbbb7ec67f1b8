package com.callalin.standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's OAuth 1.0a and REST API (under "/twitter"), which NPTwitter reaches through twitter4j: a
 * request token for the game's consumer key, the sign-in page (a plain form where the user types the account's
 * screen name, or cancels), which sends the browser to the game's callback with a verifier, the access token for
 * that verifier, and the signed-in user's profile and the accounts it follows. Twitter's accounts are made at their
 * first sign-in. twitter4j takes these addresses from its system properties, which the server sets when it starts.
 */
public class StandInTwitter {

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A request token on its way to an access token. */
    private static class Authorization {
        final String callback;
        volatile String verifier;
        volatile String screenName;

        Authorization(String callback) {
            this.callback = callback;
        }
    }

    private final AtomicLong idSequence = new AtomicLong(4400000000L);
    /** Twitter's accounts: screen name to id. */
    private final Map<String, Long> accounts = new ConcurrentHashMap<>();
    /** The accounts each account follows, by screen name. */
    private final Map<String, List<String>> follows = new ConcurrentHashMap<>();
    private final Map<String, Authorization> requestTokens = new ConcurrentHashMap<>();
    /** A live access token to its account's screen name. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    private final String base;

    StandInTwitter(StandInServer server) {
        base = server.getUrl() + "/twitter";
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");

        server.route("/twitter/oauth/request_token", this::requestToken);
        server.route("/twitter/oauth/authenticate", this::authenticate);
        server.route("/twitter/oauth/access_token", this::accessToken);
        server.route("/twitter/1.1/account/verify_credentials.json", call -> {
            String screenName = accessTokens.get(String.valueOf(oauth(call).get("oauth_token")));
            return screenName == null ? unauthorized() : StandInServer.Answer.json(200, userJson(screenName));
        });
        server.route("/twitter/1.1/friends/list.json", call -> {
            String screenName = accessTokens.get(String.valueOf(oauth(call).get("oauth_token")));
            if (screenName == null) {
                return unauthorized();
            }
            StringBuilder users = new StringBuilder();
            for (String followed : follows.getOrDefault(screenName, new ArrayList<>())) {
                users.append(users.length() == 0 ? "" : ",").append(userJson(followed));
            }
            return StandInServer.Answer.json(200, "{\"users\":[" + users + "],\"next_cursor\":0,\"previous_cursor\":0}");
        });
    }

    /** The run's account follows another. */
    public void follow(String screenName, String followedScreenName) {
        accountId(followedScreenName);
        follows.computeIfAbsent(screenName, k -> new ArrayList<>()).add(followedScreenName);
    }

    public long accountId(String screenName) {
        return accounts.computeIfAbsent(screenName, k -> idSequence.incrementAndGet());
    }

    /** The OAuth parameters of a request: its Authorization header's and its form's. */
    private static Map<String, String> oauth(StandInServer.Call call) {
        Map<String, String> params = call.form();
        String header = call.header("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher matcher = OAUTH_PARAM.matcher(header);
            while (matcher.find()) {
                params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static StandInServer.Answer unauthorized() {
        return StandInServer.Answer.json(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
    }

    private static StandInServer.Answer tokenAnswer(String text) {
        return new StandInServer.Answer(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private StandInServer.Answer requestToken(StandInServer.Call call) {
        Map<String, String> oauth = oauth(call);
        if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) {
            return unauthorized();
        }
        String token = UUID.randomUUID().toString();
        requestTokens.put(token, new Authorization(oauth.get("oauth_callback")));
        return tokenAnswer("oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
    }

    /** The sign-in page of a request token; its form sends the browser back to the game's callback. */
    private StandInServer.Answer authenticate(StandInServer.Call call) {
        Map<String, String> form = call.form();
        String token = form.get("oauth_token");
        Authorization authorization = token == null ? null : requestTokens.get(token);
        if (authorization == null) {
            return StandInServer.Answer.html("<html><body>This page is no longer valid.</body></html>");
        }
        if (call.method.equals("GET")) {
            return StandInServer.Answer.html("<html><body><form method=\"post\" action=\"/twitter/oauth/authenticate\">"
                    + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                    + "<input type=\"text\" name=\"screen_name\">"
                    + "<input type=\"submit\" name=\"allow\" value=\"Sign in\">"
                    + "<input type=\"submit\" name=\"cancel\" value=\"Cancel\">"
                    + "</form></body></html>");
        }
        String screenName = form.get("screen_name");
        if (form.containsKey("cancel") || screenName == null || screenName.isEmpty()) {
            requestTokens.remove(token);
            return StandInServer.Answer.redirect(authorization.callback + "?denied=" + token);
        }
        accountId(screenName);
        authorization.screenName = screenName;
        authorization.verifier = UUID.randomUUID().toString();
        return StandInServer.Answer.redirect(authorization.callback + "?oauth_token=" + token + "&oauth_verifier=" + authorization.verifier);
    }

    private StandInServer.Answer accessToken(StandInServer.Call call) {
        Map<String, String> oauth = oauth(call);
        Authorization authorization = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
        if (authorization == null || authorization.verifier == null || !authorization.verifier.equals(oauth.get("oauth_verifier"))) {
            return unauthorized();
        }
        requestTokens.remove(oauth.get("oauth_token"));
        String token = accountId(authorization.screenName) + "-" + UUID.randomUUID();
        accessTokens.put(token, authorization.screenName);
        return tokenAnswer("oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                + "&user_id=" + accountId(authorization.screenName) + "&screen_name=" + authorization.screenName);
    }

    private String userJson(String screenName) {
        long id = accountId(screenName);
        return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"name\":\"" + screenName + "\",\"screen_name\":\"" + screenName
                + "\",\"profile_image_url_https\":\"" + base + "/profile_images/" + id + ".png\"}";
    }
}
