package com.callalin.mpub.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrer extends BroadcastReceiver {

    String TagStringForLog = "NXAds";
    String TailStringForLog = " SDK is not found";
    String handledKey = "handledInsRef";

    @Override
    public void onReceive(Context context, Intent intent) {
        //로직 1회 실행을 위해.. key값 지정
        if ( intent.getBooleanExtra(handledKey, false) ) {
            Log.e(TagStringForLog, "Install referrer is already called");
            return;
        }
        intent.putExtra(handledKey, true);


        Object obj;
        try {
            obj = Reflection.createDefaultInstance("com.adjust.sdk.AdjustReferrerReceiver");
            Reflection.invokeInstanceMethod(obj, "onReceive",
                    new Class[] { Context.class, Intent.class },
                    context, intent);
        } catch (Exception e){
            Log.i(TagStringForLog, "Adjust" + TailStringForLog);
        }

        try {
            obj = Reflection.createDefaultInstance("com.tnkfactory.ad.TnkReceiver");
            Reflection.invokeInstanceMethod(obj, "onReceive",
                    new Class[] { Context.class, Intent.class },
                    context, intent);
        } catch (Exception e){
            Log.i(TagStringForLog, "Tnk" + TailStringForLog);
        }

        try {
            obj = Reflection.createDefaultInstance("com.google.ads.conversiontracking.InstallReceiver");
            Reflection.invokeInstanceMethod(obj, "onReceive",
                    new Class[] { Context.class, Intent.class },
                    context, intent);
        } catch (Exception e){
            Log.i(TagStringForLog, "Adwords" + TailStringForLog);
        }

    }


}
