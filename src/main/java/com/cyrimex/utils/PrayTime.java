package com.cyrimex.utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Prayer times from the sun's position: declination and equation of time for the date, dhuhr at
 * solar noon, the other times where the sun reaches a given altitude. getPrayerTimes returns seven
 * strings in the order fajr, sunrise, dhuhr, asr, sunset, maghrib, isha, the order of tune.
 */
public class PrayTime {

    // Juristic methods for asr, in the order of juristicMethodList
    private static final int SHAFII = 0;

    // Adjustments for high latitudes, in the order of latitudeMethodList
    private static final int NONE = 0;
    private static final int ONE_SEVENTH = 2;
    private static final int ANGLE_BASED = 3;

    // Time formats: "HH:mm", 12 h with " am" / " pm", 12 h without suffix, floating hours
    private static final int TIME_24 = 0;
    private static final int TIME_12 = 1;
    private static final int FLOATING = 3;

    private static final String INVALID_TIME = "-----";

    /**
     * For each method, in the order of calculationMethodList (0 Jafari, 1 Karachi, 2 ISNA, 3 MWL,
     * 4 Makkah, 5 Egypt, 6 Custom, 7 Tehran): fajr angle, maghrib is an angle (1) or minutes
     * after sunset (0), maghrib value, isha is an angle (1) or minutes after maghrib (0), isha
     * value.
     */
    private static final double[][] METHOD_PARAMS = {
            {16, 1, 4, 1, 14},
            {18, 0, 0, 1, 18},
            {15, 0, 0, 1, 15},
            {18, 0, 0, 1, 17},
            {18.5, 0, 0, 0, 90},
            {19.5, 0, 0, 1, 17.5},
            {18, 0, 0, 1, 17},
            {17.7, 1, 4.5, 1, 14}
    };

    private int calcMethod = 0;
    private int asrJuristic = SHAFII;
    private int adjustHighLats = NONE;
    private int timeFormat = TIME_24;
    private int[] offsets = new int[7];

    private double latitude;
    private double julianDate;

    public PrayTime() {
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int getShafii() {
        return SHAFII;
    }

    public int getNone() {
        return NONE;
    }

    /**
     * Minutes added to each of the seven times, in the order of getPrayerTimes.
     */
    public void tune(int[] offsetTimes) {
        for (int i = 0; i < offsets.length && i < offsetTimes.length; i++) {
            offsets[i] = offsetTimes[i];
        }
    }

    /**
     * Times for the date of the calendar at the given place; timeZone is the clock's offset from
     * UTC in hours. A time that does not occur that day is "-----".
     */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude,
            double timeZone) {
        this.latitude = latitude;
        // Julian date of the day's 0h UT, moved to about midnight of the place's solar time
        julianDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH)) - longitude / (15.0 * 24.0);

        double[] params = METHOD_PARAMS[calcMethod];

        // First guesses in hours, then two passes that take the sun's position at each time
        double[] times = {5, 6, 12, 13, 18, 18, 18};
        for (int i = 0; i < 2; i++) {
            times = computeTimes(times, params);
        }

        // Solar time to clock time
        for (int i = 0; i < times.length; i++) {
            times[i] += timeZone - longitude / 15.0;
        }
        if (params[1] == 0) {
            times[5] = times[4] + params[2] / 60.0;
        }
        if (params[3] == 0) {
            times[6] = times[5] + params[4] / 60.0;
        }
        if (adjustHighLats != NONE) {
            adjustHighLatTimes(times, params);
        }

        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < times.length; i++) {
            result.add(formatTime(times[i] + offsets[i] / 60.0));
        }
        return result;
    }

    /**
     * One pass: each time is computed with the sun's position at its previous value.
     */
    private double[] computeTimes(double[] times, double[] params) {
        double fajr = sunAngleTime(params[0], times[0], true);
        double sunrise = sunAngleTime(0.833, times[1], true);
        double dhuhr = midDay(times[2]);
        double asr = asrTime(asrJuristic + 1, times[3]);
        double sunset = sunAngleTime(0.833, times[4], false);
        double maghrib = sunAngleTime(params[2], times[5], false);
        double isha = sunAngleTime(params[4], times[6], false);
        return new double[]{fajr, sunrise, dhuhr, asr, sunset, maghrib, isha};
    }

    /**
     * Moves fajr, and isha and maghrib when they are angles, into the night when they are missing
     * or further from sunrise / sunset than the chosen portion of the night.
     */
    private void adjustHighLatTimes(double[] times, double[] params) {
        double night = fixHour(times[1] - times[4]);

        double fajrDiff = nightPortion(params[0]) * night;
        if (Double.isNaN(times[0]) || fixHour(times[1] - times[0]) > fajrDiff) {
            times[0] = times[1] - fajrDiff;
        }
        if (params[3] == 1) {
            double ishaDiff = nightPortion(params[4]) * night;
            if (Double.isNaN(times[6]) || fixHour(times[6] - times[4]) > ishaDiff) {
                times[6] = times[4] + ishaDiff;
            }
        }
        if (params[1] == 1) {
            double maghribDiff = nightPortion(params[2]) * night;
            if (Double.isNaN(times[5]) || fixHour(times[5] - times[4]) > maghribDiff) {
                times[5] = times[4] + maghribDiff;
            }
        }
    }

    private double nightPortion(double angle) {
        if (adjustHighLats == ANGLE_BASED) {
            return angle / 60.0;
        } else if (adjustHighLats == ONE_SEVENTH) {
            return 1.0 / 7.0;
        }
        // Middle of the night
        return 1.0 / 2.0;
    }

    private String formatTime(double time) {
        if (Double.isNaN(time)) {
            return INVALID_TIME;
        }
        if (timeFormat == FLOATING) {
            return String.valueOf(time);
        }
        // Rounded to the nearest minute
        time = fixHour(time + 0.5 / 60.0);
        int hours = (int) Math.floor(time);
        int minutes = (int) Math.floor((time - hours) * 60.0);
        if (timeFormat == TIME_24) {
            return twoDigits(hours) + ":" + twoDigits(minutes);
        }
        String suffix = hours >= 12 ? " pm" : " am";
        hours = (hours + 11) % 12 + 1;
        if (timeFormat == TIME_12) {
            return twoDigits(hours) + ":" + twoDigits(minutes) + suffix;
        }
        return twoDigits(hours) + ":" + twoDigits(minutes);
    }

    private String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    // ---------------------------------------------------------------- astronomy

    private double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4.0);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b
                - 1524.5;
    }

    /**
     * Declination (degrees) and equation of time (hours) of the sun at the given Julian date.
     */
    private double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
        double e = 23.439 - 0.00000036 * d;

        double declination = darcsin(dsin(e) * dsin(l));
        double rightAscension = fixHour(darctan2(dcos(e) * dsin(l), dcos(l)) / 15.0);
        double equationOfTime = q / 15.0 - rightAscension;
        if (equationOfTime > 12) {
            equationOfTime -= 24;
        } else if (equationOfTime < -12) {
            equationOfTime += 24;
        }
        return new double[]{declination, equationOfTime};
    }

    private double midDay(double time) {
        double equationOfTime = sunPosition(julianDate + time / 24.0)[1];
        return fixHour(12 - equationOfTime);
    }

    /**
     * Time at which the sun is the given angle below the horizon, before noon when ccw.
     */
    private double sunAngleTime(double angle, double time, boolean ccw) {
        double declination = sunPosition(julianDate + time / 24.0)[0];
        double noon = midDay(time);
        double t = darccos((-dsin(angle) - dsin(declination) * dsin(latitude))
                / (dcos(declination) * dcos(latitude))) / 15.0;
        return noon + (ccw ? -t : t);
    }

    /**
     * Asr: a thing's shadow equals factor times its length plus its noon shadow.
     */
    private double asrTime(int factor, double time) {
        double declination = sunPosition(julianDate + time / 24.0)[0];
        double angle = -darctan(1.0 / (factor + dtan(Math.abs(latitude - declination))));
        return sunAngleTime(angle, time, false);
    }

    private double dsin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private double dcos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private double dtan(double d) {
        return Math.tan(Math.toRadians(d));
    }

    private double darcsin(double x) {
        return Math.toDegrees(Math.asin(x));
    }

    private double darccos(double x) {
        return Math.toDegrees(Math.acos(x));
    }

    private double darctan(double x) {
        return Math.toDegrees(Math.atan(x));
    }

    private double darctan2(double y, double x) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    private double fixAngle(double a) {
        a = a - 360.0 * Math.floor(a / 360.0);
        return a < 0 ? a + 360.0 : a;
    }

    private double fixHour(double a) {
        a = a - 24.0 * Math.floor(a / 24.0);
        return a < 0 ? a + 24.0 : a;
    }
}
