package com.callalin.mpub.ads;

import android.util.Log;

class NXLog{

    private static final String TAG = "com.callalin.mpub.ads";

    static void v(String msg){
        if(NXAdsInstance.debugMode){
            Log.v(TAG, msg);
        }
    }

    static void d(String msg){
        if(NXAdsInstance.debugMode){
            Log.d(TAG, msg);
        }
    }

    static void i(String msg){
        if(NXAdsInstance.debugMode){
            Log.i(TAG, msg);
        }
    }

    static void w(String msg){
        if(NXAdsInstance.debugMode){
            Log.w(TAG, msg);
        }
    }

    static void e(String msg){
        if(NXAdsInstance.debugMode){
            Log.e(TAG, msg);
        }
    }

}
