/*
 * Tests how PrayAlarm picks the next prayer, by the stored next-prayer index and the single
 * pending job under the prayer alarm tag. setUp moves the default zone so the local clock reads
 * 9:xx and clears all jobs; tearDown restores the zone. Prayer lists are built relative to now, so
 * expected due times are offsets from now.
 */
package com.cyrimex.utils;

import android.app.Application;

import com.cyrimex.models.City;
import com.cyrimex.models.PrayerTime;
import com.cyrimex.utils.helper.DbHelperPrayer;
import com.cyrimex.utils.jobs.PrayerAlarmJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device clock is put in a zone where it is 9 h something, so that which prayers have passed
 * does not hang on the hour the tests run.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayAlarmTest {

    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private PreferencesManager prefs;
    private int offset;

    @Before
    public void setUp() {
        // Example: at 14:xx GMT the offset is -5 and the zone becomes GMT-5, where it is 9:xx;
        // lists spanning -5 to +8 hours then stay within today.
        offset = 9 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferencesManager(app);
        // Jobs left by an earlier test would break the one-job count in assertDue.
        JobManager.instance().cancelAll();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The five times at these hours from now, at this minute, in the pattern. */
    private ArrayList<PrayerTime> times(String pattern, int... hours) {
        ArrayList<PrayerTime> list = new ArrayList<>();
        for (int h : hours) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, h);
            list.add(new PrayerTime("", new SimpleDateFormat(pattern).format(c.getTime()), true));
        }
        return list;
    }

    /** Asserts one pending prayer job, due that many hours (and days) from now at this minute. */
    private void assertDue(int hours, int days) {
        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag(PrayerAlarmJob.TAG_PRAYER_ALARM);
        assertEquals(1, jobs.size());
        JobRequest job = jobs.iterator().next();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.HOUR_OF_DAY, hours);
        due.add(Calendar.DAY_OF_MONTH, days);
        // getCalendar zeroes seconds and milliseconds, so the expected time does too; the
        // one-second margin covers the time between scheduling and this check.
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        assertEquals(due.getTimeInMillis(), job.getScheduledAt() + job.getStartMs(), 1000);
    }

    @Test
    public void nextPrayerIsTheFirstLaterThanNow() {
        // Times at 6, 8, 11, 13 and 15 h local: index 2, at 11, is the first after 9.
        new PrayAlarm(app).getDateFromTime(times("HH:mm", -3, -1, 2, 4, 6));
        assertDue(2, 0);
        assertEquals(2, prefs.getNextAlarmPrayer());
    }

    @Test
    public void allPassedGivesTomorrowsFajr() {
        // A stale 3 shows that the index gets overwritten with 0.
        prefs.setNextAlarmPrayer(3);
        new PrayAlarm(app).getDateFromTime(times("HH:mm", -5, -4, -3, -2, -1));
        // Fajr at 4 h today moves to 4 h tomorrow: five hours back, one day on.
        assertDue(-5, 1);
        assertEquals(0, prefs.getNextAlarmPrayer());
    }

    @Test
    public void twelveHourTimesPlaceDohrBeforeAtOrAfterNoon() {
        prefs.setDefaultTimeFormat("2");
        // without suffix, dohr reads "11" (morning), "12" (noon) or "01" (afternoon), h hours ahead
        for (int h = 2; h <= 4; h++) {
            // h = 2, 3, 4 puts dohr at 11, 12 and 13 h, read as "11" AM, "12" AM (noon) and "01",
            // which is below 6 and so PM. Each pass must leave exactly one pending job.
            new PrayAlarm(app).getDateFromTime(times("hh:mm", -3, h, 5, 6, 8));
            assertDue(h, 0);
            assertEquals(1, prefs.getNextAlarmPrayer());
        }
    }

    @Test
    public void nextPrayerAlarmUsesTheStoredCity() {
        // Sun at its highest near 14:00 here: fajr has passed, dohr is next
        City city = new City();
        city.setName("Test");
        // PrayTime shifts times by timeZone minus longitude / 15, here offset - (offset - 2) = 2
        // h, so solar noon near 12 lands near 14 on the clock, within the equation of time of the
        // window checked below.
        city.setLongitude(15 * offset - 30);
        city.setTimeZone(offset);
        city.setCountryCode("XX");
        city.setCountryName("X");
        city.setCountryNameFr("X");
        city.setCountryNameAr("X");
        city.setMethod(4);
        new DbHelperPrayer(app).addLocation(city);

        new PrayAlarm(app).getNextPrayerAlarm();

        // Index 1 of the five prayers is dohr, since sunrise and sunset are dropped.
        assertEquals(1, prefs.getNextAlarmPrayer());
        JobRequest job = JobManager.instance().getAllJobRequestsForTag(PrayerAlarmJob.TAG_PRAYER_ALARM).iterator().next();
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(job.getScheduledAt() + job.getStartMs());
        int minutes = due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE);
        assertTrue(minutes + "", minutes > 13 * 60 + 40 && minutes < 14 * 60 + 20);
    }
}
