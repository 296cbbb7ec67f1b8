package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzl extends zzp {
    zzl(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    protected final void doExecute(Api.AnyClient anyClient) {
        zzh signInClient = (zzh) anyClient;
        ((zzv) signInClient.getService()).zzd(new zzk(this), signInClient.zzj());
    }

    protected final Result createFailedResult(Status status) {
        return status;
    }
}
