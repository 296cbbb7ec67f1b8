package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzn extends zzp {
    zzn(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    protected final void doExecute(Api.AnyClient anyClient) {
        zzh signInClient = (zzh) anyClient;
        ((zzv) signInClient.getService()).zze(new zzm(this), signInClient.zzj());
    }

    protected final Result createFailedResult(Status status) {
        return status;
    }
}
