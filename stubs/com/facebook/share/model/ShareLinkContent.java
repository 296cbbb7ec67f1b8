package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/** Stand-in for the Facebook SDK's share content: a link with its quote, or a photo. */
public class ShareLinkContent {
    private final Uri contentUrl;
    private final String quote;
    private final Bitmap photo;

    public ShareLinkContent(Uri contentUrl, String quote) {
        this(contentUrl, quote, null);
    }

    public ShareLinkContent(Bitmap photo) {
        this(null, null, photo);
    }

    private ShareLinkContent(Uri contentUrl, String quote, Bitmap photo) {
        this.contentUrl = contentUrl;
        this.quote = quote;
        this.photo = photo;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public Bitmap getPhoto() {
        return photo;
    }
}
