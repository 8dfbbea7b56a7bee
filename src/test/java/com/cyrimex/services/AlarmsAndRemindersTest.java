/*
 * Tests for prayer alarms, Friday and daily Quran reminders, the daily duaa and boot handling, run
 * under Robolectric with android-job's JobManager. Jobs are scheduled through FunctionJob and run
 * by runJob. The tests then check the posted notifications, the activity each one opens and the
 * next pending request. Settings screens are driven by clicking rows of their list view, and
 * receivers are either called directly or reached through a fired shadow alarm. setUp clears every
 * job request first, because runJob and the counting assertions look at whatever requests exist
 * for a tag.
 */
package com.cyrimex.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.cyrimex.R;
import com.cyrimex.activities.DouaeActivity;
import com.cyrimex.activities.QuranActivity;
import com.cyrimex.activities.SplashActivity;
import com.cyrimex.dialogs.AdhanAlertDialogActivity;
import com.cyrimex.settings.PreferencesAlarm;
import com.cyrimex.settings.PreferencesNotification;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DuasHelper;
import com.cyrimex.utils.jobs.DailyQuranAlarmJob;
import com.cyrimex.utils.jobs.FridayAlarmJob;
import com.cyrimex.utils.jobs.FunctionJob;
import com.cyrimex.utils.jobs.PrayerAlarmJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsAndRemindersTest {

    private Application app;
    private PreferencesManager prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferencesManager(app);
        // JobManager.instance() is static, so requests left by another test would otherwise be
        // picked up here.
        JobManager.instance().cancelAll();
    }

    /** Runs the pending job of the tag as android-job's exact-alarm service does; returns its id. */
    private int runJob(String tag) {
        // Takes the first request for the tag, and throws NoSuchElementException if none is
        // pending.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        // Executes the request directly on a service built by Robolectric, without waiting for an
        // alarm. The returned id lets callers tell this request apart from one scheduled
        // afterwards.
        new JobProxy.Common(Robolectric.setupService(PlatformAlarmServiceExact.class), new JobCat("test"),
                request.getJobId()).executeJobRequest(request, null);
        return request.getJobId();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The activity a notification opens. */
    private Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The expanded lines of an inbox notification, joined again. */
    private String lines(Notification n) {
        // The lines are joined with single spaces. A notification without text lines makes
        // String.join throw.
        return String.join(" ", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    /** Runs a prayer alarm for asr in the mode; asserts that the following prayer is scheduled. */
    private void runAsrAlarm(String mode) {
        prefs.setAlarmMode(mode);
        // 2 is the prayer index that these tests pair with the asr message.
        prefs.setNextAlarmPrayer(2);
        Calendar soon = Calendar.getInstance();
        // Setting the time one minute ahead keeps the scheduled time in the future.
        soon.add(Calendar.MINUTE, 1);
        FunctionJob.scheduleExactPrayerAlarmJob(soon);
        int ran = runJob(PrayerAlarmJob.TAG_PRAYER_ALARM);
        JobRequest next = JobManager.instance().getAllJobRequestsForTag(PrayerAlarmJob.TAG_PRAYER_ALARM).iterator().next();
        // A pending request with a different id shows that the alarm scheduled the following
        // prayer itself.
        assertTrue(next.getJobId() != ran);
    }

    @Test
    public void prayerAlarmInNotificationModePostsAsrOpeningSplash() {
        // "0" is the notification mode.
        runAsrAlarm("0");
        Notification n = notifications().get(0);
        assertEquals(app.getString(R.string.message_alarm_asr), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), opens(n).getComponent().getClassName());
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId());
        // The channel must have at least default importance and must vibrate.
        assertTrue(channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && channel.shouldVibrate());
    }

    @Test
    public void prayerAlarmInAdhanModeOpensTheAdhanScreen() {
        runAsrAlarm("1");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdhanAlertDialogActivity.class.getName(), started.getComponent().getClassName());
        // The adhan screen gets the asr message as its title extra.
        assertEquals(app.getString(R.string.message_alarm_asr), started.getStringExtra("title"));
    }

    @Test
    public void prayerWithAlarmOffPostsNothing() {
        // With the asr switch off nothing is posted, yet runAsrAlarm still requires the next
        // prayer to be scheduled.
        prefs.setAlarmAsr(false);
        runAsrAlarm("0");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void alarmTestEntryReachesMyReceiverWhichRunsTheService() {
        prefs.setAlarmMode("1");
        prefs.setNextAlarmPrayer(2);
        PreferencesAlarm settings = Robolectric.setupActivity(PreferencesAlarm.class);
        shadowOf(getMainLooper()).idle();
        // Row 2 of the alarm settings is the test entry. Clicking it schedules an AlarmManager
        // alarm whose pending intent targets MyReceiver.
        shadowOf(settings.getListView()).performItemClick(2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(MyReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        // Idling delivers the fired broadcast. The receiver then enqueues job 1000 for
        // PrayerAlarmJobService.
        shadowOf(getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(PrayerAlarmJobService.class.getName(), scheduler.getPendingJob(1000).getService().getClassName());

        // The enqueued work is run by hand with an empty intent. In mode 1 it both posts the asr
        // notification and starts the adhan screen, and it leaves exactly one prayer request
        // pending.
        Robolectric.setupService(PrayerAlarmJobService.class).onHandleWork(new Intent());
        assertEquals(app.getString(R.string.message_alarm_asr), notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AdhanAlertDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(PrayerAlarmJob.TAG_PRAYER_ALARM).size());
    }

    /** Runs the reminder's job and its receiver once with its switch (row of the reminder settings) off, then on. */
    private void assertReminderOnlyWithSwitch(int row, String tag, Runnable schedule, Runnable receive, String message) {
        PreferencesNotification settings = Robolectric.setupActivity(PreferencesNotification.class);
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            shadowOf(settings.getListView()).performItemClick(row);
            schedule.run();
            runJob(tag);
            receive.run();
        }
        assertEquals(2, notifications().size());
        for (Notification n : notifications()) {
            assertEquals(message, lines(n));
            assertEquals(QuranActivity.class.getName(), opens(n).getComponent().getClassName());
        }
    }

    @Test
    public void fridayReminderOnlyWithTheFridaySwitch() {
        assertReminderOnlyWithSwitch(0, FridayAlarmJob.TAG_FRIDAY_ALARM, FunctionJob::scheduleExactFridayAlarmJob,
                () -> new FridayReceiver().onReceive(app, new Intent()), app.getString(R.string.message_jumma_quran));
        // Notifications from the Friday reminder carry from_notification set to true.
        for (Notification n : notifications()) {
            assertTrue(opens(n).getBooleanExtra("from_notification", false));
        }
    }

    @Test
    public void fridayReminderAfterADailyQuranOneStillOpensTheQuranFromTheNotification() {
        // A daily Quran notification is posted first, then a Friday one. Only the notification
        // whose lines are the Friday message may carry from_notification; the daily one must have
        // it false or absent.
        FunctionJob.scheduleExactDailyQuranAlarmJob();
        runJob(DailyQuranAlarmJob.TAG_DAILY_QURAN_ALARM);
        FunctionJob.scheduleExactFridayAlarmJob();
        runJob(FridayAlarmJob.TAG_FRIDAY_ALARM);
        assertEquals(2, notifications().size());
        for (Notification n : notifications()) {
            boolean friday = lines(n).equals(app.getString(R.string.message_jumma_quran));
            assertEquals(friday, opens(n).getBooleanExtra("from_notification", false));
        }
    }

    @Test
    public void dailyQuranReminderOnlyWithTheDailyQuranSwitch() {
        assertReminderOnlyWithSwitch(1, DailyQuranAlarmJob.TAG_DAILY_QURAN_ALARM, FunctionJob::scheduleExactDailyQuranAlarmJob,
                () -> new DailyQuranReceiver().onReceive(app, new Intent()), app.getString(R.string.message_daily_quran));
    }

    @Test
    public void dailyDuaaReceiverPostsADuaaFromTheDatabase() {
        // The receiver is called directly, without an alarm.
        new DailyDuaaReceiver().onReceive(app, new Intent());
        Notification n = notifications().get(0);
        String text = n.extras.getString(Notification.EXTRA_TEXT);
        // The short text and the expanded lines hold the same single text.
        assertEquals(text, lines(n));
        assertEquals(DouaeActivity.class.getName(), opens(n).getComponent().getClassName());
        // The text must match exactly one row of the dua table, read with a parameterized query.
        Cursor c = new DuasHelper(app).getReadableDatabase().rawQuery("SELECT id FROM dua WHERE text = ?", new String[]{text});
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void bootLeavesEveryAlarmPending() {
        // Idling delivers the boot broadcast before the checks run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // Each of the prayer, Friday and daily Quran tags must have exactly one request.
        for (String tag : new String[]{PrayerAlarmJob.TAG_PRAYER_ALARM, FridayAlarmJob.TAG_FRIDAY_ALARM, DailyQuranAlarmJob.TAG_DAILY_QURAN_ALARM}) {
            assertEquals(tag, 1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        // The daily duaa is scheduled on AlarmManager, not as a job. Any alarm whose intent
        // targets DailyDuaaReceiver counts, and intents without a component are skipped.
        boolean duaa = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            duaa |= intent.getComponent() != null && intent.getComponent().getClassName().equals(DailyDuaaReceiver.class.getName());
        }
        assertTrue(duaa);
    }
}
