package com.cyrimex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * TODO skeleton
 */
public class MapMosqueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
