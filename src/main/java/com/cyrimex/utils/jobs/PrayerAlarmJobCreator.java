/*
 * Builds a new job for each of the three alarm tags whenever the job library asks for one.
 */
package com.cyrimex.utils.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class PrayerAlarmJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
    switch (tag) {
        case PrayerAlarmJob.TAG_PRAYER_ALARM:
            return new PrayerAlarmJob();
        case FridayAlarmJob.TAG_FRIDAY_ALARM:
            return new FridayAlarmJob();
        case DailyQuranAlarmJob.TAG_DAILY_QURAN_ALARM:
            return new DailyQuranAlarmJob();
        // Any other tag gets null instead of a job.
        default:
            return null;
        }
    }
}
