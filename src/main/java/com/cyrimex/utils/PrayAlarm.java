package com.cyrimex.utils;

import android.content.Context;

import com.cyrimex.models.PrayerTime;

import java.util.ArrayList;

/**
 * TODO skeleton
 */
public class PrayAlarm {

    private Context context;

    public PrayAlarm(Context context) {
        this.context = context;
    }

    public void getDateFromTime(ArrayList<PrayerTime> prayerTimes) {
    }

    public void getNextPrayerAlarm() {
    }

    public void setUpAlarmTest() {
    }
}
