package com.cyrimex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;

/**
 * Reference times computed independently of the app, allowed two minutes.
 */
public class PrayTimeTest {

    private ArrayList<String> times(int method, int juristic, int highLats, int year, int month,
            int day, double lat, double lng, double timeZone) {
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(method);
        prayTime.setAsrJuristic(juristic);
        prayTime.setAdjustHighLats(highLats);
        prayTime.setTimeFormat(0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        return prayTime.getPrayerTimes(calendar, lat, lng, timeZone);
    }

    private int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private void assertTimes(String expected, ArrayList<String> actual) {
        String[] expectedTimes = expected.split(" ");
        assertEquals(7, actual.size());
        for (int i = 0; i < 7; i++) {
            int diff = minutes(actual.get(i)) - minutes(expectedTimes[i]);
            assertTrue("time " + i + ": " + actual, Math.abs(diff) <= 2);
        }
    }

    @Test
    public void matchesReferenceTimes() {
        // Makkah: isha 90 minutes after maghrib
        assertTimes("05:29 06:51 12:16 15:20 17:41 17:41 19:11",
                times(4, 0, 0, 2026, 12, 16, 21.42667, 39.82611, 3));
        // Egypt: fajr 19.5, isha 17.5 degrees
        assertTimes("05:11 06:44 11:51 14:39 16:57 16:57 18:20",
                times(5, 0, 0, 2026, 12, 16, 30.0444, 31.2357, 2));
    }

    @Test
    public void asrFollowsJuristicMethod() {
        assertTimes("06:42 08:38 12:46 14:37 16:54 16:54 18:44",
                times(3, 0, 0, 2026, 12, 16, 48.8566, 2.3522, 1));
        assertTimes("06:42 08:38 12:46 15:09 16:54 16:54 18:44",
                times(3, 1, 0, 2026, 12, 16, 48.8566, 2.3522, 1));
    }

    @Test
    public void highLatitudeAdjustmentFillsMissingTwilight() {
        // Oslo at midsummer: the sun never reaches 18 / 17 degrees below the horizon
        ArrayList<String> none = times(3, 0, 0, 2026, 6, 21, 59.9139, 10.7522, 2);
        assertEquals("-----", none.get(0));
        assertEquals("-----", none.get(6));
        // Middle of the night: fajr and isha both at the midpoint of sunset and sunrise
        ArrayList<String> midNight = times(3, 0, 1, 2026, 6, 21, 59.9139, 10.7522, 2);
        int sunset = minutes(midNight.get(4));
        int night = minutes(midNight.get(1)) + 24 * 60 - sunset;
        int middle = (sunset + night / 2) % (24 * 60);
        assertTrue(midNight.toString(), Math.abs(minutes(midNight.get(0)) - middle) <= 1);
        assertTrue(midNight.toString(), Math.abs(minutes(midNight.get(6)) - middle) <= 1);
    }
}
