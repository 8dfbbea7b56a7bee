package com.cyrimex.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * TODO skeleton
 */
public class PreferencesLocalisation extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
