package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;

/**
 * 트위치 프라임 오퍼 리스너
 * <br>The listener for twitch prime offers
 * @see NXPToyTwitchPrimeOffersResult
 *
 */

public interface NXPTwitchPrimeOffersListener {

    /**
     * Receives the NXPToyTwitchPrimeOffersResult for the offers request.
     */
    void onResult(NXPToyTwitchPrimeOffersResult result);
}
