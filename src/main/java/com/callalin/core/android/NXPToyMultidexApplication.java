/*
 * Each manager call comes only after the MultiDexApplication superclass method returns, so
 * multidex setup finishes before any manager code runs.
 */
package com.callalin.core.android;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

/**
 * Multidex Application. 생명주기를 {@link NXPApplicationManager} 에 전달한다.
 */
public class NXPToyMultidexApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        NXPApplicationManager.getInstance().onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NXPApplicationManager.getInstance().onCreate(this);
    }
}
