package com.callalin.standin;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the web login pages the SDK's providers open in a web view, as plain forms: the user types the
 * account (an e-mail), or cancels, and the page sends the browser to the scheme or redirect address the provider
 * catches. Each page's accounts are made at their first sign-in.
 * - Sign in with Apple (Bolt's /page/appleid/login/CLIENT.nx): "nexon://apple-sign-in/complete?token=" the JSON of an id
 *   token whose payload names the user (sub) and e-mail; canceling: ".../fail?error=user_cancelled_authorize".
 * - Nexon Japan's login (NexonJapan's /login): "nxptoy://toylogin.jp-portal.example/authsuccess?memberSN=..&email=..";
 *   canceling: ".../webviewclose".
 * - NXNet's login page (/nxnet/auth/login?prod_id=..&redirect_uri=..): the redirect address with a ticket, which
 *   names the account the sign-in then uses (nxNetAccount); canceling goes nowhere (a page that asks the user to
 *   close the window, which leaves the login dialog).
 */
public class StandInLoginPages {

    private static final String APPLE_COMPLETE = "nexon://apple-sign-in/complete";
    private static final String APPLE_FAIL = "nexon://apple-sign-in/fail";
    private static final String NEXON_JAPAN_CALLBACK = "nxptoy://toylogin.jp-portal.example";

    private final AtomicLong sequence = new AtomicLong(7700000);
    /** Accounts of each page: "page:e-mail" to the account's id. */
    private final Map<String, Long> accounts = new ConcurrentHashMap<>();
    /** NXNet's tickets to their account. */
    private final Map<String, String> nxNetTickets = new ConcurrentHashMap<>();

    StandInLoginPages(StandInServer server) {
        server.route(StandInConfig.prefix(ServerType.Bolt) + "/page/appleid/login/*", this::apple);
        server.route(StandInConfig.prefix(ServerType.NexonJapan) + "/login", this::nexonJapan);
        server.route("/nxnet/auth/login", this::nxNet);
    }

    public long accountId(String page, String email) {
        return accounts.computeIfAbsent(page + ":" + email, k -> sequence.incrementAndGet());
    }

    /** The NXNet account a ticket of the login page was given for, or null. */
    public String nxNetAccount(String ticket) {
        return ticket == null ? null : nxNetTickets.get(ticket);
    }

    /** The page's form: its hidden fields, an e-mail field, a sign-in and a cancel button. */
    private static StandInServer.Answer form(String action, Map<String, String> hidden) {
        StringBuilder page = new StringBuilder("<html><body><form method=\"post\" action=\"" + action + "\">");
        for (Map.Entry<String, String> field : hidden.entrySet()) {
            page.append("<input type=\"hidden\" name=\"").append(field.getKey()).append("\" value=\"")
                    .append(field.getValue().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\">");
        }
        return StandInServer.Answer.html(page.append("<input type=\"text\" name=\"email\">")
                .append("<input type=\"submit\" name=\"login\" value=\"Sign in\">")
                .append("<input type=\"submit\" name=\"cancel\" value=\"Cancel\">")
                .append("</form></body></html>").toString());
    }

    private static boolean canceled(Map<String, String> form) {
        String email = form.get("email");
        return form.containsKey("cancel") || email == null || email.isEmpty();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private StandInServer.Answer apple(StandInServer.Call call) {
        Map<String, String> form = call.form();
        if (call.method.equals("GET")) {
            return form(call.path, Map.of("bundleid", String.valueOf(form.get("bundleid"))));
        }
        if (canceled(form)) {
            return StandInServer.Answer.redirect(APPLE_FAIL + "?error=user_cancelled_authorize");
        }
        String email = form.get("email");
        String payload = "{\"iss\":\"https://appleid.apple.com\",\"aud\":\"" + form.get("bundleid") + "\",\"sub\":\"000" + accountId("apple", email)
                + ".apple\",\"email\":\"" + email + "\"}";
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + base64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        return StandInServer.Answer.redirect(APPLE_COMPLETE + "?token=" + encode("{\"id_token\":\"" + idToken + "\"}"));
    }

    private StandInServer.Answer nexonJapan(StandInServer.Call call) {
        if (call.method.equals("GET")) {
            return form(call.path, Map.of());
        }
        Map<String, String> form = call.form();
        if (canceled(form)) {
            return StandInServer.Answer.redirect(NEXON_JAPAN_CALLBACK + "/webviewclose");
        }
        return StandInServer.Answer.redirect(NEXON_JAPAN_CALLBACK + "/authsuccess?memberSN=" + accountId("nexonjapan", form.get("email"))
                + "&email=" + form.get("email"));
    }

    private StandInServer.Answer nxNet(StandInServer.Call call) {
        Map<String, String> form = call.form();
        String redirect = form.get("redirect_uri");
        if (call.method.equals("GET")) {
            return form(call.path, Map.of("prod_id", String.valueOf(form.get("prod_id")), "redirect_uri", String.valueOf(redirect)));
        }
        if (canceled(form)) {
            return StandInServer.Answer.html("<html><body>You did not sign in. Close this window to go back.</body></html>");
        }
        String ticket = UUID.randomUUID().toString();
        nxNetTickets.put(ticket, String.valueOf(accountId("nxnet", form.get("email"))));
        return StandInServer.Answer.redirect(redirect + "?ticket=" + ticket);
    }
}
