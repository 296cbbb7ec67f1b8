package kr.co.callalin.npaccount.push.interfaces;

import android.content.Context;

import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The user's push agreements (the policies) on the push server.
 */
public interface NXPPushSetting {
    void getPolicy(Context context, NPListener listener);

    void setPolicy(Context context, NXPPushPolicies policies, String pushKey, NPListener listener);
}
