/*
 * Starts the app the way the launcher does, under Robolectric, then prints the main screen's
 * prayer page: location, both dates, each prayer row and the next prayer. It asserts nothing and
 * only writes to standard output.
 */
package com.cyrimex;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrimex.activities.MainActivity;
import com.cyrimex.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app as the launcher would, under Robolectric, and prints what the prayer page shows.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Replays the intent the splash started, so MainActivity receives whatever extras the
        // splash added.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the tasks posted to the main looper, so the prayer page is filled in before its
        // text is read.
        shadowOf(getMainLooper()).idle();

        System.out.println("Started " + next.getComponent().getShortClassName() + " from "
                + splash.getClass().getSimpleName());
        System.out.println(text(main, R.id.tv_prayer_location));
        System.out.println(text(main, R.id.tv_prayer_normal_date) + " / " + text(main, R.id.tv_prayer_arabic_date));
        ListView list = main.findViewById(R.id.list_view_prayer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for every position, including rows
            // that are off screen.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tv_prayer_name)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tv_prayer_time)).getText());
        }
        System.out.println("Next: " + text(main, R.id.tv_next_prayer_name) + " at "
                + text(main, R.id.tv_next_prayer_time) + ", in " + text(main, R.id.tv_next_prayer_rest));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
