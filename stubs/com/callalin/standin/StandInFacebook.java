package com.callalin.standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Facebook's login page (its OAuth dialog, under "/facebook"), which the real Facebook SDK opens in its
 * web view: a plain form where the user types the account's e-mail, or cancels. Signing in sends the browser to the
 * SDK's redirect address with an access token and a signed request that names the user, as Facebook's page does;
 * canceling sends it there with access_denied. Facebook's accounts are made at their first sign-in.
 */
public class StandInFacebook {

    /** The dialog path of the Graph API version the SDK (7.1.0) asks for. */
    public static final String DIALOG_PATH = "/facebook/v6.0/dialog/oauth";

    private final AtomicLong idSequence = new AtomicLong(100004200000000L);
    /** Facebook's accounts: e-mail to user id. */
    private final Map<String, Long> accounts = new ConcurrentHashMap<>();
    /** The access tokens given, to their user id. */
    public final Map<String, Long> accessTokens = new ConcurrentHashMap<>();

    StandInFacebook(StandInServer server) {
        server.route(DIALOG_PATH, this::dialog);
    }

    public long accountId(String email) {
        return accounts.computeIfAbsent(email, k -> idSequence.incrementAndGet());
    }

    private StandInServer.Answer dialog(StandInServer.Call call) {
        Map<String, String> form = call.form();
        String redirect = form.get("redirect_uri");
        if (form.get("client_id") == null || redirect == null) {
            return StandInServer.Answer.html("<html><body>Invalid app id.</body></html>");
        }
        if (call.method.equals("GET")) {
            StringBuilder page = new StringBuilder("<html><body><form method=\"post\" action=\"" + DIALOG_PATH + "\">");
            for (String name : new String[]{"client_id", "redirect_uri", "state", "scope"}) {
                page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(form.get(name))).append("\">");
            }
            return StandInServer.Answer.html(page.append("<input type=\"text\" name=\"email\">")
                    .append("<input type=\"submit\" name=\"login\" value=\"Log in\">")
                    .append("<input type=\"submit\" name=\"cancel\" value=\"Cancel\">")
                    .append("</form></body></html>").toString());
        }
        String email = form.get("email");
        if (form.containsKey("cancel") || email == null || email.isEmpty()) {
            return StandInServer.Answer.redirect(redirect + "?error=access_denied&error_reason=user_denied&state=" + encode(form.get("state")));
        }
        long userId = accountId(email);
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, userId);
        String payload = "{\"algorithm\":\"HMAC-SHA256\",\"user_id\":\"" + userId + "\",\"issued_at\":" + System.currentTimeMillis() / 1000 + "}";
        String signedRequest = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)) + "."
                + Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        return StandInServer.Answer.redirect(redirect + "#access_token=" + token + "&expires_in=5183999&signed_request=" + encode(signedRequest)
                + "&granted_scopes=" + encode(form.get("scope")) + "&state=" + encode(form.get("state")));
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
