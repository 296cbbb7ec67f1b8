package kr.co.callalin.npaccount.listener;

/**
 * Answers gcmInit: 0 (SUCCESS) when the device has its push token, else the Play services or push error code.
 */
public interface NPGCMListener {
    void onResult(int result);
}
