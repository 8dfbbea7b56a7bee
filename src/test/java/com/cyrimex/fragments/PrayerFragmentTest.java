/*
 * Robolectric tests for the prayer page of MainActivity with the seeded Mecca row. Expected times
 * are worked out separately with PrayTime, method 4, at Mecca's coordinates, and compared with the
 * five rows. Dates, the next prayer and its countdown are checked as the main looper's clock
 * advances. AsyncTask work runs inline, so idling the main looper once after start is enough. Some
 * tests change the JVM default time zone to put the clock at 9 in the morning, and tearDown
 * restores it. They also cover the day arrows, alarm icons, the Asr offset screen, location-change
 * dialogs, menu actions and Arabic display.
 */
package com.cyrimex.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.activities.MainActivity;
import com.cyrimex.dialogs.OffsetPrayerDialogActivity;
import com.cyrimex.dialogs.SearchLocationDialog;
import com.cyrimex.models.City;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.PrayTime;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DbHelperPrayer;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The prayer page as the main screen shows it, for the seeded Mecca row.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerFragmentTest {

    /**
     * Captured when the test is constructed, before atNineInTheMorning can change it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private PreferencesManager prefs;
    /**
     * Kept so a test can drive pause, resume, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs AsyncTask work at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Puts the device clock in a zone where it is 9 h something; returns that zone's UTC offset. */
    private int atNineInTheMorning() {
        // Example: at 14 UTC the offset is 9 − 14 = −5, and GMT-5 reads 9 o'clock. Results range
        // from −14 to +9.
        int offset = 9 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        return offset;
    }

    private void start() {
        // setup runs create, start and resume; the idle then runs work posted during them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private View row(int pos) {
        ListView list = main.findViewById(R.id.list_view_prayer);
        return list.getAdapter().getView(pos, null, list);
    }

    private List<String> shownTimes() {
        List<String> times = new ArrayList<>();
        // The page shows five prayer rows, 0 to 4.
        for (int i = 0; i < 5; i++) {
            times.add(((TextView) row(i).findViewById(R.id.tv_prayer_time)).getText().toString());
        }
        return times;
    }

    /** Fajr, Dhuhr, Asr, Maghrib and Isha at Mecca, by PrayTime, day days from today. */
    private List<String> meccaTimes(int day) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, day);
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(4);
        prayTime.setTimeFormat(0);
        // The zone is Mecca's 3 plus DST in whole hours, taken from the same date.
        List<String> all = prayTime.getPrayerTimes(date, 21.42667, 39.82611,
                3 + date.get(Calendar.DST_OFFSET) / 3600000);
        // Positions 0, 2, 3, 5 and 6 of PrayTime's list are the five that the page shows.
        return List.of(all.get(0), all.get(2), all.get(3), all.get(5), all.get(6));
    }

    private void assertDay(int day) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, day);
        // The expected Gregorian date uses the default locale for the day and month names.
        assertEquals(new SimpleDateFormat("EEEE dd MMM yyyy", Locale.getDefault())
                .format(date.getTime()), text(R.id.tv_prayer_normal_date));
        // The Hijri date comes from Joda's Islamic chronology. Months are numbered from 1, so
        // month 9 reads index 8 of the app's month names. The shown text is trimmed before the
        // comparison.
        DateTime hijri = new DateTime().plusDays(day).withChronology(IslamicChronology.getInstance());
        String month = main.getResources().getStringArray(R.array.listArabicMonths)[hijri.getMonthOfYear() - 1];
        assertEquals(String.format(Locale.US, "%02d %s %d", hijri.getDayOfMonth(), month,
                hijri.getYear()), text(R.id.tv_prayer_arabic_date).trim());
        assertEquals(meccaTimes(day), shownTimes());
    }

    private static int minutes(String time) {
        // Expects "HH:mm": "05:30" gives 5·60 + 30 = 330.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    private long countdownSeconds() {
        // Splits on runs of non-digits and takes the first three numbers as hours, minutes and
        // seconds: 01h02m03s gives 3723.
        String[] hms = text(R.id.tv_next_prayer_rest).split("\\D+");
        return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }

    @Test
    public void firstStartShowsMeccaTodayAndCountsDownToTheNextPrayer() {
        start();
        // The first start also opens the location chooser.
        assertEquals(SearchLocationDialog.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Mecca, Saudi Arabia", text(R.id.tv_prayer_location));
        assertDay(0);

        Calendar now = Calendar.getInstance();
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        List<String> times = meccaTimes(0);
        int next = 0;
        // next is the first prayer strictly after the current minute, or 5 if all of today's have
        // passed.
        while (next < 5 && minutes(times.get(next)) <= nowMinutes) {
            next++;
        }
        // When next is 5 the target wraps to Fajr and a day is added. For example, at 23:00 (1380)
        // with Fajr at 05:00 (300): (300 − 1380 + 1440)·60 = 21600 s, less the current seconds. A
        // 5 s tolerance absorbs the time between reading the clock and the page drawing.
        long expected = (minutes(times.get(next % 5)) - nowMinutes + (next == 5 ? 1440 : 0)) * 60L
                - now.get(Calendar.SECOND);
        assertEquals(main.getResources().getStringArray(R.array.listPrayersName)[new int[]{0, 2, 3, 5, 6}[next % 5]],
                text(R.id.tv_next_prayer_name));
        assertEquals(times.get(next % 5), text(R.id.tv_next_prayer_time));
        long shown = countdownSeconds();
        assertTrue(shown + " vs " + expected, Math.abs(shown - expected) <= 5);
        // Advancing the looper clock 3 s must lower the countdown by exactly 3.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown - 3, countdownSeconds());
    }

    @Test
    public void countdownKeepsTodaysNextPrayerWhileAnotherDayIsShownAndStopsWithThePage() {
        // At 9 in the morning, the next prayer is Dhuhr.
        atNineInTheMorning();
        start();
        assertEquals(meccaTimes(0).get(1), text(R.id.tv_next_prayer_time));
        long rest = countdownSeconds();
        // on to the first day whose dhuhr is not today's
        do {
            main.findViewById(R.id.btn_right).performClick();
            shadowOf(getMainLooper()).idle();
        } while (shownTimes().get(1).equals(meccaTimes(0).get(1)));
        // Runs 11 s past today's Dhuhr; the new next prayer must still come from today's times,
        // not those of the day on screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(rest + 11));
        List<String> names = List.of(main.getResources().getStringArray(R.array.listPrayersName));
        // Turns the shown name back into its position among the five prayers.
        int next = List.of(0, 2, 3, 5, 6).indexOf(names.indexOf(text(R.id.tv_next_prayer_name)));
        assertEquals(meccaTimes(0).get(next), text(R.id.tv_next_prayer_time));

        TextView shown = main.findViewById(R.id.tv_next_prayer_rest);
        // After destroy, the countdown text must stop changing.
        controller.pause().stop().destroy();
        String left = shown.getText().toString();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(rest + 11));
        assertEquals(left, shown.getText().toString());
    }

    @Test
    public void twelveHourFormatCountsDownToADohrAfterOnePm() {
        int offset = atNineInTheMorning();
        prefs.setDefaultTimeFormat("2");
        City city = new City();
        city.setName("Test");
        // Sun at its highest near 14:00 here, so dohr reads "02:..", after fajr
        city.setLongitude(15 * offset - 30);
        city.setTimeZone(offset);
        city.setCountryCode("XX");
        city.setCountryName("X");
        city.setCountryNameFr("X");
        city.setCountryNameAr("X");
        city.setMethod(4);
        // The new row becomes the location that start loads.
        new DbHelperPrayer(RuntimeEnvironment.getApplication()).addLocation(city);
        start();
        // The 12-hour text "02:.." reads earlier than 9 o'clock. The next assertions check that
        // Dhuhr is still chosen and the countdown spans the hours up to the afternoon.
        assertTrue(shownTimes().get(1), shownTimes().get(1).startsWith("0"));
        assertEquals("Dhuhr", text(R.id.tv_next_prayer_name));
        assertEquals(shownTimes().get(1), text(R.id.tv_next_prayer_time));
        assertTrue(countdownSeconds() > 3 * 3600);
        // 1 is Dhuhr's position among the five prayers.
        assertEquals(1, prefs.getNextAlarmPrayer());
    }

    @Test
    public void arrowsShowTomorrowThenYesterday() {
        start();
        main.findViewById(R.id.btn_right).performClick();
        shadowOf(getMainLooper()).idle();
        assertDay(1);
        main.findViewById(R.id.btn_left).performClick();
        // Two clicks back from tomorrow land on yesterday.
        main.findViewById(R.id.btn_left).performClick();
        shadowOf(getMainLooper()).idle();
        assertDay(-1);
    }

    private int alarmIcon(int pos) {
        ImageView icon = row(pos).findViewById(R.id.iv_prayer_alarm);
        // Robolectric records which resource the drawable was made from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void alarmIconTurnsThePrayerAlarmOffAndOn() {
        start();
        assertEquals(R.drawable.ic_sound_on, alarmIcon(2));
        // Row 2 is Asr; clicking turns off only Asr's alarm, and Dhuhr's stays on.
        row(2).findViewById(R.id.iv_prayer_alarm).performClick();
        assertFalse(prefs.isAlarmAsrEnable());
        assertEquals(R.drawable.ic_sound_off, alarmIcon(2));
        assertTrue(prefs.isAlarmDohrEnable());
        row(2).findViewById(R.id.iv_prayer_alarm).performClick();
        assertTrue(prefs.isAlarmAsrEnable());
        assertEquals(R.drawable.ic_sound_on, alarmIcon(2));
    }

    /** Opens the offset screen from Asr's row, presses the buttons and hands its result back. */
    private void offsetAsr(int plus, int minus, int button) {
        row(2).findViewById(R.id.iv_prayer_time_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        OffsetPrayerDialogActivity dialog = Robolectric.buildActivity(OffsetPrayerDialogActivity.class,
                intent).setup().get();
        assertEquals("Asr", ((TextView) dialog.findViewById(R.id.tv_offset_prayer_name)).getText().toString());
        for (int i = 0; i < plus; i++) dialog.findViewById(R.id.btn_offset_plus).performClick();
        for (int i = 0; i < minus; i++) dialog.findViewById(R.id.btn_offset_minus).performClick();
        // The shown value is plus − minus: 11 and 1 give "+10 min", 3 and 0 give "+3 min".
        assertEquals(String.format("%+d min", plus - minus),
                ((TextView) dialog.findViewById(R.id.tv_offset_value)).getText().toString());
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        // The screen's result code is handed to main by hand.
        shadowOf(main).receiveResult(intent, shadowOf(dialog).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void asrOffsetFromTheOffsetScreenMovesAsr() {
        start();
        // Takes the chooser intent from the first start, so the next recorded intent is the offset
        // screen.
        shadowOf(main).getNextStartedActivity();
        List<String> before = shownTimes();
        // Cancel discards the +3 pressed on the screen.
        offsetAsr(3, 0, R.id.btn_offset_cancel);
        assertEquals(0, prefs.getOffsetAsr());
        assertEquals(before, shownTimes());

        offsetAsr(11, 1, R.id.btn_offset_ok);
        assertEquals(10, prefs.getOffsetAsr());
        List<String> after = shownTimes();
        // OK with +10 moves only Asr by 10 minutes; Dhuhr is unchanged.
        assertEquals(minutes(before.get(2)) + 10, minutes(after.get(2)));
        assertEquals(before.get(1), after.get(1));
    }

    private String onlyNewDialog(int shownBefore) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly one dialog must have been added since the count given.
        assertEquals(shownBefore + 1, shown.size());
        return ((TextView) shown.get(shownBefore).findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void locationChangeShowsTheMethodInForceOnce() {
        start();
        controller.pause().resume();
        City cairo = new City();
        cairo.setName("Cairo");
        cairo.setCountryCode("EG");
        cairo.setCountryName("Egypt");
        cairo.setCountryNameFr("Egypte");
        cairo.setCountryNameAr("مصر");
        cairo.setLatitude(30.0444);
        cairo.setLongitude(31.2357);
        cairo.setTimeZone(2);
        cairo.setMethod(5);
        // The Cairo row is stored, then the broadcast tells the page to reload its location.
        new DbHelperPrayer(main).addLocation(cairo);
        main.sendBroadcast(new Intent(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION));
        shadowOf(getMainLooper()).idle();
        String[] methods = main.getResources().getStringArray(R.array.calculationMethodList);
        // The dialog names method 5, Cairo's own method.
        assertTrue(onlyNewDialog(0).contains(methods[5]));
        assertEquals("Cairo, Egypt", text(R.id.tv_prayer_location));

        // With the method preference set to 3, the next dialog names method 3 instead of the
        // city's 5.
        prefs.setDefaultOrganizationMethod("3");
        main.sendBroadcast(new Intent(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION));
        shadowOf(getMainLooper()).idle();
        assertTrue(onlyNewDialog(1).contains(methods[3]));
    }

    @Test
    public void shareSendsTheStoreLinkAndSearchOpensTheLocationSearch() {
        start();
        // Takes the chooser intent from the first start.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the store's details path for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchLocationDialog.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arabicShowsArabicDigitsInTheHijriDateAndArabicStrings() {
        prefs.setDefaultLanguage("ar");
        start();
        String hijri = text(R.id.tv_prayer_arabic_date);
        StringBuilder year = new StringBuilder();
        for (char c : String.valueOf(new DateTime().withChronology(IslamicChronology.getInstance())
                .getYear()).toCharArray()) {
            // Maps each ASCII digit to its Arabic-Indic form: '4' becomes U+0660 + 4 = U+0664.
            year.append((char) ('\u0660' + c - '0'));
        }
        // The Hijri year must appear in Arabic-Indic digits, and no ASCII digit may appear
        // anywhere in the date.
        assertTrue(hijri, hijri.contains(year) && !hijri.matches(".*[0-9].*"));
        assertEquals("الفجر", ((TextView) row(0).findViewById(R.id.tv_prayer_name)).getText().toString());
        assertTrue(text(R.id.tv_prayer_location).contains("مكة"));
    }
}
