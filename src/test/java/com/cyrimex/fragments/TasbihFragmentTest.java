/*
 * Robolectric tests for the tasbih page at index 3 of the main view pager. Taps on the progress
 * bar count up, the side buttons move through the list of entries, and a reset button returns to
 * the start. shown() joins the Arabic text, the count and the progress into one string, so each
 * assertion checks all of them at once. The assertions give entries 0 and 1 a maximum of 33, entry
 * 2 a maximum of 34 and entry 3 a maximum of 100.
 */
package com.cyrimex.fragments;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.activities.MainActivity;
import com.cyrimex.utils.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TasbihFragmentTest {
    /**
     * The progress bar itself is the tap target.
     */
    private static final int TAP = R.id.tasbihProgressBar, NEXT = R.id.btn_right_tasbih, PREV = R.id.btn_left_tasbih;
    /**
     * Kept so a test can drive pause, stop, restart and destroy on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private String[] arabic;

    private void open() {
        // Each call builds a new activity. An earlier one is left as it is unless the test
        // destroys it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        arabic = main.getResources().getStringArray(R.array.tasbihArabList);
        ((ViewPager) main.findViewById(R.id.view_pager_main)).setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) main.findViewById(id).performClick();
    }

    /** Shown tasbih, count and progress. */
    private String shown() {
        ProgressBar bar = main.findViewById(TAP);
        // Example: after 32 taps on the first entry, this gives its Arabic text followed by "32
        // 32/33".
        return ((TextView) main.findViewById(R.id.tv_tasbih_text_arabic)).getText() + " "
                + ((TextView) main.findViewById(R.id.tv_tasbih_count)).getText() + " " + bar.getProgress() + "/" + bar.getMax();
    }

    @Test
    public void tapsCountUpAndTheTapReachingTheMaximumVibratesAndRestarts() {
        open();
        ShadowVibrator vibrator = shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tasbih_text_translate).getVisibility());
        click(TAP, 32);
        assertEquals(arabic[0] + " 32 32/33", shown());
        assertFalse(vibrator.isVibrating());
        // The 33rd tap reaches the maximum of 33. The device vibrates for 500 ms, and the count
        // and the progress go back to 0.
        click(TAP, 1);
        assertTrue(vibrator.isVibrating());
        assertEquals(500, vibrator.getMilliseconds());
        assertEquals(arabic[0] + " 0 0/33", shown());
    }

    @Test
    public void arrowsWrapAtBothEndsAndEachEntryKeepsItsCount() {
        open();
        click(TAP, 2);
        click(NEXT, 1);
        assertEquals(arabic[1] + " 0 0/33", shown());
        click(TAP, 1);
        // Back twice from entry 1 goes to entry 0, then wraps to the last entry, 3, which has no
        // taps and a maximum of 100.
        click(PREV, 2);
        assertEquals(arabic[3] + " 0 0/100", shown());
        // Forward from entry 3 wraps to entry 0, which kept its 2 taps.
        click(NEXT, 1);
        assertEquals(arabic[0] + " 2 2/33", shown());
        click(NEXT, 1);
        assertEquals(arabic[1] + " 1 1/33", shown());
    }

    @Test
    public void resetReturnsToTheFirstTasbihAtZero() {
        open();
        click(NEXT, 1);
        click(TAP, 5);
        click(R.id.iv_reset_tasbih, 1);
        assertEquals(arabic[0] + " 0 0/33", shown());
    }

    @Test
    public void leavingAndComingBackShowsTheSameTasbihAndCount() {
        open();
        click(NEXT, 2);
        click(TAP, 7);
        // The same activity goes through a stop and a restart.
        controller.pause().stop().restart().resume();
        assertEquals(arabic[2] + " 7 7/34", shown());
        controller.pause().stop().destroy();
        // A fresh activity, built after the old one was destroyed, must still show entry 2 with 7
        // taps, so this state outlives the activity instance.
        open();
        assertEquals(arabic[2] + " 7 7/34", shown());
    }

    @Test
    public void translationHidesForArabic() {
        // The language is set before open, so the activity reads Arabic when it is created.
        new PreferencesManager(RuntimeEnvironment.getApplication()).setDefaultLanguage("ar");
        open();
        assertEquals(View.GONE, main.findViewById(R.id.tv_tasbih_text_translate).getVisibility());
    }
}
