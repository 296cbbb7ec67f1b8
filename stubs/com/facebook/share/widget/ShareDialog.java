package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's ShareDialog: the user posts what is shared to the feed of the logged-in Facebook
 * user; the posts are kept (getPosts). With no Facebook user logged in, the user backs out of it (canceled).
 */
public class ShareDialog {
    private static final List<ShareLinkContent> posts = Collections.synchronizedList(new ArrayList<ShareLinkContent>());

    public ShareDialog(Activity activity) {
    }

    public static List<ShareLinkContent> getPosts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** Posts the content; the callback gets the post's id. */
    public void show(ShareLinkContent content, FacebookCallback<String> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            callback.onCancel();
            return;
        }
        posts.add(content);
        callback.onSuccess(accessToken.getUserId() + "_" + posts.size());
    }
}
