package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzj extends zzp {
    final GoogleSignInOptions zzcf;
    final Context context;

    zzj(GoogleApiClient googleApiClient, Context context, GoogleSignInOptions googleSignInOptions) {
        super(googleApiClient);
        this.context = context;
        this.zzcf = googleSignInOptions;
    }

    protected final void doExecute(Api.AnyClient anyClient) {
        ((zzv) ((zzh) anyClient).getService()).zzc(new zzi(this), this.zzcf);
    }

    protected final Result createFailedResult(Status status) {
        return new GoogleSignInResult(null, status);
    }
}
