/*
 * Robolectric tests for choosing a location. They start MainActivity, whose first start opens
 * SearchLocationDialog, then follow the hand-off to the manual or GPS search screen and check the
 * stored location and the main screen afterwards. AsyncTask work goes to a paused executor, so it
 * runs only when a test calls flush or runAll. openChooserAt must run first in each flow, because
 * it sets the shared main activity and the last known network location that the later steps read.
 * Screens are started by hand from the intents their predecessor recorded.
 */
package com.cyrimex.dialogs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyrimex.R;
import com.cyrimex.activities.MainActivity;
import com.cyrimex.models.City;
import com.cyrimex.utils.PrayTime;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DbHelperPrayer;
import com.cyrimex.widgets.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {

    /**
     * Holds every AsyncTask task until runAll is called, so a test can count how many tasks were
     * queued.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openChooserAt; later assertions on the main screen read the activity created there.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Sends every AsyncTask started by the app to the paused executor. Without this, flush
        // could not drain that work in a known order.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Test
    public void manualSearchNarrowsCountriesAndCitiesAndStoresThePick() {
        SearchManualLocationActivity search = openManualSearch();
        ListView countries = search.findViewById(R.id.listView_country);
        // The full list of ten countries before any search text. names joins the rows with commas
        // and leaves out the footer rows.
        assertEquals("Egypt,France,Indonesia,Iran,Morocco,Pakistan,Saudi Arabia,Turkey,United Kingdom,United States",
                names(countries));
        // The expected result shows that "y" keeps only the names containing that letter.
        type(search, R.id.et_search_country, "y");
        assertEquals("Egypt,Turkey", names(countries));
        // Row 0 of the filtered list is Egypt; picking it fills the city list.
        click(countries, 0);
        ListView cities = search.findViewById(R.id.listView_city);
        assertEquals("Alexandria,Aswan,Cairo,Giza", names(cities));
        // "i" drops Aswan, so row 2 of the filtered list is Giza.
        type(search, R.id.et_search_city, "i");
        assertEquals("Alexandria,Cairo,Giza", names(cities));
        click(cities, 2);

        assertTrue(search.isFinishing());
        assertEquals("Giza, Egypt", text(main, R.id.tv_prayer_location));
        PrayTime prayTime = new PrayTime();
        // The expected Dhuhr time is worked out separately, with method 5 at Giza's coordinates.
        // The zone is 2 plus any DST in whole hours: a DST_OFFSET of 3600000 ms gives 2 + 1 = 3.
        prayTime.setCalcMethod(5);
        Calendar now = Calendar.getInstance();
        // Index 2 of the PrayTime list is the one shown in row 1 of the prayer list.
        String dohr = prayTime.getPrayerTimes(now, 30.0131, 31.2089, 2 + now.get(Calendar.DST_OFFSET) / 3600000).get(2);
        ListView prayers = main.findViewById(R.id.list_view_prayer);
        assertEquals(dohr, text(prayers.getAdapter().getView(1, null, prayers), R.id.tv_prayer_time));
        // The latest dialog shown after the location change must name calculation method 5.
        TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(info.getText().toString().contains(main.getResources().getStringArray(R.array.calculationMethodList)[5]));
    }

    @Test
    public void arabicAndAccentedTextIsSearchedAsTyped() {
        // The language is set before the flow opens, so the lists load names in that language.
        new PreferencesManager(app).setDefaultLanguage("ar");
        SearchManualLocationActivity search = openManualSearch();
        type(search, R.id.et_search_country, "مصر");
        assertEquals("مصر", names(search.findViewById(R.id.listView_country)));
        click(search.findViewById(R.id.listView_country), 0);
        type(search, R.id.et_search_city, "القا");
        assertEquals("القاهرة", names(search.findViewById(R.id.listView_city)));

        // openManualSearch builds a new MainActivity and chooser, so the French run starts from
        // scratch.
        new PreferencesManager(app).setDefaultLanguage("fr");
        search = openManualSearch();
        type(search, R.id.et_search_country, "Égypte");
        assertEquals("Égypte", names(search.findViewById(R.id.listView_country)));
    }

    @Test
    public void unreadableLocationsDatabaseClosesTheManualSearchWithAMessage() {
        SearchLocationDialog chooser = openChooserAt(0, 0, false);
        File db = new File(app.getApplicationInfo().dataDir, "databases/Locations.db");
        // Deleting the database file and putting a directory with the same name in its place makes
        // opening it fail. assertTrue checks that both steps happened.
        assertTrue(db.delete() && db.mkdir());
        chooser.findViewById(R.id.btn_manual_location).performClick();
        SearchManualLocationActivity search = next(chooser, SearchManualLocationActivity.class);
        assertTrue(search.isFinishing());
        assertEquals(app.getString(R.string.message_error_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returnEmptiesTheCitiesAndCancelKeepsTheLocation() {
        SearchManualLocationActivity search = openManualSearch();
        click(search.findViewById(R.id.listView_country), 0);
        ViewSwitcher switcher = search.findViewById(R.id.viewSwitcher_search);
        // After a country is picked, the switcher shows child 1, the city list.
        assertEquals(1, switcher.getDisplayedChild());
        search.findViewById(R.id.btn_return_search).performClick();
        flush();
        assertEquals(0, switcher.getDisplayedChild());
        // names returns an empty string when the list has no rows.
        assertEquals("", names(search.findViewById(R.id.listView_city)));
        assertEquals(View.GONE, search.findViewById(R.id.btn_return_search).getVisibility());

        search.findViewById(R.id.btn_cancel_search).performClick();
        flush();
        assertTrue(search.isFinishing());
        // Cancel leaves the first-start row, Mecca, as the stored location.
        assertEquals("Mecca", new DbHelperPrayer(app).getLocationBD().getName());
        assertEquals("Mecca, Saudi Arabia", text(main, R.id.tv_prayer_location));
    }

    @Test
    public void scrollingToTheLastCountryAsksTheNextPageOnce() {
        LoadMoreListView countries = openManualSearch().findViewById(R.id.listView_country);
        // Two drags from y=300 to y=0 reach the end of the list.
        drag(countries, 300, 0);
        drag(countries, 300, 0);
        // The footer's first child, the loading view, shows while the next page is pending.
        assertEquals(View.VISIBLE, ((ViewGroup) countries.getChildAt(countries.getChildCount() - 1)).getChildAt(0).getVisibility());
        // runAll returns the number of tasks it ran: exactly one page load was queued, even though
        // the list was dragged twice.
        assertEquals(1, background.runAll());
        flush();
        assertEquals(View.GONE, ((ViewGroup) countries.getChildAt(countries.getChildCount() - 1)).getChildAt(0).getVisibility());
    }

    @Test
    public void positionAsksPermissionThenStoresTheOneNearCityWithTheFix() {
        // No permission is granted here, so the click has to ask for it.
        SearchLocationDialog chooser = openChooserAt(48.86, 2.35, false);
        chooser.findViewById(R.id.btn_localisation).performClick();
        assertEquals(ACCESS_COARSE_LOCATION, shadowOf(chooser).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // Plays the system's answer to the request, with request code 0.
        chooser.onRequestPermissionsResult(0, new String[]{ACCESS_COARSE_LOCATION}, new int[]{PERMISSION_GRANTED});
        flush();

        assertTrue(chooser.isFinishing());
        // The stored coordinates are the device position (48.86, 2.35), not the city's own.
        assertStored("Paris", 48.86, 2.35);
        assertEquals("Paris, France", text(main, R.id.tv_prayer_location));
    }

    @Test
    public void positionNearSeveralCitiesListsThemAndStoresThePick() {
        // Permission is granted in advance, so the click goes straight to locating.
        SearchLocationDialog chooser = openChooserAt(30.03, 31.22, true);
        chooser.findViewById(R.id.btn_localisation).performClick();
        flush();
        SearchGPSLocationActivity list = next(chooser, SearchGPSLocationActivity.class);
        ListView cities = list.findViewById(R.id.listView_city_gps);
        assertEquals("Cairo,Giza", names(cities));
        // Row 1 is Giza, and it is stored with the device position's coordinates.
        click(cities, 1);
        assertTrue(list.isFinishing());
        assertStored("Giza", 30.03, 31.22);
    }

    @Test
    public void positionNearNothingOpensManualSearchAndNoFixTellsToTurnOnLocation() {
        // A point in the open Atlantic, near no city in the data.
        SearchLocationDialog chooser = openChooserAt(45.0, -30.0, true);
        chooser.findViewById(R.id.btn_localisation).performClick();
        flush();
        assertEquals(chooser.getString(R.string.message_location_not_found), ShadowToast.getTextOfLatestToast());
        next(chooser, SearchManualLocationActivity.class);

        // With no last known location, locating has nothing to work with.
        locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        // The chooser is started on its own this time; main is not rebuilt.
        chooser = Robolectric.setupActivity(SearchLocationDialog.class);
        chooser.findViewById(R.id.btn_localisation).performClick();
        flush();
        assertEquals(chooser.getString(R.string.message_gps_localisation), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
    }

    /**
     * Opens the chooser at 0,0 without permission and takes its manual-search button.
     */
    private SearchManualLocationActivity openManualSearch() {
        SearchLocationDialog chooser = openChooserAt(0, 0, false);
        chooser.findViewById(R.id.btn_manual_location).performClick();
        return next(chooser, SearchManualLocationActivity.class);
    }

    /** Starts the app, whose first start opens the chooser, with the network fix at lat/lon. */
    private SearchLocationDialog openChooserAt(double lat, double lon, boolean granted) {
        // Permission has to be granted before MainActivity starts, or the chooser would ask for
        // it.
        if (granted) shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Only the network provider is enabled and given a last known location.
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        flush();
        // Asserts that the first start of MainActivity launched the chooser, and builds it.
        return next(main, SearchLocationDialog.class);
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Reads the next intent recorded by from and asserts which screen it targets. It then builds
     * that screen from the same intent, so any extras reach it, and flushes the screen's start-up
     * work.
     */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        flush();
        return started;
    }

    /**
     * Repeats because idling the main looper can queue new background tasks. It stops once a pass
     * leaves nothing queued.
     */
    private void flush() {
        do {
            background.runAll();
            shadowOf(getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /**
     * Sends a down event, a short 20 px move, a move to toY and an up event, 10 ms apart, then
     * idles so scroll callbacks run.
     */
    private void drag(View list, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, fromY - 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * setText fires the field's text watchers; flush lets the filtering they start finish.
     */
    private void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        flush();
    }

    /**
     * Clicks a fresh row view from the adapter rather than calling ListView's item click. This
     * needs the adapter to set a click listener on each row.
     */
    private void click(ListView list, int row) {
        list.getAdapter().getView(row, null, list).performClick();
        flush();
    }

    /**
     * Every row that is not a footer must itself be a TextView.
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // getCount includes the footer rows, so they are subtracted to keep the loading row out of
        // the names.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
        return names.toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A delta of 0 requires the stored coordinates to be exactly equal.
     */
    private void assertStored(String name, double lat, double lon) {
        City city = new DbHelperPrayer(app).getLocationBD();
        assertEquals(name, city.getName());
        assertEquals(lat, city.getLatitude(), 0);
        assertEquals(lon, city.getLongitude(), 0);
    }
}
