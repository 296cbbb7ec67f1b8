package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The phone number policy: whether the service has it and the user is subscribed, the user's registered phone
 * number, its registration and removal. Answers NXToyPhoneNumberPolicyResult.
 */
public interface NXPPhoneNumberPolicy {
    void hasPolicy(Context context, NPListener listener);

    void getPolicy(Context context, String phoneNumber, NPListener listener);

    void putPolicy(String phoneNumber, NPListener listener);

    void deletePolicy(String phoneNumber, NPListener listener);
}
