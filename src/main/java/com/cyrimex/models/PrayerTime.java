/*
 * Holds one prayer's name, its time as an unparsed string and whether its alarm is on, as a plain
 * mutable bean with getters, setters and a toString for logging.
 */
package com.cyrimex.models;

/**
 * PrayerTime entity
 */

public class PrayerTime {
    private String prayerName;
    private String prayerTime;
    /**
     * Defaults to true, so an object made with the empty constructor reports its alarm as on until
     * setIsAlarm(false) is called.
     */
    private boolean isAlarm = true;

    public PrayerTime() {
    }

    public PrayerTime(String prayerName, String prayerTime, boolean isAlarm) {
        this.prayerName = prayerName;
        this.prayerTime = prayerTime;
        this.isAlarm = isAlarm;
    }

    public String getPrayerName() {
        return prayerName;
    }

    public void setPrayerName(String prayerName) {
        this.prayerName = prayerName;
    }

    public String getPrayerTime() {
        return prayerTime;
    }

    public void setPrayerTime(String prayerTime) {
        this.prayerTime = prayerTime;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    @Override
    public String toString() {
        return "PrayerTime{" +
                "prayerName='" + prayerName + '\'' +
                ", prayerTime='" + prayerTime + '\'' +
                ", isAlarm=" + isAlarm +
                '}';
    }
}
