/*
 * Runs as the scheduled job for the daily Quran reminder and posts a notification that opens
 * QuranActivity when the user's daily Quran preference is on. onRunJob only checks the preference
 * and delegates the work. showDailyQuranNotificationAlarm registers the channel on API 26+, builds
 * an expanded inbox-style body from the message text and posts it.
 * FunctionJob.scheduleExactDailyQuranAlarmJob schedules this job under TAG_DAILY_QURAN_ALARM, the
 * same string used here as the notification channel id.
 */
package com.cyrimex.utils.jobs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.evernote.android.job.Job;
import com.cyrimex.R;
import com.cyrimex.activities.QuranActivity;
import com.cyrimex.utils.Functions;
import com.cyrimex.utils.PreferencesManager;

import java.util.List;
import java.util.Random;

public class DailyQuranAlarmJob extends Job {

    public static final String TAG = DailyQuranAlarmJob.class.getCanonicalName();
    /**
     * Serves both as the tag FunctionJob schedules and cancels this job by and as the notification
     * channel id, so changing it affects both.
     */
    public static final String TAG_DAILY_QURAN_ALARM = "job_daily_quran_alarm";

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        Log.e(TAG, "onRunJob");
        PreferencesManager pref = new PreferencesManager(getContext());

        // Gated on the daily Quran switch, the one DailyQuranReceiver checks for the same
        // reminder. The result is SUCCESS whether or not a notification is shown.
        boolean isAlarmDailyQuran = pref.getReminderDailyQuran();
        if (isAlarmDailyQuran) {
            showDailyQuranNotificationAlarm();
        }

        return Result.SUCCESS;
    }

    private void showDailyQuranNotificationAlarm() {
        Intent resultIntent = new Intent(getContext(), QuranActivity.class);
        // Request code 0 with no flags means repeated calls get back the same PendingIntent for
        // this activity intent rather than new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, resultIntent, 0);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Prayer Alarm";
            String description = "Prayer Alarm notification";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(DailyQuranAlarmJob.TAG_DAILY_QURAN_ALARM, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(getContext().getString(R.string.title_daily_quran));
        // Each piece returned by Functions.splitTextToLine becomes one line of the expanded view,
        // while the collapsed view shows the whole message as content text.
        List<String> lines = Functions.splitTextToLine(getContext().getString(R.string.message_daily_quran));
        for (String line : lines) {
            inboxStyle.addLine(line);
        }
        Uri alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The vibration pattern alternates off and on in milliseconds, starting with a 1000 ms
        // wait, and the lights blink blue 3000 ms on and 3000 ms off; on API 26+ the channel's
        // settings govern sound and vibration instead.
        Notification notification = new NotificationCompat.Builder(getContext(), DailyQuranAlarmJob.TAG_DAILY_QURAN_ALARM)
                .setContentTitle(getContext().getString(R.string.title_daily_quran))
                .setContentText(getContext().getString(R.string.message_daily_quran))
                .setAutoCancel(true).setChannelId(DailyQuranAlarmJob.TAG_DAILY_QURAN_ALARM)
                .setStyle(inboxStyle).setSound(alarmSoundUri).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.BLUE, 3000, 3000)
                .setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_stat_notif)
                .setShowWhen(true).setColor(Color.BLUE)
                .setLocalOnly(true).build();
        NotificationManagerCompat manager = NotificationManagerCompat.from(getContext());
        // A random id makes each run post a separate notification instead of replacing the
        // previous one, barring a rare id collision.
        manager.notify(new Random().nextInt(), notification);
    }
}
