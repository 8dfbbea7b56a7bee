/*
 * Posts the Friday (jumma) reminder when its broadcast arrives and the jumma reminder preference
 * is on. showJummaNotificationAlarm holds a wake lock and builds an expanded notification titled
 * with the app name. Tapping it opens QuranActivity with a from_notification extra. The
 * notification is posted under id 1 with default sound and vibration, and the lock is released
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
import com.cyrimex.activities.QuranActivity;
import com.cyrimex.utils.Functions;
import com.cyrimex.utils.PreferencesManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Friday reminder
 */

public class FridayReceiver extends BroadcastReceiver {

    private PreferencesManager preferencesManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("FridayReceiver", "on receive");

        preferencesManager = new PreferencesManager(context);

        if (preferencesManager.getReminderJumma()) {
            showJummaNotificationAlarm(context, context.getString(R.string.message_jumma_quran));
        }

    }

    public void showJummaNotificationAlarm(Context _context, String message) {

        PowerManager powerManager = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock mWakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");

        // Acquired without a timeout, so the lock stays held until the TimerTask below releases
        // it.
        mWakelock.acquire();

        String CHANNEL_ID = "";

        // Channels exist only from Android O; before that the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = Functions.createNotificationChannel(_context);
        }

        Intent intent = new Intent(_context, QuranActivity.class);
        // Adds a boolean extra, true, that travels with the launch intent into QuranActivity.
        intent.putExtra("from_notification", true);

        // The request code is the current time truncated to int, giving each posting its own
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(_context, (int) System.currentTimeMillis(), intent, 0);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(_context.getString(R.string.app_name));


        List<String> messageLines = Functions.splitTextToLine(message);

        for (String line : messageLines) {
            inboxStyle.addLine(line);
        }

        Notification n = new NotificationCompat.Builder(_context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notif)
                .setContentTitle(_context.getString(R.string.app_name))

                .setStyle(inboxStyle)
                .setContentText(message)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        // Sound and vibration defaults are ORed in after build, on top of what the builder set.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1 is distinct from the ids 0, 2 and 3 used by the other notifications here, so this
        // replaces only the previous Friday reminder.
        notificationManager.notify(1, n);


        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
            }
        };
        timer.schedule(task, 5000);

    }
}
