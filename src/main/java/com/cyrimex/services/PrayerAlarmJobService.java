/*
 * Runs the prayer alarm as queued background work. enqueueWork puts it on the JobIntentService
 * queue, and onHandleWork reads the next prayer's index and the alarm mode from preferences. If
 * that prayer's alarm is enabled it posts a notification, and in mode 1 it also opens a dialog
 * activity. It then asks PrayAlarm to schedule the following prayer, with strings resolved through
 * the context that LocaleHelper wraps in attachBaseContext.
 */
package com.cyrimex.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.cyrimex.R;
import com.cyrimex.activities.SplashActivity;
import com.cyrimex.dialogs.AdhanAlertDialogActivity;
import com.cyrimex.utils.Debug;
import com.cyrimex.utils.Functions;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PrayAlarm;
import com.cyrimex.utils.PreferencesManager;

import java.util.Timer;
import java.util.TimerTask;

public class PrayerAlarmJobService extends JobIntentService{



    /**
     * @param context   Context
     * @param work work intent
     */
    public static void enqueueWork(Context context,Intent work) {
        // JobIntentService needs one fixed job id per service class, here 1000, for every enqueue
        // call.
        enqueueWork(context, PrayerAlarmJobService.class, 1000, work);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes getString in this service use the locale that
        // LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void openAlarmDialog(String message){
        // The message is passed as the title extra, and NEW_TASK is set because a service has no
        // activity task to start into.
        Intent alarmDialogIntent=new Intent(getApplicationContext(),AdhanAlertDialogActivity.class);
        alarmDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmDialogIntent.putExtra("title",message);
        startActivity(alarmDialogIntent);
    }


    public void showNotificationAlarm(String message){

        PowerManager powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock mWakelock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "NotificationAlarmTag");
        // The wake lock covers the notification build, and the timer releases it after 5 seconds,
        // then ends its thread.
        mWakelock.acquire();


        // Tapping the notification launches SplashActivity through a PendingIntent whose request
        // code is the current time truncated to int.
        Intent intent = new Intent(this,SplashActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);
        String CHANNEL_ID="";

        // A channel is created only on Android O and later; older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID= Functions.createNotificationChannel(this);
        }

        NotificationCompat.Builder builder=new NotificationCompat.Builder(this,CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_stat_notif);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is used here for prayer alarms, so a new prayer alarm replaces the previous one but
        // not the Friday, Quran or duaa notifications (1, 2, 3).
        notificationManager.notify(0, builder.build());


        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
                timer.cancel();
            }
        };
        timer.schedule(task, 5000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Debug.e("PrayerAlarmJobService","onHandleWork");




        PreferencesManager preferencesManager=new PreferencesManager(getApplicationContext());
        // prayerId is expected to be 0 to 4, for fajr through ichae; any other value falls through
        // the switch and shows nothing.
        int prayerId=preferencesManager.getNextAlarmPrayer();
        // The mode is a string: "0" posts only the notification, "1" also opens the alert dialog,
        // and any other mode shows nothing even if the prayer is enabled.
        String mode=preferencesManager.getAlarmMode();
        switch (prayerId){
            case 0:// fajr
                // If this prayer's alarm is disabled nothing is shown, but the next alarm is still
                // scheduled below.
                if(preferencesManager.isAlarmFajrEnable()) {
                    switch (mode){
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_fajr));
                            break;
                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_fajr));
                            // The notification is posted first, then the dialog is started with
                            // the same message.
                            openAlarmDialog(getString(R.string.message_alarm_fajr));
                            break;
                    }
                }
                break;
            case 1:// dohr
                if(preferencesManager.isAlarmDohrEnable()) {
                    switch (mode){
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_dohr));
                            break;
                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_dohr));
                            openAlarmDialog(getString(R.string.message_alarm_dohr));
                            break;
                    }
                }
                break;
            case 2:// asr
                if(preferencesManager.isAlarmAsrEnable()) {
                    switch (mode){
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_asr));
                            break;
                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_asr));
                            openAlarmDialog(getString(R.string.message_alarm_asr));
                            break;
                    }
                }
                break;
            case 3:// maghreb
                if(preferencesManager.isAlarmMaghrebEnable()) {
                    switch (mode){
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_maghrib));
                            break;
                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_maghrib));
                            openAlarmDialog(getString(R.string.message_alarm_maghrib));
                            break;
                    }
                }
                break;
            case 4:// ichae
                if(preferencesManager.isAlarmIchaeEnable()) {
                    switch (mode){
                        case "0":
                            showNotificationAlarm(getString(R.string.message_alarm_ichae));
                            break;
                        case "1":
                            showNotificationAlarm(getString(R.string.message_alarm_ichae));
                            openAlarmDialog(getString(R.string.message_alarm_ichae));
                            break;
                    }
                }
                break;
        }

        // This runs for every prayerId and mode, so the alarm chain continues after each firing
        // whether or not anything was shown.
        PrayAlarm prayAlarm=new PrayAlarm(getApplicationContext());
        prayAlarm.getNextPrayerAlarm();

        stopSelf();


    }




}
