/*
 * Posts a fixed daily Quran reminder that opens QuranActivity when its broadcast arrives and the
 * daily-Quran reminder preference is on. onReceive reads the message from a string resource and
 * passes it to showDailyQuranNotificationAlarm. That method holds a wake lock while it builds and
 * posts the notification under id 2, then has a Timer release the lock after five seconds.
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
import com.cyrimex.activities.QuranActivity;
import com.cyrimex.utils.Functions;
import com.cyrimex.utils.PreferencesManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Daily quran reminder
 */

public class DailyQuranReceiver extends BroadcastReceiver{

    private PreferencesManager preferencesManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("DailyQuranReceiver", "on receive");

        preferencesManager=new PreferencesManager(context);

        if(preferencesManager.getReminderDailyQuran()){
            // The message is resolved against the receiving context's resources, not passed in the
            // broadcast intent.
            showDailyQuranNotificationAlarm(context,context.getString(R.string.message_daily_quran));
        }

    }

    public void showDailyQuranNotificationAlarm(Context _context, String message) {

        PowerManager powerManager = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock mWakelock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");

        // Acquired without a timeout, so the lock stays held until the TimerTask below releases
        // it.
        mWakelock.acquire();

        String CHANNEL_ID="";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID= Functions.createNotificationChannel(_context);
        }

        Intent intent = new Intent(_context,QuranActivity.class);

        // The request code is the current time truncated to int, giving each posting its own
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(_context, (int) System.currentTimeMillis(), intent, 0);

        NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(_context.getString(R.string.title_daily_quran));


        // The message is split into rows for the expanded inbox view, under the same title as the
        // collapsed notification.
        List<String> messageLines = Functions.splitTextToLine(message);

        for (String line : messageLines) {
            inboxStyle.addLine(line);
        }

        Notification n  = new NotificationCompat.Builder(_context,CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notif)
                .setContentTitle(_context.getString(R.string.title_daily_quran))

                .setStyle(inboxStyle)
                .setContentText(message)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        // These bits are ORed onto the notification after build, adding default sound and
        // vibration to whatever the builder set.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 2 keeps this reminder separate from the other notifications here, so a new one
        // replaces only the previous Quran reminder.
        notificationManager.notify(2, n);


        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
            }
        };
        // The task runs once on the Timer's own thread after 5000 ms and releases the lock
        // acquired above.
        timer.schedule(task, 5000);

    }
}
