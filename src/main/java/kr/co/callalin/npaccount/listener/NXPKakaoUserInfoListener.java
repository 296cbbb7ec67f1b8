/*
 * Single-method callback through which an NXPKakaoUserInfoResult is handed back to the caller.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;

public interface NXPKakaoUserInfoListener {
    void onResult(NXPKakaoUserInfoResult result);
}
