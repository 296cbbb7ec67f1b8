package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the Facebook SDK's GraphRequest: the "me" and "my friends" requests, answered from the logged-in
 * user (StandInFacebook) instead of Facebook's Graph API.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects);
    }

    private final Runnable call;

    private GraphRequest(Runnable call) {
        this.call = call;
    }

    public static GraphRequest newMeRequest(final AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(accessToken == null ? null : user(accessToken.getUserId(), accessToken.getName()));
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(final AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null);
                    return;
                }
                JSONArray friends = new JSONArray();
                for (Map.Entry<String, String> friend : accessToken.getFriends().entrySet()) {
                    friends.put(user(friend.getKey(), friend.getValue()));
                }
                callback.onCompleted(friends);
            }
        });
    }

    public void executeAsync() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(call);
    }

    private static JSONObject user(String id, String name) {
        try {
            return new JSONObject().put("id", id).put("name", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
