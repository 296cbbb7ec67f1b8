package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;

/**
 *
 * <br>트위치 프라임 멤버십 정보 유무를 전달 받는 리스너
 * <br>The listener to get twitch prime membership info
 * @see NXPToyTwitchPrimeMembershipResult
 *
 */
public interface NXPTwitchPrimeMembershipListener {

    /**
     * 파라미터: NXPToyTwitchPrimeMembershipResult
     * @param result 트위치 프라임 멤버십 정보 결과
     */
    public void onResult(NXPToyTwitchPrimeMembershipResult result);
}
