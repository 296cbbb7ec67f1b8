/*
 * Single-method callback through which an NXPKakaoFriendsResult is handed back to the caller.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;

public interface NXPKakaoFriendsListener {
    void onResult(NXPKakaoFriendsResult result);
}
