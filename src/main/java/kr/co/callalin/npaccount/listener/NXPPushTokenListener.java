package kr.co.callalin.npaccount.listener;

/**
 * Receives the device's push (FCM) token that gcmInit got.
 */
public interface NXPPushTokenListener {
    void onResult(String pushToken);
}
