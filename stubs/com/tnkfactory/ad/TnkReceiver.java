package com.tnkfactory.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tnk ad SDK's install referrer receiver (see {@link TnkSession}): keeps the referrers it receives.
 */
public class TnkReceiver extends BroadcastReceiver {

    public static final List<String> referrers = new CopyOnWriteArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        referrers.add(intent.getStringExtra("referrer"));
    }
}
