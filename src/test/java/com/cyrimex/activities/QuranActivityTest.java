/*
 * Drives QuranActivity under Robolectric through the surah list, the verse view, the arrows, the
 * first-read hint, the translation settings and the back button. State passes between the steps
 * only through PreferencesManager and the activity itself. AsyncTasks run inline, and each action
 * is followed by a one-second idle of the main looper. List positions are zero-based, so tap(111)
 * opens surah 112.
 */
package com.cyrimex.activities;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.settings.PreferencesQuran;
import com.cyrimex.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets the RecyclerView lay out all four verses of surah 112 as children. For
 * longer surahs the tests check the adapter count instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class QuranActivityTest {
    /**
     * Uses the same application context as the activity, so settings written here are the ones the
     * activity reads.
     */
    private final PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
    private QuranActivity activity;

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open(boolean fromNotification) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuranActivity.class);
        // The from_notification extra changes what the final back press does, as the last test
        // shows.
        activity = Robolectric.buildActivity(QuranActivity.class,
                intent.putExtra("from_notification", fromNotification)).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ListView list() {
        return activity.findViewById(R.id.list_view_surah);
    }

    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private void tap(int position) {
        // Passes the position as the row id as well, which is enough for a list that only needs
        // the position.
        list().performItemClick(row(position), position, position);
        idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private View verse(int index) {
        // This is the index of a laid-out child, not an adapter position. It matches the verse
        // number only while the list is scrolled to the top.
        return ((RecyclerView) view(R.id.recycler_view_verses)).getChildAt(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String header(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens 112 with the hint already seen, changes a setting through the menu, and returns. */
    private void changeTranslationSettings(String translation, boolean shown) {
        prefs.setFirstReadQuran(false);
        open(false);
        // Position 111 is surah 112, Al-Ikhlas.
        tap(111);
        shadowOf(activity).clickMenuItem(R.id.action_quran_settings);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PreferencesQuran settings = Robolectric.buildActivity(PreferencesQuran.class, started.intent).setup().get();
        ListPreference list = (ListPreference) settings.findPreference(settings.getString(R.string.pref_settings_quran_selected_translation));
        // Invokes the screen's own change listener with the new value, as a user choice would,
        // instead of only setting the preference.
        list.getOnPreferenceChangeListener().onPreferenceChange(list, translation);
        ((SwitchPreference) settings.findPreference(settings.getString(R.string.pref_settings_quran_translation))).setChecked(shown);
        // The settings screen returns RESULT_CANCELED, yet the assertions that follow expect the
        // verses to be reloaded with the new settings.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void listShowsEverySurahWithArabicInfoForArabicScriptLanguages() {
        open(false);
        assertEquals(114, list().getCount());
        for (int i = 0; i < 114; i++)
            assertEquals(String.valueOf(i + 1), text(row(i), R.id.tv_surah_number));
        View row = row(111);
        assertEquals("Al-Ikhlas", text(row, R.id.tv_surah_name));
        assertEquals("الإخلاص", text(row, R.id.tv_surah_name_ar));
        assertEquals("4 verses", text(row, R.id.tv_surah_ayat_count));
        assertEquals("Meccan - The Sincerity", text(row, R.id.tv_surah_info));

        // With an Arabic-script language, the row shows Arabic info and hides the Latin name.
        prefs.setDefaultLanguage("fa");
        open(false);
        row = row(111);
        assertEquals("مكية", text(row, R.id.tv_surah_info));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_surah_name).getVisibility());
    }

    @Test
    public void tappingSurahShowsItsVersesInOrderWithEnglish() {
        prefs.setFirstReadQuran(false);
        open(false);
        tap(111);
        assertEquals("Al-Ikhlas", header(R.id.tv_surah_name));
        assertEquals(4, ((RecyclerView) view(R.id.recycler_view_verses)).getChildCount());
        for (int i = 0; i < 4; i++)
            assertEquals(String.valueOf(i + 1), text(verse(i), R.id.tv_verses_number));
        assertEquals("قُلۡ هُوَ ٱللَّهُ أَحَدٌ", text(verse(0), R.id.tv_verses_arabic));
        assertEquals("Say, \"He is Allah, [who is] One", text(verse(0), R.id.tv_verses_translated));
        assertEquals("Nor is there to Him any equivalent", text(verse(3), R.id.tv_verses_translated));
    }

    @Test
    public void arrowsMoveBetweenSurahsAndHideAtTheEnds() {
        prefs.setFirstReadQuran(false);
        open(false);
        tap(0);
        // On the first surah the left arrow is hidden.
        assertEquals(View.INVISIBLE, view(R.id.btn_left_surah).getVisibility());
        view(R.id.btn_right_surah).performClick();
        idle();
        assertEquals("Al-Baqarah", header(R.id.tv_surah_name));
        assertEquals("286 verses", header(R.id.tv_surah_ayat_count));
        assertEquals(286, ((RecyclerView) view(R.id.recycler_view_verses)).getAdapter().getItemCount());
        assertEquals("2", text(verse(1), R.id.tv_verses_number));
        assertEquals("Alif, Lam, Meem", text(verse(0), R.id.tv_verses_translated));
        assertEquals(View.VISIBLE, view(R.id.btn_left_surah).getVisibility());
        view(R.id.btn_left_surah).performClick();
        idle();
        assertEquals("Al-Fatihah", header(R.id.tv_surah_name));
        assertEquals(View.INVISIBLE, view(R.id.btn_left_surah).getVisibility());

        activity.onBackPressed();
        idle();
        // Reopening from the list at surah 112 and going left must land on surah 111, Al-Masad,
        // with its 5 verses.
        tap(111);
        view(R.id.btn_left_surah).performClick();
        idle();
        assertEquals("Al-Masad", header(R.id.tv_surah_name));
        assertEquals(5, ((RecyclerView) view(R.id.recycler_view_verses)).getAdapter().getItemCount());
        activity.onBackPressed();
        idle();
        // Position 112 is surah 113. Going right reaches 114, the last surah, which hides the
        // right arrow.
        tap(112);
        view(R.id.btn_right_surah).performClick();
        idle();
        assertEquals("An-Nas", header(R.id.tv_surah_name));
        assertEquals("From the evil of the retreating whisperer", text(verse(3), R.id.tv_verses_translated));
        assertEquals(View.INVISIBLE, view(R.id.btn_right_surah).getVisibility());
        view(R.id.btn_left_surah).performClick();
        idle();
        assertEquals("Al-Falaq", header(R.id.tv_surah_name));
        assertEquals(View.VISIBLE, view(R.id.btn_right_surah).getVisibility());
    }

    @Test
    public void firstReadHintOpensTranslationSettingsOnceAndNotInArabic() {
        open(false);
        tap(0);
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PreferencesQuran.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        idle();
        tap(111);
        // getShownDialogs keeps every dialog shown in this test, so a count still at 1 means no
        // second hint appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        prefs.setFirstReadQuran(true);
        prefs.setDefaultLanguage("ar");
        open(false);
        tap(111);
        // The flag is reset, but with the language set to "ar" no hint is shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eachOfferedTranslationShowsItsOwnTextUnderTheVerses() {
        changeTranslationSettings("fr", true);
        assertEquals("Dis: «Il est Allah, Unique", text(verse(0), R.id.tv_verses_translated));
        assertEquals("Et nul n'est égal à Lui»", text(verse(3), R.id.tv_verses_translated));

        Set<String> shown = new HashSet<>();
        for (String translation : activity.getResources().getStringArray(R.array.quranTranslationValues)) {
            prefs.setSelectedQuranTranslation(translation);
            open(false);
            tap(111);
            String first = text(verse(0), R.id.tv_verses_translated);
            // Each translation must produce a non-empty first verse. Set.add returns false on a
            // repeat, so two translations with the same text fail the test, and the failure
            // message names the translation code.
            assertTrue(translation, !first.isEmpty() && shown.add(first));
        }
    }

    @Test
    public void turningTranslationOffHidesIt() {
        changeTranslationSettings("en", false);
        assertEquals(View.GONE, verse(0).findViewById(R.id.tv_verses_translated).getVisibility());
        assertEquals(View.VISIBLE, verse(0).findViewById(R.id.tv_verses_arabic).getVisibility());
    }

    @Test
    public void backFromVersesReturnsToListThenLeaves() {
        prefs.setFirstReadQuran(false);
        open(false);
        tap(113);
        activity.onBackPressed();
        idle();
        // After back, the verse view is no longer in the hierarchy and the surah list is shown
        // again.
        assertNull(view(R.id.recycler_view_verses));
        assertEquals(114, list().getCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Without the notification extra, leaving starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFromNotificationStartOpensMainScreen() {
        prefs.setFirstReadQuran(false);
        open(true);
        tap(0);
        activity.onBackPressed();
        idle();
        // The first back press only returns to the list and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
