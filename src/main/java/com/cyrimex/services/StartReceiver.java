package com.cyrimex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrimex.utils.PrayAlarm;
import com.cyrimex.utils.jobs.FunctionJob;

public class StartReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-arms the next prayer alarm, plus the Friday and daily Quran jobs and the daily duaa
        // alarm, every time this broadcast arrives.
        Log.e("StartReceiver","onReceive");
        new PrayAlarm(context).getNextPrayerAlarm();

        FunctionJob.scheduleExactFridayAlarmJob();
        FunctionJob.scheduleExactDailyQuranAlarmJob();
        FunctionJob.scheduleExactDailyDuaaJob();
    }
}
