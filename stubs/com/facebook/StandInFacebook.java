package com.facebook;

import java.util.Collection;
import java.util.Map;

/**
 * The Facebook side that the stand-ins share: the user who signs in on Facebook's login screen comes from the run,
 * with the friends Facebook knows (id to name).
 */
public final class StandInFacebook {
    private static volatile AccessToken signingIn;

    private StandInFacebook() {
    }

    /** The user signs in on Facebook's login screen as this user, who has these friends using the app. */
    public static void signInOnFacebook(String userId, String name, Map<String, String> friends) {
        signingIn = new AccessToken(userId, name, friends);
    }

    public static AccessToken takeSigningIn() {
        AccessToken accessToken = signingIn;
        signingIn = null;
        return accessToken;
    }

    public static void logIn(AccessToken accessToken, Collection<String> permissions) {
        if (accessToken != null && permissions != null) {
            accessToken.grant(permissions);
        }
        AccessToken.setCurrentAccessToken(accessToken);
    }

    public static String name(AccessToken accessToken) {
        return accessToken.getName();
    }

    public static Map<String, String> friends(AccessToken accessToken) {
        return accessToken.getFriends();
    }
}
