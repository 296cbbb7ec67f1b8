package kr.co.callalin.android.sns.email;

import android.os.Bundle;

/**
 * The answer of an e-mail screen: the code, its text and the bundle (toyresult / toysession) NPEmail hands on.
 */
public interface NPEmailListener {
    void onComplete(int errorCode, String errorMessage, Bundle data);
}
