/*
 * Robolectric tests that click settings entries by calling their preference listeners directly,
 * then read the activity each click started. startApp passes through the splash screen into
 * MainActivity, so rows() can read the prayer list before and after a change. choosePrayerSettings
 * walks through the menu, the settings and the prayer settings, applies the values, and hands a
 * cancelled result back to the main activity so the prayer page refreshes. AsyncTasks run inline,
 * set up before each test, so their results are there without waiting.
 */
package com.cyrimex.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.activities.MainActivity;
import com.cyrimex.activities.SplashActivity;
import com.cyrimex.dialogs.OffsetPrayerDialogActivity;
import com.cyrimex.dialogs.SearchLocationDialog;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens, opened from the main menu, and what they change on the prayer page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set only by startApp or by a test. Helpers that read the prayer page or open the menu need
     * it.
     */
    private MainActivity main;

    @Before
    public void runTasksInPlace() {
        // AsyncTasks run on the calling thread, before execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void startApp() {
        // Marks the first run as done before the splash starts. The intent the splash then starts
        // is used to build MainActivity.
        new PreferencesManager(RuntimeEnvironment.getApplication()).setFirstTime(false);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /** Prayer page rows, "name time". */
    private List<String> rows() {
        ListView list = main.findViewById(R.id.list_view_prayer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for each position.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_prayer_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_prayer_time)).getText());
        }
        return rows;
    }

    private PreferencesGlobal openSettings() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the intent that the menu click started, as the system
        // would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PreferencesGlobal.class, intent).setup().get();
    }

    private static Preference pref(PreferenceActivity screen, int key) {
        // key is a string resource id, and its text is the preference key.
        return screen.findPreference(screen.getString(key));
    }

    private static Intent click(PreferenceActivity screen, int key) {
        Preference p = pref(screen, key);
        // Calling the click listener directly skips the list view. A preference without a click
        // listener throws NullPointerException. Returns null when nothing was started.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void choose(PreferenceActivity screen, int key, String value) {
        Preference p = pref(screen, key);
        // The change listener is called with the new value and its return value is ignored. Only
        // what the listener itself stores takes effect.
        p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    /** Menu, settings, prayer settings: chooses each (key, value), then goes back to the prayer page. */
    private PreferencesPrayerTime choosePrayerSettings(Object... keysAndValues) {
        PreferencesGlobal global = openSettings();
        PreferencesPrayerTime screen = Robolectric.buildActivity(PreferencesPrayerTime.class,
                click(global, R.string.pref_settings_prayer)).setup().get();
        // Arguments come in pairs of key resource id and String value. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            choose(screen, (Integer) keysAndValues[i], (String) keysAndValues[i + 1]);
        }
        screen.finish();
        global.finish();
        // Delivering a cancelled result for PreferencesGlobal to main, then idling, lets the
        // prayer page refresh with the new settings. screen is returned so its summaries can be
        // read.
        shadowOf(main).receiveResult(new Intent(main, PreferencesGlobal.class), Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    @Test
    public void globalEntriesOpenTheirScreens() {
        PreferencesGlobal global = Robolectric.setupActivity(PreferencesGlobal.class);
        int[] keys = {R.string.pref_settings_prayer_location, R.string.pref_settings_prayer,
                R.string.pref_settings_alarm, R.string.pref_settings_localisation,
                R.string.pref_settings_quran, R.string.pref_settings_notification};
        Class<?>[] screens = {SearchLocationDialog.class, PreferencesPrayerTime.class, PreferencesAlarm.class,
                PreferencesLocalisation.class, PreferencesQuran.class, PreferencesNotification.class};
        for (int i = 0; i < keys.length; i++) {
            // keys and screens pair up by index, so both arrays must keep the same order.
            assertEquals(screens[i].getName(), click(global, keys[i]).getComponent().getClassName());
        }
        // With nothing set, the version and language summaries show their defaults.
        assertEquals("1.0", pref(global, R.string.pref_version_app).getSummary());
        assertEquals("Device language", pref(global, R.string.pref_settings_language).getSummary());
    }

    @Test
    public void contactOpensAChooserForAnEmail() {
        Intent chooser = click(Robolectric.setupActivity(PreferencesGlobal.class), R.string.pref_contact_us);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The recipients must be exactly the contact address.
        assertArrayEquals(new String[]{GlobalVariables.contact_email}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void privacyOpensThePolicy() {
        Intent view = click(Robolectric.setupActivity(PreferencesGlobal.class), R.string.pref_policy);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(GlobalVariables.linkPrivacy, view.getDataString());
    }

    @Test
    public void rateOpensTheStoreElseItsWebPage() {
        PreferencesGlobal global = Robolectric.setupActivity(PreferencesGlobal.class);
        // Without resolution checks, the store link is started as it is.
        assertEquals("market://details?id=com.cyrimex", click(global, R.string.pref_rate_app).getDataString());

        // No store app: only a browser answers
        String web = "http://play.google.com/store/apps/details?id=com.cyrimex";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(global.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With resolution checks on, only the browser answers, and only for the web address. The
        // store link therefore can't start, and the web page is expected instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, click(global, R.string.pref_rate_app).getDataString());
    }

    @Test
    public void frenchRestartsAtSplashAndTheSameLanguageRestartsNothing() {
        startApp();
        PreferencesGlobal global = openSettings();
        choose(global, R.string.pref_settings_language, "fr");
        Intent restart = shadowOf(global).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly these two, so the restart clears the old task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The app is brought back up from the restart intent as the system would, splash first.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        // The French prayer names appear as Dhohr in row 1 and Icha in row 4.
        assertTrue(rows().toString(), rows().get(1).startsWith("Dhohr ") && rows().get(4).startsWith("Icha "));

        global = openSettings();
        assertEquals("Français", pref(global, R.string.pref_settings_language).getSummary());
        choose(global, R.string.pref_settings_language, "fr");
        // Choosing the language that is already set starts nothing.
        assertNull(shadowOf(global).getNextStartedActivity());
    }

    @Test
    public void methodAndHanafiShowAsSummariesAndMoveThePrayerTimes() {
        startApp();
        List<String> before = rows();
        PreferencesPrayerTime screen = choosePrayerSettings(R.string.pref_settings_organization_method, "1",
                R.string.pref_settings_juristic_method, "1");
        assertEquals("University of Islamic Sciences, Karachi",
                pref(screen, R.string.pref_settings_organization_method).getSummary());
        assertEquals("Hanafi", pref(screen, R.string.pref_settings_juristic_method).getSummary());

        List<String> after = rows();
        assertNotEquals(before.get(0), after.get(0)); // Fajr at 18 degrees, not 18.5
        assertNotEquals(before.get(4), after.get(4)); // Isha at 18 degrees, not 90 min after Maghrib
        // Dhuhr, in row 1, must stay the same under both changes.
        assertEquals(before.get(1), after.get(1));
        assertTrue(before + " " + after, after.get(2).compareTo(before.get(2)) > 0); // Asr, "Asr HH:mm"
    }

    @Test
    public void twelveHourFormatShowsTwelveHourTimes() {
        startApp();
        List<String> before = rows();
        // "2" selects the 12-hour format.
        PreferencesPrayerTime screen = choosePrayerSettings(R.string.pref_settings_time_format, "2");
        assertEquals("12-hour", pref(screen, R.string.pref_settings_time_format).getSummary());
        List<String> after = rows();
        for (int i = 0; i < before.size(); i++) {
            String row = before.get(i);
            // Rows end in HH:mm, so the last five characters hold the time, and the first two of
            // those hold the hour.
            int hour = Integer.parseInt(row.substring(row.length() - 5, row.length() - 3));
            // (hour + 11) % 12 + 1 maps 0 to 12, 12 to 12 and 17 to 5. So "17:45" must become
            // "05:45", zero-padded and with no AM or PM suffix.
            assertEquals(row.substring(0, row.length() - 5) + String.format("%02d", (hour + 11) % 12 + 1)
                    + row.substring(row.length() - 3), after.get(i));
        }
    }

    @Test
    public void offsetsScreenShowsTheSetOffsetAndOpensTheDialogWithIt() {
        PreferencesPrayerTime prayer = Robolectric.setupActivity(PreferencesPrayerTime.class);
        PreferencesPrayerTimeOffset offsets = Robolectric.buildActivity(PreferencesPrayerTimeOffset.class,
                click(prayer, R.string.pref_settings_prayer_offset)).setup().get();
        Intent open = click(offsets, R.string.pref_settings_prayer_offset_asr);
        assertEquals(OffsetPrayerDialogActivity.class.getName(), open.getComponent().getClassName());
        // A default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, open.getIntExtra("offsetValue", -1));

        OffsetPrayerDialogActivity dialog = Robolectric.buildActivity(OffsetPrayerDialogActivity.class, open).setup().get();
        // Ten taps on plus, then OK. The dialog's result code is passed back to the offsets screen
        // with no data.
        for (int i = 0; i < 10; i++) {
            dialog.findViewById(R.id.btn_offset_plus).performClick();
        }
        dialog.findViewById(R.id.btn_offset_ok).performClick();
        shadowOf(offsets).receiveResult(open, shadowOf(dialog).getResultCode(), null);
        assertEquals("+10 min", pref(offsets, R.string.pref_settings_prayer_offset_asr).getSummary());
        // Opening the dialog again must pass the new value of 10.
        assertEquals(10, click(offsets, R.string.pref_settings_prayer_offset_asr).getIntExtra("offsetValue", -1));
    }
}
