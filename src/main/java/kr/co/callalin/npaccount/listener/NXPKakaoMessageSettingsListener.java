/*
 * Single-method callback through which an NXPKakaoMessageSettingsResult is handed back to the
 * caller.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;

public interface NXPKakaoMessageSettingsListener {
    void onResult(NXPKakaoMessageSettingsResult result);
}
