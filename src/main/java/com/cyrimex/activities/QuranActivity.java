package com.cyrimex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.cyrimex.R;
import com.cyrimex.fragments.SurahFragment;
import com.cyrimex.fragments.VersesFragment;
import com.cyrimex.utils.LocaleHelper;

/**
 * The Quran reader: the surah list, and the verses of a chosen surah put over it on the back
 * stack. Opened from the Friday notification (extra from_notification), nothing lies below the
 * list, so Back there opens the main screen.
 */
public class QuranActivity extends AppCompatActivity implements SurahFragment.OnSurahSelectedListener {

    private boolean fromNotification;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran);
        setTitle(getString(R.string.title_action_quran));
        fromNotification = getIntent().getBooleanExtra("from_notification", false);

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_quran, new SurahFragment())
                    .commit();
        }
    }

    @Override
    public void onSurahSelected(int surahNumber) {
        Bundle arguments = new Bundle();
        arguments.putInt("selectedID", surahNumber);
        Fragment versesFragment = new VersesFragment();
        versesFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_quran, versesFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (fromNotification && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
