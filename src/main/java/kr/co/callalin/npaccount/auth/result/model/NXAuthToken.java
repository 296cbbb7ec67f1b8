package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * An SNS's tokens: sns is its service name.
 */
public class NXAuthToken extends NXClassInfo {
    public String sns;
    public String accessToken;
    public String secretToken;
}
