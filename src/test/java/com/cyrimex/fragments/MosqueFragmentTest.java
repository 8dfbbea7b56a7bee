/*
 * Robolectric tests for MainActivity's nearby-mosques page, which talks to a local HTTP server on
 * a fixed port. setUp optionally starts the server with mosque data, gives the GPS provider a last
 * known position and grants permission. It then opens pager page 2 and waits for the reply;
 * stopServer closes the server after each test. The tests cover distance sorting, the radius
 * setting, errors from the service, the permission request and the hand-off to a map screen. Each
 * one depends on the page's progress bar hiding once the reply has been handled.
 */
package com.cyrimex.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.activities.MainActivity;
import com.cyrimex.activities.MapMosqueActivity;
import com.cyrimex.settings.PreferencesLocalisation;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.PreferencesManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import mosque.MosqueServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby mosques page (pager page 2) against the stand-in server, and the map hand-off. */
@RunWith(RobolectricTestRunner.class)
public class MosqueFragmentTest {

    // url_mosque is read once per class load, so every test uses this one port.
    private static final int PORT = 18734;
    static {
        // The property must be in place before the app reads it, so it is set in a static block
        // that runs when this class loads.
        System.setProperty("cyrimex.url_mosque", "http://127.0.0.1:" + PORT + "/nearbysearch/json?type=mosque");
    }
    // The device is at 48.8,2.3; the mosques lie due north at about 20 km, 300 m and 2.5 km.
    private static final String FAR = "Far;a;48.98;2.3\n", NEAR = "Near;b;48.8026977;2.3\n", MID = "Mid;c;48.822481;2.3\n";

    /**
     * Robolectric's application, used for permissions, system services and strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null when a test runs with no server or has swapped it for another one, so stopServer skips
     * it.
     */
    private MosqueServer server;
    private MainActivity main;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Null data leaves the port closed, so requests fail. fix=false leaves no last known position,
     * and granted=false makes the page ask for permission.
     */
    private void setUp(String data, boolean fix, boolean granted) throws Exception {
        if (data != null) server = MosqueServer.start(PORT, data);
        if (fix) fix();
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.view_pager_main);
        // Passing false skips the smooth scroll, so page 2 is current at once.
        pager.setCurrentItem(2, false);
        await();
    }

    /**
     * Puts the device at 48.8,2.3 through the GPS provider.
     */
    private void fix() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(48.8);
        l.setLongitude(2.3);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Lets Volley's answer reach the page: waits while the progress bar shows. */
    private void await() throws InterruptedException {
        View progress = main.findViewById(R.id.progressBar_mosque);
        // The reply comes back on real threads, so the loop sleeps in real time and idles the main
        // looper so posted results run. It stops after 200 × 50 ms = 10 s even if the bar is still
        // showing.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String row(int pos) {
        // Returns the row's name and its distance text, separated by a space.
        ListView list = main.findViewById(R.id.list_view_mosque);
        View v = list.getAdapter().getView(pos, null, list);
        return ((TextView) v.findViewById(R.id.txt_mosque_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.txt_mosque_distance)).getText();
    }

    @Test
    public void listsNearMosquesNearestFirstAndHandsTheRouteToMaps() throws Exception {
        // Far, about 20 km away, is left out; the other two come back in order of distance even
        // though the server sends them in a different order.
        setUp(FAR + MID + NEAR, true, true);
        ListView list = main.findViewById(R.id.list_view_mosque);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Near 300.00 m", row(0));
        assertEquals("Mid 2.50 km", row(1));

        // Clicking row 0 starts MapMosqueActivity, which is built from the intent main recorded.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MapMosqueActivity map = Robolectric.buildActivity(MapMosqueActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The map screen starts a VIEW intent from the device position to the mosque's position,
        // then finishes.
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=48.8,2.3&destination=48.8026977,2.3",
                route.getDataString());
        assertTrue(map.isFinishing());
    }

    @Test
    public void noMosqueInRadiusOpensTheSettingsAndSearchesAgainOnReturn() throws Exception {
        // A 2000 m radius puts Mid (2.5 km) and Far outside it, so nothing is found.
        new PreferencesManager(app).setDefaultRadiusMosque("2000");
        setUp(FAR + MID, true, true);
        // The message is given 2, the radius in kilometres.
        assertEquals(main.getString(R.string.message_mosque_not_found, 2), text(R.id.tv_error_mosque));
        View button = main.findViewById(R.id.btn_error_mosque);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PreferencesLocalisation settings = Robolectric.buildActivity(PreferencesLocalisation.class,
                started.intent).setup().get();
        String key = app.getString(R.string.pref_settings_radius_mosque);
        ListPreference radius = (ListPreference) settings.findPreference(key);
        assertEquals("2 km", radius.getSummary().toString());
        // Calls the change listener directly with 5000. The summary then reads 5 km, and the
        // search after returning finds Mid, which shows the new value was stored.
        radius.getOnPreferenceChangeListener().onPreferenceChange(radius, "5000");
        assertEquals("5 km", settings.findPreference(key).getSummary().toString());

        // Even a cancelled result makes the page search again.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        await();
        assertEquals("Mid 2.50 km", row(0));
    }

    @Test
    public void resultWithoutItsPlaceShowsTheServiceErrorOverAnEmptyList() throws Exception {
        // After a list of two, an answer whose second mosque lacks its vicinity and position
        byte[] body = ("{\"status\":\"OK\",\"results\":[{\"id\":\"1\",\"name\":\"Near\",\"vicinity\":\"b\","
                + "\"geometry\":{\"location\":{\"lat\":48.8026977,\"lng\":2.3}}},{\"id\":\"2\",\"name\":\"Mid\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        // The first search uses the usual server; that server is then stopped and another is bound
        // to the same port.
        setUp(NEAR + MID, true, true);
        server.stop();
        // Set to null so stopServer does not stop it a second time.
        server = null;
        // A backlog of 0 lets the system choose its default.
        HttpServer answer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        // Every path gets the same JSON reply, with its exact byte length as the content length.
        answer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answer.start();
        try {
            // The button starts a new search, this time against the second server.
            main.findViewById(R.id.fab_mosque).performClick();
            await();
        } finally {
            // In a finally block so the port is freed even if await throws.
            answer.stop(0);
        }
        assertEquals(main.getString(R.string.message_service_not_found), text(R.id.tv_error_mosque));
        ListView list = main.findViewById(R.id.list_view_mosque);
        // the list was told of every change to its rows: a frame change lays it out without error
        list.layout(0, 0, list.getWidth() + 1, list.getHeight());
        // The earlier two rows are gone after the failed answer.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void asksForLocationThenShowsTheRequestErrorWhenTheServerIsDown() throws Exception {
        // No server and no permission: the page first asks for the permission.
        setUp(null, true, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Answers with the code and permissions of the recorded request.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        await();
        // Nothing is listening on the port, so the request fails with the no-connection message.
        assertEquals(main.getString(R.string.message_error_no_connection), text(R.id.tv_error_mosque));
    }

    @Test
    public void withoutFixShowsTheGpsMessageAndTheButtonSearchesAgain() throws Exception {
        // Permission is granted but there is no last known position.
        setUp(NEAR, false, true);
        assertEquals(main.getString(R.string.message_gps_localisation), text(R.id.tv_error_mosque));

        // With a position now set, the button's new search lists Near.
        fix();
        main.findViewById(R.id.fab_mosque).performClick();
        await();
        assertEquals("Near 300.00 m", row(0));
    }

    @Test
    public void mapWithoutMapsAppSaysSo() {
        // Makes startActivity throw ActivityNotFoundException when no installed activity can
        // handle the intent, so the VIEW intent fails.
        shadowOf(app).checkActivities(true);
        // Only the name extra is passed, and it appears in the message.
        Intent intent = new Intent(app, MapMosqueActivity.class).putExtra(GlobalVariables.keyName, "Near");
        MapMosqueActivity map = Robolectric.buildActivity(MapMosqueActivity.class, intent).setup().get();
        assertEquals(map.getString(R.string.message_no_map_app, "Near"), ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
    }
}
