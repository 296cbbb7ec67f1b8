/*
 * Single-method callback through which an NXPKakaoConnectionStatusResult is handed back to the
 * caller.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;

public interface NXPKakaoConnectionStatusListener {
    void onResult(NXPKakaoConnectionStatusResult result);
}
