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

import com.evernote.android.job.Job;
import com.cyrimex.R;
import com.cyrimex.activities.QuranActivity;
import com.cyrimex.utils.Functions;
import com.cyrimex.utils.PreferencesManager;

import java.util.List;
import java.util.Random;

/**
 * Runs for the Friday reminder tag. It posts a notification that opens QuranActivity.
 */
public class FridayAlarmJob extends Job {

    public static final String TAG = FridayAlarmJob.class.getCanonicalName();
    public static final String TAG_FRIDAY_ALARM = "job_friday_alarm";

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        PreferencesManager prefs = new PreferencesManager(getContext());

        // Uses the Friday reminder switch. SUCCESS is returned even when the flag is off.
        boolean isAlarmJumma = prefs.getReminderJumma();
        if (isAlarmJumma) {
            showJummaNotificationAlarm();
        }

        return Result.SUCCESS;
    }

    private void showJummaNotificationAlarm() {
        Intent i = new Intent(getContext(), QuranActivity.class);
        // Lets QuranActivity tell that it was launched from this notification. A time-based
        // request code keeps it apart from the daily Quran notification's PendingIntent, which
        // opens the same activity without this extra.
        i.putExtra("from_notification", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), (int) System.currentTimeMillis(), i, 0);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Prayer Alarm";
            String description = "Prayer Alarm notification";
            // At LOW importance on API 26 and later, the channel mutes the builder's sound and
            // vibration below.
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel id is the Friday tag, so this channel can be configured apart from the
            // prayer and daily channels.
            NotificationChannel channel = new NotificationChannel(FridayAlarmJob.TAG_FRIDAY_ALARM, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(getContext().getString(R.string.app_name));

        List<String> lines = Functions.splitTextToLine(getContext().getString(R.string.message_jumma_quran));
        for (String line : lines) {
            inboxStyle.addLine(line);
        }

        Uri alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The inbox style shows the message split into lines when the notification is expanded.
        // The collapsed view shows the whole message as content text.
        Notification notification = new NotificationCompat.Builder(getContext(), FridayAlarmJob.TAG_FRIDAY_ALARM)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(getContext().getString(R.string.message_jumma_quran))
                .setAutoCancel(true).setChannelId(FridayAlarmJob.TAG_FRIDAY_ALARM)
                .setStyle(inboxStyle).setSound(alarmSoundUri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.BLUE, 3000, 3000)
                .setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_stat_notif)
                .setShowWhen(true).setColor(Color.BLUE)
                .setLocalOnly(true).build();
        NotificationManagerCompat manager = NotificationManagerCompat.from(getContext());
        // A random id keeps each Friday notification separate instead of replacing an earlier one.
        manager.notify(new Random().nextInt(), notification);

    }
}
