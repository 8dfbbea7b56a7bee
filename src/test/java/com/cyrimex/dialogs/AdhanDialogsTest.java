/*
 * Checks the adhan picker and the adhan alert screen through Robolectric's MediaPlayer shadow.
 * Every player the screens create is recorded in order, so index 0 is the first sound played. The
 * picker test also follows the result back to PreferencesAlarm and checks the stored index and the
 * preference summary.
 */
package com.cyrimex.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.settings.PreferencesAlarm;
import com.cyrimex.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdhanDialogsTest {

    /** Every player the screens create, in order. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Every data source reports a 3000 ms length, so the shadow can prepare and start any raw
        // resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private void assertPlaying(int player, int sound) {
        assertEquals(sound, shadowOf(players.get(player)).getSourceResId());
        assertEquals(State.STARTED, shadowOf(players.get(player)).getState());
    }

    /** Taps a row of the adhan list, as the user does. */
    private void tapRow(AdhanListDialogActivity list, int row) {
        ListView listView = list.findViewById(R.id.list_view_adhan);
        // This clicks the row view itself, so the row's own click listener must handle the tap
        // rather than the list's item listener.
        listView.getAdapter().getView(row, null, listView).performClick();
    }

    @Test
    public void adhanListPlaysTheTappedRowAndOkStoresItAsTheSettingsShow() {
        PreferencesAlarm settings = Robolectric.setupActivity(PreferencesAlarm.class);
        shadowOf(getMainLooper()).idle();
        // Position 1 of the alarm preference list is the entry that opens the adhan picker for a
        // result.
        shadowOf(settings.getListView()).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        AdhanListDialogActivity list = Robolectric.buildActivity(AdhanListDialogActivity.class, pick.intent).setup().get();

        tapRow(list, 1);
        assertPlaying(0, R.raw.adhan_2);
        tapRow(list, 2);
        // Tapping another row releases the first player, which is the END state, and creates a
        // second one.
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertPlaying(1, R.raw.adhan_3);

        list.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // OK stores the tapped row's index, 2, before the settings screen gets the result.
        assertEquals(2, new PreferencesManager(list).getSelectedAlarmAthanIndex());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, null);
        String[] entries = settings.getResources().getStringArray(R.array.sounds_entries);
        // The summary of preference 1 must match entries[2] once the result arrives.
        assertEquals(entries[2], settings.getPreferenceScreen().getPreference(1).getSummary());

        // This fresh picker starts without an intent. Cancel leaves the stored index at 2 even
        // though row 0 was tapped.
        AdhanListDialogActivity cancelled = Robolectric.setupActivity(AdhanListDialogActivity.class);
        tapRow(cancelled, 0);
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals(2, new PreferencesManager(list).getSelectedAlarmAthanIndex());
    }

    @Test
    public void adhanScreenShowsItsTitleAndPlaysTheChosenAdhanUntilStopped() {
        // Index 1 is stored first, so the alert must play R.raw.adhan_2.
        new PreferencesManager(RuntimeEnvironment.getApplication()).setSelectedAlarmAthanIndex(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdhanAlertDialogActivity.class).putExtra("title", "Asr");
        AdhanAlertDialogActivity adhan = Robolectric.buildActivity(AdhanAlertDialogActivity.class, intent).setup().get();

        assertEquals("Asr", ((TextView) adhan.findViewById(R.id.tv_adhan_title)).getText().toString());
        assertPlaying(0, R.raw.adhan_2);
        adhan.findViewById(R.id.btn_stop_adhan).performClick();
        // Stop releases the player and finishes the screen.
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertTrue(adhan.isFinishing());
    }
}
