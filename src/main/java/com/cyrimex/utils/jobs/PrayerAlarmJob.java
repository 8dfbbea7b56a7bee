/*
 * Runs when a prayer alarm job fires. It reads from preferences which prayer is next and how
 * alarms are delivered. If that prayer's alarm is enabled, it either posts a notification or opens
 * the adhan dialog activity, and logs the choice to Firebase Analytics. Whatever happens in the
 * switch, it then calls PrayAlarm.getNextPrayerAlarm and returns SUCCESS; FunctionJob schedules
 * this job under TAG_PRAYER_ALARM.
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
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.evernote.android.job.Job;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyrimex.R;
import com.cyrimex.activities.SplashActivity;
import com.cyrimex.dialogs.AdhanAlertDialogActivity;
import com.cyrimex.utils.PrayAlarm;
import com.cyrimex.utils.PreferencesManager;

import java.util.Random;

public class PrayerAlarmJob extends Job {

    public static final String TAG = PrayerAlarmJob.class.getCanonicalName();
    /**
     * Job tag shared by every prayer scheduler in FunctionJob and also used as the notification
     * channel id.
     */
    public static final String TAG_PRAYER_ALARM = "job_prayer_alarm";

    /**
     * Logs a SELECT_CONTENT event with the delivery type (Notification or Adhan) as item id and
     * the prayer name as content; the name strings, such as Maghreb and Ichae, are what gets
     * logged, so renaming them splits the recorded data.
     */
    private void sendEventAnalytics(String itemId, String adhan) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT, adhan);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        Log.e(TAG, "onRunJob");
        PreferencesManager pref = new PreferencesManager(getContext());
        int currentPrayer = pref.getNextAlarmPrayer();
        String mode = pref.getAlarmMode();
        // 0 = Fajr, 1 = Dhuhr, 2 = Asr, 3 = Maghrib, 4 = Isha; mode "0" = notification, "1" = adhan dialog
        switch (currentPrayer) {
            case 0:
                // Each prayer has its own enable switch; a disabled prayer, an index outside 0 to
                // 4, or a mode other than "0" or "1" skips delivery and analytics but still
                // reaches the call after the switch.
                if (pref.isAlarmFajrEnable()) {
                    switch (mode) {
                        case "0":
                            this.showNotificationAlarm(getContext().getString(R.string.message_alarm_fajr));
                            sendEventAnalytics("Notification", "Fajr");
                            break;
                        case "1":
                            this.openAlarmDialog(getContext().getString(R.string.message_alarm_fajr));
                            sendEventAnalytics("Adhan", "Fajr");
                            break;
                    }
                }
                break;
            case 1:

                if (pref.isAlarmDohrEnable()) {

                    switch (mode) {
                        case "0":
                            this.showNotificationAlarm(getContext().getString(R.string.message_alarm_dohr));
                            sendEventAnalytics("Notification", "Dhuhr");
                            break;
                        case "1":
                            this.openAlarmDialog(getContext().getString(R.string.message_alarm_dohr));
                            sendEventAnalytics("Adhan", "Dhuhr");

                            break;
                    }
                }
                break;

            case 2:
                if (pref.isAlarmAsrEnable()) {
                    switch (mode) {
                        case "0":
                            this.showNotificationAlarm(getContext().getString(R.string.message_alarm_asr));
                            sendEventAnalytics("Notification", "Asr");
                            break;
                        case "1":
                            this.openAlarmDialog(getContext().getString(R.string.message_alarm_asr));
                            sendEventAnalytics("Adhan", "Asr");

                            break;
                    }
                }

                break;
            case 3:
                if (pref.isAlarmMaghrebEnable()) {
                    switch (mode) {
                        case "0":
                            this.showNotificationAlarm(getContext().getString(R.string.message_alarm_maghrib));
                            sendEventAnalytics("Notification", "Maghreb");

                            break;
                        case "1":
                            this.openAlarmDialog(getContext().getString(R.string.message_alarm_maghrib));
                            sendEventAnalytics("Adhan", "Maghreb");

                            break;
                    }
                }
                break;
            case 4:
                if (pref.isAlarmIchaeEnable()) {
                    switch (mode) {
                        case "0":
                            this.showNotificationAlarm(getContext().getString(R.string.message_alarm_ichae));
                            sendEventAnalytics("Notification", "Ichae");

                            break;
                        case "1":
                            this.openAlarmDialog(getContext().getString(R.string.message_alarm_ichae));
                            sendEventAnalytics("Adhan", "Ichae");

                            break;
                    }
                }
                break;
        }
        // Reached on every path, so getNextPrayerAlarm is called after each run whether or not
        // anything was shown.
        PrayAlarm prayAlarm = new PrayAlarm(getContext());
        prayAlarm.getNextPrayerAlarm();
        return Result.SUCCESS;
    }

    /**
     * Starts AdhanAlertDialogActivity with the prayer message in the title extra;
     * FLAG_ACTIVITY_NEW_TASK is required because the job's context is not an Activity, and
     * starting without it throws.
     */
    private void openAlarmDialog(String title) {
        Intent resultIntent = new Intent(getContext(), AdhanAlertDialogActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("title", title);
        getContext().startActivity(resultIntent);
    }

    private void showNotificationAlarm(String title) {
        Intent resultIntent = new Intent(getContext(), SplashActivity.class);
        // Request code 0 and no flags, so every prayer notification shares one PendingIntent that
        // opens SplashActivity with no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, resultIntent, 0);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Prayer Alarm";
            String description = "Prayer Alarm notification";
            // On API 26 and later the channel decides sound and vibration, so it is created at
            // HIGH importance with vibration on for the alarm to be heard and felt.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(PrayerAlarmJob.TAG_PRAYER_ALARM, name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
        Uri alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Unlike the Quran reminders, the prayer message is the content text under the app name
        // title, with no inbox style; setSound and setVibrate only take effect below API 26.
        Notification notification = new NotificationCompat.Builder(getContext(), PrayerAlarmJob.TAG_PRAYER_ALARM)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(title)
                .setAutoCancel(true).setChannelId(PrayerAlarmJob.TAG_PRAYER_ALARM)
                .setSound(alarmSoundUri).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.BLUE, 3000, 3000)
                .setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_stat_notif)
                .setShowWhen(true).setColor(Color.GREEN)
                .setLocalOnly(true).build();
        NotificationManagerCompat manager = NotificationManagerCompat.from(getContext());
        // A random id keeps each prayer alert separate instead of replacing the previous one.
        manager.notify(new Random().nextInt(), notification);
    }
}
