/*
 * Checks that the launcher screen hands over to MainActivity on its prayer page, and that the main
 * menu opens the Quran, duaa and settings screens.
 */
package com.cyrimex.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.settings.PreferencesGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensMainScreenOnPrayerPage() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the main screen.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();

        ViewPager pager = main.findViewById(R.id.view_pager_main);
        // The main pager has four pages and starts on page 0, the prayer page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // This is the location shown when the test has stored no location of its own.
        assertEquals("Mecca, Saudi Arabia",
                ((TextView) main.findViewById(R.id.tv_prayer_location)).getText().toString());
        assertEquals(5, ((ListView) main.findViewById(R.id.list_view_prayer)).getAdapter().getCount());
    }

    @Test
    public void menuOpensQuranDuaasAndSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The two arrays are parallel: entry i of items must open entry i of screens.
        int[] items = {R.id.action_quran, R.id.action_douae, R.id.action_settings};
        Class<?>[] screens = {QuranActivity.class, DouaeActivity.class, PreferencesGlobal.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
