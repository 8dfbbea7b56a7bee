/*
 * Static helpers that schedule reminders through the android-job JobManager, plus one AlarmManager
 * alarm. The exact schedulers for prayer, Friday and daily Quran jobs each cancel every pending
 * job under their tag, compute a target Calendar, and schedule one exact job for the delay between
 * that target and now. The Friday and daily Quran targets come from getNextFriday and
 * getDailyQuranCalendar, and the daily duaa path hands an 08:00 target to AlarmManager. The
 * remaining methods queue PrayerAlarmJob requests with fixed timings; of these, only
 * scheduleAdvancedJob replaces a pending one.
 */
package com.cyrimex.utils.jobs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrimex.AppController;
import com.cyrimex.services.DailyDuaaReceiver;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class FunctionJob {

    public static void scheduleExactPrayerAlarmJob(Calendar calendar) {
        // Cancelling first leaves a single pending prayer job; without it, every reschedule would
        // add another request under the same tag, including those queued by the other prayer
        // schedulers below.
        JobManager.instance().cancelAllForTag(PrayerAlarmJob.TAG_PRAYER_ALARM);

        Log.e("FunctionJob", "scheduleExactPrayerAlarmJob");

        Log.e("FunctionJob", " scheduleExactPrayerAlarmJob date " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime()));

        Calendar current = Calendar.getInstance();
        // The delay is target minus now: a target of 13:05:00 computed at 12:00:00 gives 3,900,000
        // ms.
        long time = calendar.getTimeInMillis() - current.getTimeInMillis();

        Log.e("FunctionJob", "scheduleExactPrayerAlarmJob time : " + time);

        PersistableBundleCompat extras = new PersistableBundleCompat();
        // The key extra records which scheduler built the request; all the exact schedulers store
        // scheduleExactJob.
        extras.putString("key", "scheduleExactJob");

        Log.e("FunctionJob", "scheduleExactJob");

        new JobRequest.Builder(PrayerAlarmJob.TAG_PRAYER_ALARM)
                .setExact(time)
                .setExtras(extras)
                .build()
                .schedule();
    }

    /**
     * Schedules the Friday job for the next Friday at 11:00, replacing any pending one.
     */
    public static void scheduleExactFridayAlarmJob() {
        Log.e("FunctionJob", "scheduleExactFridayAlarmJob");

        Calendar current, broadcastCal;

        JobManager.instance().cancelAllForTag(FridayAlarmJob.TAG_FRIDAY_ALARM);

        current = Calendar.getInstance();

        broadcastCal = getNextFriday();

        long milliSecondsForFriday = broadcastCal.getTimeInMillis() - current.getTimeInMillis();

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("key", "scheduleExactJob");

        new JobRequest.Builder(FridayAlarmJob.TAG_FRIDAY_ALARM)
                .setExact(milliSecondsForFriday)
                .setExtras(extras)
                .build()
                .schedule();

    }

    private static Calendar getNextFriday() {
        Calendar current, broadcastCal;

        current = Calendar.getInstance();

        // Calendar numbers days from Sunday=1 to Saturday=7 with Friday=6, so this is the number
        // of days left until Friday: Wednesday gives 2, Friday gives 0, Saturday gives -1.
        int days = 6 - current.get(Calendar.DAY_OF_WEEK);
        // Saturday's -1 becomes 6, and Friday at or after 11:00 becomes 7 so a passed slot moves
        // to next week; Friday before 11:00 stays 0 and targets today.
        if (days < 0 || (days == 0 && current.get(Calendar.HOUR_OF_DAY) >= 11)) {
            days += 7;
        }

        broadcastCal = (Calendar) current.clone();
        // Adding to DAY_OF_WEEK advances the date by whole days, rolling over month and year ends.
        broadcastCal.add(Calendar.DAY_OF_WEEK, days);

        // Only hour, minute and second are reset; milliseconds stay as in the current time.
        broadcastCal.set(Calendar.HOUR_OF_DAY, 11);
        broadcastCal.set(Calendar.MINUTE, 0);
        broadcastCal.set(Calendar.SECOND, 0);

        Log.e("getNextFriday", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(broadcastCal.getTime()));

        return broadcastCal;
    }

    public static void scheduleExactDailyQuranAlarmJob() {
        Log.e("FunctionJob", "scheduleExactDailyQuranAlarmJob");
        Calendar current, broadcastCal;

        JobManager.instance().cancelAllForTag(DailyQuranAlarmJob.TAG_DAILY_QURAN_ALARM);

        current = Calendar.getInstance();

        broadcastCal = getDailyQuranCalendar();

        long milliSecondsForDailyQuran = broadcastCal.getTimeInMillis() - current.getTimeInMillis();

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("key", "scheduleExactJob");

        new JobRequest.Builder(DailyQuranAlarmJob.TAG_DAILY_QURAN_ALARM)
                .setExact(milliSecondsForDailyQuran)
                .setExtras(extras)
                .build()
                .schedule();
    }

    private static Calendar getDailyQuranCalendar() {
        Calendar broadcastCal = Calendar.getInstance();

        // From 22:00 onward today's slot has passed, so the target moves to tomorrow: at 23:30 it
        // becomes 22:00:00 the next day, while at 21:59 it stays today.
        if (broadcastCal.get(Calendar.HOUR_OF_DAY) >= 22) {
            broadcastCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        broadcastCal.set(Calendar.HOUR_OF_DAY, 22);
        broadcastCal.set(Calendar.MINUTE, 0);
        broadcastCal.set(Calendar.SECOND, 0);

        Log.e("getDailyQuranCalendar", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(broadcastCal.getTime()));

        return broadcastCal;
    }

    /**
     * An AlarmManager alarm rather than a job: it broadcasts to DailyDuaaReceiver. The same
     * PendingIntent replaces the earlier alarm, so at most one stays set.
     */
    public static void scheduleExactDailyDuaaJob() {
        Log.e("FunctionJob", "scheduleExactDailyDuaaJob");
        Context context = AppController.getInstance();

        Calendar broadcastCal = getDailyDuaaCalendar();

        Intent intent = new Intent(context, DailyDuaaReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, and set() is one-shot, so the next
        // day's alarm has to be set again by another call.
        alarmManager.set(AlarmManager.RTC_WAKEUP, broadcastCal.getTimeInMillis(), pendingIntent);
    }

    private static Calendar getDailyDuaaCalendar() {
        Calendar broadcastCal = Calendar.getInstance();

        // At or after 08:00 the target moves to tomorrow, as getDailyQuranCalendar does at 22:00.
        if (broadcastCal.get(Calendar.HOUR_OF_DAY) >= 8) {
            broadcastCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        broadcastCal.set(Calendar.HOUR_OF_DAY, 8);
        broadcastCal.set(Calendar.MINUTE, 0);
        broadcastCal.set(Calendar.SECOND, 0);

        return broadcastCal;
    }

    /**
     * Queues a prayer job to start between 30 and 40 seconds from now, leaving earlier pending
     * prayer jobs in place.
     */
    public static void scheduleJob() {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("key", "scheduleJob");

        Log.e("FunctionJob", "scheduleJob");

        new JobRequest.Builder(PrayerAlarmJob.TAG_PRAYER_ALARM)
                .setExecutionWindow(30_000L, 40_000L)
                .setExtras(extras)
                .build()
                .schedule();
    }

    /**
     * Uses the same 30 to 40 second window but adds a 5 second exponential retry backoff and
     * enforced requirements (any network, no charging or idle). setUpdateCurrent makes it replace
     * a pending prayer job instead of adding one.
     */
    public static void scheduleAdvancedJob() {

        Log.e("FunctionJob", "scheduleAdvancedJob");

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("key", "scheduleAdvancedJob");

        new JobRequest.Builder(PrayerAlarmJob.TAG_PRAYER_ALARM)
                .setExecutionWindow(30_000L, 40_000L)
                .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.EXPONENTIAL)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .setExtras(extras)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    /**
     * Repeats the prayer job every 15 minutes with a 5 minute flex, so each run may start anywhere
     * in the last 5 minutes of its period.
     */
    public static void schedulePeriodicJob() {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("key", "schedulePeriodicJob");

        Log.e("FunctionJob", "schedulePeriodicJob");

        new JobRequest.Builder(PrayerAlarmJob.TAG_PRAYER_ALARM)
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setExtras(extras)
                .setRequiresDeviceIdle(false)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }

    /**
     * Queues one prayer job exactly 60 seconds from now.
     */
    public static void scheduleExactJob() {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("key", "scheduleExactJob");

        Log.e("FunctionJob", "scheduleExactJob");

        new JobRequest.Builder(PrayerAlarmJob.TAG_PRAYER_ALARM)
                .setExact(60_000L)
                .setExtras(extras)
                .build()
                .schedule();
    }

    /**
     * startNow asks for the prayer job to run at once rather than after a delay.
     */
    public static void runJobImmediately() {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("key", "runJobImmediately");

        Log.e("FunctionJob", "runJobImmediately");

        new JobRequest.Builder(PrayerAlarmJob.TAG_PRAYER_ALARM)
                .startNow()
                .setExtras(extras)
                .build()
                .schedule();
    }

    /**
     * Cancels by the numeric id that schedule() returns, not by tag.
     */
    public static void cancelJob(int jobId) {
        Log.e("FunctionJob", "cancelJob");
        JobManager.instance().cancel(jobId);
    }

}
