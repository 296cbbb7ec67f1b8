package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Stand-in for Play Games' Videos API (play-services-games is not served): the calls the SDK makes. */
public interface Videos {
    interface CaptureStateResult extends Result {
        CaptureState getCaptureState();
    }

    PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient apiClient);

    Intent getCaptureOverlayIntent(GoogleApiClient apiClient);
}
