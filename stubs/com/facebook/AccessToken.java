package com.facebook;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the Facebook SDK's AccessToken: the logged-in Facebook user, the permissions granted, and the user's
 * friends who use the app (by id, with their names), as Facebook knows them.
 */
public final class AccessToken {
    private static volatile AccessToken current;

    private final String token = UUID.randomUUID().toString();
    private final String userId;
    private final String name;
    private final Set<String> permissions = new CopyOnWriteArraySet<>();
    private final Map<String, String> friends;

    AccessToken(String userId, String name, Map<String, String> friends) {
        this.userId = userId;
        this.name = name;
        this.friends = Collections.unmodifiableMap(new LinkedHashMap<>(friends));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    void grant(Iterable<String> granted) {
        for (String permission : granted) {
            permissions.add(permission);
        }
    }

    String getName() {
        return name;
    }

    Map<String, String> getFriends() {
        return friends;
    }
}
