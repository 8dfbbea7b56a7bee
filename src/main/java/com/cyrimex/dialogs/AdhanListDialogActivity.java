package com.cyrimex.dialogs;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cyrimex.R;
import com.cyrimex.adapters.AthanAdapter;
import com.cyrimex.models.Athan;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adhan picker opened for a result by the alarm settings. A tapped row plays its sound; OK stores
 * the row last played as the alarm's adhan and returns RESULT_OK, Cancel returns RESULT_CANCELED.
 */
public class AdhanListDialogActivity extends AppCompatActivity {

    private ListView adhanListView;
    private Button okButton;
    private Button cancelButton;
    private AthanAdapter athanAdapter;
    private MediaPlayer mediaPlayer;
    private PreferencesManager preferencesManager;
    private String[] soundValues;
    /**
     * Index in sounds_values of the row last played; the stored one until a row is played.
     */
    private int selectedIndex;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhan_list_dialog);
        setTitle(R.string.title_pref_alarm_azan);
        preferencesManager = new PreferencesManager(getApplicationContext());
        selectedIndex = preferencesManager.getSelectedAlarmAthanIndex();
        initLayout();
    }

    private void initLayout() {
        adhanListView = findViewById(R.id.list_view_adhan);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);

        String[] soundEntries = getResources().getStringArray(R.array.sounds_entries);
        soundValues = getResources().getStringArray(R.array.sounds_values);
        ArrayList<Athan> athanArrayList = new ArrayList<>();
        for (int i = 0; i < soundEntries.length; i++) {
            Athan athan = new Athan();
            athan.setTitle(soundEntries[i]);
            athan.setValue(soundValues[i]);
            athanArrayList.add(athan);
        }
        athanAdapter = new AthanAdapter(this, athanArrayList);
        adhanListView.setAdapter(athanAdapter);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferencesManager.setSelectedAlarmAthanIndex(selectedIndex);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Stops any adhan playing and plays the sound of res/raw named by value. The adapter is
     * refreshed so that only the played row shows ic_athan_on.
     */
    public void playAdhan(String value) {
        stopAdhan();
        selectedIndex = Arrays.asList(soundValues).indexOf(value);
        athanAdapter.notifyDataSetChanged();
        mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(value, "raw", getPackageName()));
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void stopAdhan() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAdhan();
    }
}
