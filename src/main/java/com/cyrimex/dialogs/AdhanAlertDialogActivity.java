package com.cyrimex.dialogs;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;

/**
 * Opened by a prayer alarm in adhan mode: shows the prayer message of the extra "title" and plays
 * the adhan chosen in the alarm settings until the stop button closes the screen.
 */
public class AdhanAlertDialogActivity extends AppCompatActivity {

    private TextView titleTextView;
    private Button stopButton;
    private MediaPlayer mediaPlayer;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhan_alert_dialog);
        initLayout();
        playAdhan();
    }

    private void initLayout() {
        titleTextView = findViewById(R.id.tv_adhan_title);
        stopButton = findViewById(R.id.btn_stop_adhan);

        titleTextView.setText(getIntent().getStringExtra("title"));
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAdhan();
                finish();
            }
        });
    }

    /**
     * Plays the sound at the stored adhan index: a name of sounds_values, a file of res/raw.
     */
    private void playAdhan() {
        int index = new PreferencesManager(getApplicationContext()).getSelectedAlarmAthanIndex();
        String value = getResources().getStringArray(R.array.sounds_values)[index];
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
