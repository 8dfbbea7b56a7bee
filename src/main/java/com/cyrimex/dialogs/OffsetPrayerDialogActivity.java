package com.cyrimex.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * TODO skeleton
 */
public class OffsetPrayerDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
