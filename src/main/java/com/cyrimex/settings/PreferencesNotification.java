package com.cyrimex.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.cyrimex.R;
import com.cyrimex.utils.LocaleHelper;

/**
 * The Friday, daily Quran and daily duaa reminder switches. Each switch stores itself under the
 * key that PreferencesManager reads, and the reminders read it when they come.
 */
public class PreferencesNotification extends PreferenceActivity {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_notification);
	}
}
