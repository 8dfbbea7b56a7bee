package com.cyrimex.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;

/**
 * Offset in minutes of one prayer (extras prayerIndex 0 fajr to 4 isha, prayerName, offsetValue),
 * changed with the minus and plus buttons. OK stores it and returns RESULT_OK; Cancel stores
 * nothing and returns RESULT_CANCELED.
 */
public class OffsetPrayerDialogActivity extends AppCompatActivity {

    private int prayerIndex;
    private int offsetValue;
    private TextView offsetValueTextView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offset_prayer_dialog);
        prayerIndex = getIntent().getIntExtra("prayerIndex", 0);
        offsetValue = getIntent().getIntExtra("offsetValue", 0);
        initLayout();
    }

    private void initLayout() {
        TextView prayerNameTextView = findViewById(R.id.tv_offset_prayer_name);
        offsetValueTextView = findViewById(R.id.tv_offset_value);
        Button minusButton = findViewById(R.id.btn_offset_minus);
        Button plusButton = findViewById(R.id.btn_offset_plus);
        Button okButton = findViewById(R.id.btn_offset_ok);
        Button cancelButton = findViewById(R.id.btn_offset_cancel);

        prayerNameTextView.setText(getIntent().getStringExtra("prayerName"));
        showOffset();

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offsetValue--;
                showOffset();
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offsetValue++;
                showOffset();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOffset();
                setResult(RESULT_OK);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void showOffset() {
        offsetValueTextView.setText(getString(R.string.title_time_min, offsetValue));
    }

    private void saveOffset() {
        PreferencesManager preferencesManager = new PreferencesManager(this);
        switch (prayerIndex) {
            case 0:
                preferencesManager.setOffsetFajr(offsetValue);
                break;
            case 1:
                preferencesManager.setOffsetDohr(offsetValue);
                break;
            case 2:
                preferencesManager.setOffsetAsr(offsetValue);
                break;
            case 3:
                preferencesManager.setOffsetMaghrib(offsetValue);
                break;
            case 4:
                preferencesManager.setOffsetIchae(offsetValue);
                break;
        }
    }
}
