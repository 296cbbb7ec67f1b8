/*
 * Receives broadcasts, logs the referrer extra and the result state, then relays the same intent
 * to other receivers. It reads this receiver's own manifest meta-data and treats each value as a
 * class name. It creates that class with its no-argument constructor and calls its onReceive with
 * the original context and intent.
 */
package com.callalin.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.callalin.core.toylog.ToyLog;

public class NXPInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer = intent.getStringExtra("referrer");
        ToyLog.dd("isOrderedBroadCast:" + isOrderedBroadcast() + ", resultCode:" + getResultCode() + ", resultData:" + getResultData());
        ToyLog.dd("onReceive Context:" + context + " intent:" + intent);
        ToyLog.dd("referrer:" + referrer);

        dispatchEvent(context, intent);
    }

    private void dispatchEvent(Context context, Intent intent){
        if (intent == null) {
            ToyLog.d("intent is null in dispatchEvent");
            return;
        }

        try{
            ToyLog.dd("componentName:" + intent.getComponent());
            // Looks up the receiver entry named by the intent's component; a NameNotFoundException
            // stops the whole relay.
            ActivityInfo ai = context.getPackageManager().getReceiverInfo(intent.getComponent(), PackageManager.GET_META_DATA);

            // forward the broadcast to every receiver class named in the meta-data
            if (ai.metaData == null) {
                ToyLog.dd("no meta-data for receiver");
                return;
            }
            for (String subKey : ai.metaData.keySet()) {
                String converterClassName = ai.metaData.getString(subKey);
                ToyLog.dd("meta key:" + subKey + " , meta value:" + converterClassName);
                // Each entry fails on its own: a non-string value gives a null name, and that, a
                // missing class or a failed cast is caught and logged before the loop moves on.
                try {
                    BroadcastReceiver receiver =  (BroadcastReceiver) Class.forName(converterClassName).newInstance();
                    if(receiver != null) {
                        receiver.onReceive(context, intent);
                    }
                } catch (Exception e) {
                    ToyLog.dd("BroadcastReceiver class not found. name:" + converterClassName);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.dd("Package name not found. error:" + e.toString());
        }
    }
}
