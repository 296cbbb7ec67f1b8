package kr.co.callalin.npaccount;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has Google Play services (their signature can't be had here). One shadow class for every test that
 * uses it: Play services' availability objects are singletons, which keep the shadow they got first.
 */
@Implements(GoogleApiAvailabilityLight.class)
public class PlayServicesAvailable {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
