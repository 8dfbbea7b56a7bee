package com.cyrimex.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrimex.fragments.SurahFragment;

/**
 * TODO skeleton
 */
public class QuranActivity extends AppCompatActivity implements SurahFragment.OnSurahSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSurahSelected(int surahNumber) {
    }
}
