/*
 * Robolectric tests for the qibla page at index 1 of the main view pager. They store cities with
 * DbHelperPrayer, set the language with PreferencesManager, move the pager, and then check the
 * city label, the country label and the compass turn. The turn is read back from the description
 * that Robolectric's legacy bitmap shadow records for the compass image, using its last rotate
 * entry. The sensor test instead reads the from and to angles of the RotateAnimation set on the
 * compass after each orientation event. Every helper reads the main field, so each test sets it
 * first.
 */
package com.cyrimex.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.activities.MainActivity;
import com.cyrimex.models.City;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DbHelperPrayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QiblaFragmentTest {
    private MainActivity main;

    /**
     * Idling the main looper after the page change runs the work that the pager and its fragment
     * posted, so the labels and the image are current before any assertion.
     */
    private void show(int page) {
        ((ViewPager) main.findViewById(R.id.view_pager_main)).setCurrentItem(page);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * country must hold at least three entries, in the order name, French name, Arabic name; fewer
     * entries throw ArrayIndexOutOfBoundsException. The city is saved through main, which must
     * already be set.
     */
    private void store(String name, String nameAr, double lat, double lon, String code, String... country) {
        City city = new City();
        city.setName(name);
        city.setNameAr(nameAr);
        city.setLatitude(lat);
        city.setLongitude(lon);
        city.setCountryCode(code);
        city.setCountryName(country[0]);
        city.setCountryNameFr(country[1]);
        city.setCountryNameAr(country[2]);
        new DbHelperPrayer(main).addLocation(city);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The arrow's turn, as recorded by the (legacy) shadow of the compass image's bitmap. */
    private float arrow() {
        ImageView compass = main.findViewById(R.id.imageViewCompass);
        // The pattern takes an optional minus sign and the digits after each rotate entry. The
        // loop keeps the last match, so the most recent rotation wins. With no match the result
        // stays NaN, which fails any assertEquals with a delta.
        Matcher m = Pattern.compile("rotate (-?[0-9.]+)")
                .matcher(shadowOf(((BitmapDrawable) compass.getDrawable()).getBitmap()).getDescription());
        float angle = Float.NaN;
        while (m.find()) angle = Float.parseFloat(m.group(1));
        return angle;
    }

    @Test
    public void showingThePageShowsTheStoredCityAndItsQibla() {
        main = Robolectric.setupActivity(MainActivity.class);
        store("Paris", "باريس", 48.8566, 2.3522, "FR", "France", "France", "فرنسا");
        show(1);
        assertEquals("Paris", text(R.id.qibla_city));
        assertEquals("France", text(R.id.qibla_country));
        // The turn is compared within 1 degree, so a reading anywhere from 118 to 120 passes.
        assertEquals(119, arrow(), 1);

        // Another city, no Arabic name, app in Arabic: plain name, Arabic country, new arrow (295 deg).
        show(0);
        // A null Arabic name: with the app in Arabic, the page must fall back to the plain name.
        store("Jakarta", null, -6.2088, 106.8456, "ID", "Indonesia", "Indonésie", "إندونيسيا");
        new PreferencesManager(main).setDefaultLanguage("ar");
        show(1);
        assertEquals("Jakarta", text(R.id.qibla_city));
        assertEquals("إندونيسيا", text(R.id.qibla_country));
        // 295 - 360 = -65, so the recorded rotation for this bearing must be the negative form; a
        // reading of 295 would fail.
        assertEquals(295 - 360, arrow(), 1);

        new PreferencesManager(main).setDefaultLanguage("fr");
        // Leaving the page and coming back makes it read the French setting, so the country then
        // shows its French name.
        show(0);
        show(1);
        assertEquals("Indonésie", text(R.id.qibla_country));
    }

    @Test
    public void pageShownAgainBeforeItsViewIsRemadeStillShowsTheCity() {
        main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.view_pager_main);
        // Jumps to page 3 and straight back, with no animation and no looper idling. With no city
        // stored, the page must still show Mecca and a turn near 179 degrees.
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(1, false);
        assertEquals("Mecca", text(R.id.qibla_city));
        assertEquals(179, arrow(), 1);
    }

    @Test
    public void headingTurnsTheCompassTheOtherWay() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The orientation sensor is added before the activity is set up, so it already exists when
        // the page registers for sensor events.
        shadowOf(sensors).addSensor(orientation);
        main = Robolectric.setupActivity(MainActivity.class);
        show(1);
        ImageView compass = main.findViewById(R.id.imageViewCompass);
        for (float heading : new float[] {90, 180}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(new float[] {heading, 0, 0}).setTimestamp(1).build());
            RotateAnimation turn = (RotateAnimation) compass.getAnimation();
            // each turn starts where the last one ended
            assertEquals(90 - heading, (float) ReflectionHelpers.getField(turn, "mFromDegrees"), 0);
            assertEquals(-heading, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0);
        }
    }
}
