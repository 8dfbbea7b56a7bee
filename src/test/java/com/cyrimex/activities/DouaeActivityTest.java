/*
 * Opens the duaa screen under Robolectric and checks the category spinner, the pager of duaas and
 * DuasHelper's random draw against the bundled data. AsyncTask work runs inline, and the main
 * looper is advanced by one second after each action, so the pager and the spinner settle before
 * any text is read.
 */
package com.cyrimex.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.models.douae.Category;
import com.cyrimex.models.douae.Douae;
import com.cyrimex.utils.helper.DuasHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DouaeActivityTest {
    private DouaeActivity activity;
    private ViewPager pager;

    @Before
    public void open() {
        // Makes every AsyncTask run synchronously on the calling thread, so the data is loaded
        // before setupActivity returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(DouaeActivity.class);
        idle();
        pager = activity.findViewById(R.id.view_pager_douae);
    }

    private static void idle() {
        // Advancing the clock by a second also runs delayed posts, such as pager scrolls and
        // spinner selection callbacks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The text of the page now on screen. */
    private String shown(int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children, and the one on screen is the page
            // whose left edge equals the scroll offset. This returns null if no page lines up.
            if (page.getLeft() == pager.getScrollX())
                return ((TextView) page.findViewById(id)).getText().toString();
        }
        return null;
    }

    @Test
    public void openingShowsFirstCategoryFirstDuaa() {
        Spinner spinner = activity.findViewById(R.id.spinner_douae_category);
        assertEquals(3, spinner.getCount());
        assertEquals("Morning and evening", spinner.getSelectedItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("On reaching the morning", shown(R.id.tv_douae_title));
        assertTrue(shown(R.id.tv_douae_text).startsWith("أَصْبَحْنَا"));
        assertTrue(shown(R.id.tv_douae_desc).startsWith("We have reached the morning"));
    }

    @Test
    public void swipingShowsNextDuaaOfCategory() {
        pager.setCurrentItem(1, false);
        idle();
        assertEquals("On reaching the evening", shown(R.id.tv_douae_title));
        assertTrue(shown(R.id.tv_douae_desc).startsWith("We have reached the evening"));
    }

    @Test
    public void choosingAnotherCategoryShowsItsDuaas() {
        // Moving to page 2 first shows that picking a category resets the pager: "Before eating"
        // must appear, not page 2 of the new list.
        pager.setCurrentItem(2, false);
        ((Spinner) activity.findViewById(R.id.spinner_douae_category)).setSelection(2);
        idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Before eating", shown(R.id.tv_douae_title));
        pager.setCurrentItem(1, false);
        idle();
        assertEquals("After eating", shown(R.id.tv_douae_title));
    }

    @Test
    public void randomDuaaIsOneOfTheFile() {
        DuasHelper helper = new DuasHelper(RuntimeEnvironment.getApplication());
        Map<Integer, String> file = new HashMap<>();
        for (Category category : helper.getAllCategory())
            for (Douae douae : helper.getDouaeByCategory(category.getId()))
                file.put(douae.getId(), douae.getText());
        // The data file holds 7 duaas in all. Each one is keyed by id so that every random draw
        // can be checked against its own text.
        assertEquals(7, file.size());
        Map<Integer, String> drawn = new HashMap<>();
        for (int i = 0; i < 40; i++) {
            Douae douae = helper.getRandomDouae();
            assertEquals(file.get(douae.getId()), douae.getText());
            drawn.put(douae.getId(), douae.getTitle());
        }
        // Forty draws that must hit more than one id make the test fail if the helper keeps
        // returning the same duaa.
        assertTrue(drawn.size() > 1);
    }
}
