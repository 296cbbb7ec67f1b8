/*
 * Process-wide holder for the application Context, created lazily on the first getInstance() call
 * through the holder class.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;

public class NxContextManager {
    private Context mContext;

    private static class Singleton {
        private static final NxContextManager INSTANCE = new NxContextManager();
    }

    public static NxContextManager getInstance() {
        return NxContextManager.Singleton.INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps the application context rather than the passed activity; getContext returns null
        // until this runs.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
