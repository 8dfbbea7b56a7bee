package com.cyrimex.utils.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class PrayerAlarmJobCreator implements JobCreator {

    /**
     * Tags other than the three below return null, so this creator builds no job for them.
     */
    @Override
    public Job create(String tag) {
    switch (tag) {
        case "job_prayer_alarm":
            return new PrayerAlarmJob();
        case "job_friday_alarm":
            return new FridayAlarmJob();
        case "job_daily_quran_alarm":
            return new DailyQuranAlarmJob();
        default:
            return null;
        }
    }
}
