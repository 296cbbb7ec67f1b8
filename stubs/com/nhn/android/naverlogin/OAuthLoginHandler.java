package com.nhn.android.naverlogin;

/** Stand-in for the Naver login SDK's OAuthLoginHandler (the Naver login SDK is not served): the login's outcome. */
public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
