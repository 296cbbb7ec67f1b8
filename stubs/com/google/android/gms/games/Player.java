package com.google.android.gms.games;

import android.net.Uri;

/** Stand-in for Play Games' Player (play-services-games is not served): the members the SDK calls. */
public interface Player {
    String getPlayerId();

    String getDisplayName();

    Uri getIconImageUri();

    Uri getHiResImageUri();

    long getLastPlayedWithTimestamp();
}
