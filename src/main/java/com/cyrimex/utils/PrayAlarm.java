package com.cyrimex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyrimex.models.City;
import com.cyrimex.models.PrayerTime;
import com.cyrimex.services.MyReceiver;
import com.cyrimex.utils.helper.DbHelperPrayer;
import com.cyrimex.utils.jobs.FunctionJob;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Schedules the prayer alarm job for the next of the five prayers (fajr, dohr, asr, maghrib,
 * ichae) and stores its index 0..4 as the next alarm prayer, which the job reads when it runs.
 */
public class PrayAlarm {

    private Context context;
    private PreferencesManager preferencesManager;

    public PrayAlarm(Context context) {
        this.context = context;
        this.preferencesManager = new PreferencesManager(context);
    }

    /**
     * Takes today's five prayer times as the prayer page shows them and schedules the first one
     * later than now, or tomorrow's fajr (today's time a day later) when all have passed.
     */
    public void getDateFromTime(ArrayList<PrayerTime> prayerTimes) {
        Calendar current = Calendar.getInstance();
        for (int i = 0; i < prayerTimes.size(); i++) {
            Calendar calendar = getCalendar(prayerTimes.get(i).getPrayerTime(), i);
            if (calendar != null && current.before(calendar)) {
                scheduleAlarm(i, calendar);
                return;
            }
        }
        Calendar calendar = getCalendar(prayerTimes.get(0).getPrayerTime(), 0);
        if (calendar != null) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            scheduleAlarm(0, calendar);
        }
    }

    /**
     * Same as getDateFromTime, from today's times computed for the stored city with the stored
     * settings, as PrayerFragment.getPrayersTimes computes them. Runs after each alarm and at boot.
     */
    public void getNextPrayerAlarm() {
        City city = new DbHelperPrayer(context).getLocationBD();
        Calendar calendar = Calendar.getInstance();
        PrayTime prayersTime = new PrayTime();

        if (preferencesManager.isCustomPrayerSettings()) {
            prayersTime.setCalcMethod(Integer.parseInt(preferencesManager.getDefaultOrganizationMethod()));
            prayersTime.setAsrJuristic(Integer.parseInt(preferencesManager.getDefaultJuristicMethod()));
            prayersTime.setAdjustHighLats(Integer.parseInt(preferencesManager.getDefaultAdjustHighLats()));
        } else {
            prayersTime.setCalcMethod(city.getMethod());
            prayersTime.setAsrJuristic(prayersTime.getShafii());
            prayersTime.setAdjustHighLats(prayersTime.getNone());
        }
        prayersTime.setTimeFormat(Integer.parseInt(preferencesManager.getDefaultTimeFormat()));
        prayersTime.tune(new int[]{preferencesManager.getOffsetFajr(), 0, preferencesManager.getOffsetDohr(),
                preferencesManager.getOffsetAsr(), 0, preferencesManager.getOffsetMaghrib(),
                preferencesManager.getOffsetIchae()});

        double timeZone = city.getTimeZone() + calendar.get(Calendar.DST_OFFSET) / (60 * 60 * 1000);
        if (preferencesManager.isDefaultDstSettings()) {
            timeZone = timeZone + 1;
        }

        ArrayList<String> times = prayersTime.getPrayerTimes(calendar, city.getLatitude(),
                city.getLongitude(), timeZone);
        ArrayList<PrayerTime> prayerTimes = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            // Sunrise (1) and sunset (4) are dropped, as on the prayer page
            if (i != 1 && i != 4) {
                prayerTimes.add(new PrayerTime("", times.get(i), true));
            }
        }
        getDateFromTime(prayerTimes);
    }

    /**
     * Sets an alarm a few seconds ahead that broadcasts to MyReceiver, which runs
     * PrayerAlarmJobService as a real prayer alarm would.
     */
    public void setUpAlarmTest() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 5);
        Intent intent = new Intent(context, MyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    private void scheduleAlarm(int prayer, Calendar calendar) {
        preferencesManager.setNextAlarmPrayer(prayer);
        FunctionJob.scheduleExactPrayerAlarmJob(calendar);
    }

    /**
     * Today at the given "HH:mm" time, or null when the time is not one ("-----"). Under time
     * format "2" (12 h without suffix) fajr is AM, dohr is PM when it reads 1 to 5 and later
     * ones are PM, as on the prayer page; "12" with AM is noon, so a dohr at 12:xx stays at noon.
     */
    private Calendar getCalendar(String prayerTime, int pos) {
        String[] hourMinute = prayerTime.split(":");
        Calendar calendar = Calendar.getInstance();
        try {
            int hour = Integer.parseInt(hourMinute[0].trim());
            calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1].trim()));
            if (preferencesManager.getDefaultTimeFormat().equals("2")) {
                calendar.set(Calendar.HOUR, hour);
                calendar.set(Calendar.AM_PM, pos > 1 || (pos == 1 && hour < 6) ? Calendar.PM : Calendar.AM);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Debug.e("PrayAlarm", "no time in " + prayerTime);
            return null;
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
