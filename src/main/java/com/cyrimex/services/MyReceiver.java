/*
 * On any broadcast, enqueues an empty intent to PrayerAlarmJobService, which decides what to do
 * from stored preferences rather than from the intent.
 */
package com.cyrimex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * BroadcastReceiver to enqueue work
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MyReceiver", "on receive");
        PrayerAlarmJobService.enqueueWork(context,new Intent());
    }
}
