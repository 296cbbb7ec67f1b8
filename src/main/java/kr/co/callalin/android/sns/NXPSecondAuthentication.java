package kr.co.callalin.android.sns;

import android.app.Activity;
import android.os.Bundle;

/**
 * A provider that asks the user for a second authentication after the first one.
 */
public interface NXPSecondAuthentication {
    void showSecondAuthentication(Activity activity, Bundle bundle, NPAuthListener listener);
}
