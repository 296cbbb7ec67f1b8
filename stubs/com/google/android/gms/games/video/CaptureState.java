package com.google.android.gms.games.video;

/** Stand-in for Play Games' CaptureState (play-services-games is not served). */
public interface CaptureState {
    boolean isOverlayVisible();
}
