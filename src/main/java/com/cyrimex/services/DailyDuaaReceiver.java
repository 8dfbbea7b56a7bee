/*
 * Posts a notification with a randomly picked duaa when its broadcast arrives, but only while the
 * daily-duaa reminder is on in preferences. onReceive checks the setting and hands off to
 * showDailyDuaaNotificationAlarm. That method holds a wake lock, builds an expanded inbox
 * notification that opens DouaeActivity and posts it under id 3. A Timer then releases the lock
 * five seconds later.
 */
package com.cyrimex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cyrimex.R;
import com.cyrimex.activities.DouaeActivity;
import com.cyrimex.utils.Functions;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DuasHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Daily duaa
 */

public class DailyDuaaReceiver extends BroadcastReceiver {
    private PreferencesManager preferencesManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("DailyDuaaReceiver", "on receive");

        // A fresh PreferencesManager is made on every broadcast, so the field carries state only
        // within one onReceive call.
        preferencesManager = new PreferencesManager(context);

        if (preferencesManager.getReminderDailyDuaa()) {
            showDailyDuaaNotificationAlarm(context);
        }

    }

    public void showDailyDuaaNotificationAlarm(Context context) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock mWakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");

        // Acquired without a timeout, so the lock stays held until the TimerTask below releases
        // it.
        mWakelock.acquire();

        String CHANNEL_ID = "";

        // Notification channels exist only from Android O, so the channel is created there; older
        // versions ignore the builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = Functions.createNotificationChannel(context);
        }

        Intent intent = new Intent(context, DouaeActivity.class);

        // The current time, truncated to int, serves as the request code, so each posting gets its
        // own PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(context.getString(R.string.title_daily_duaa));


        String message = getRandomDouaeMessage(context);

        // Each returned line becomes one row of the expanded view, while the full message is also
        // the collapsed content text.
        List<String> messageLines = Functions.splitTextToLine(message);

        for (String line : messageLines) {
            inboxStyle.addLine(line);
        }

        Notification n = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notif)
                .setContentTitle(context.getString(R.string.title_daily_duaa))

                .setStyle(inboxStyle)
                .setContentText(message)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 3 differs from the ids 0, 1 and 2 used by the other notifications in these files, so
        // a new duaa replaces only the previous duaa.
        notificationManager.notify(3, n);


        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
                timer.cancel();
            }
        };
        // The wake lock is released 5 seconds after posting, on the Timer's thread, long after
        // onReceive has returned; the Timer then ends its thread.
        timer.schedule(task, 5000);

    }

    /**
     * Builds a new DuasHelper on each call and returns the text of whichever duaa it picks.
     */
    private String getRandomDouaeMessage(Context context) {
        return new DuasHelper(context).getRandomDouae().getText();
    }
}
