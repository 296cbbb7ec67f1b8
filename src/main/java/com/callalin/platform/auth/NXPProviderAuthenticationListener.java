package com.callalin.platform.auth;

import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

public interface NXPProviderAuthenticationListener {
    void onSuccess(NXPProviderAuthenticationInfo authenticationInfo);

    void onFailure(int errorCode, String message);
}
