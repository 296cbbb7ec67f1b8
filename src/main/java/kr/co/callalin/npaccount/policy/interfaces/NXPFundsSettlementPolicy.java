package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The funds settlement policy: the user's status under it and the registration of the user's birth month (yyyyMM).
 * Answers NXToyFundsSettlementPolicyResult.
 */
public interface NXPFundsSettlementPolicy {
    void getPolicy(Context context, NPListener listener);

    void putPolicy(Context context, String birthDate, NPListener listener);
}
