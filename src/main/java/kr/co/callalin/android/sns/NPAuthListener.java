package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * A provider's answer: the code (0 = success or an NXToyErrorCode value), a description, and the provider's data
 * (KEY_ID, KEY_ACCESSTOKEN, KEY_EMAIL... or the dialog providers' toyresult / toysession).
 */
public interface NPAuthListener {
    void onResult(int resultCode, String resultDesc, Bundle data);
}
