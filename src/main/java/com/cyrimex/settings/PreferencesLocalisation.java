/*
 * Settings screen built from R.xml.preferences_localisation whose two list preferences, the mosque
 * search radius and the Islamic date setting, save through PreferencesManager. After each change
 * refreshPref rebuilds the screen and reruns initPref, so the summaries and listeners belong to
 * the new preference objects.
 */
package com.cyrimex.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.cyrimex.R;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;

/**
 * Mosque search radius, daylight-saving switch and Hijri date correction. The switch stores
 * itself under the key PreferencesManager reads.
 */
public class PreferencesLocalisation extends PreferenceActivity {

	private PreferencesManager preferencesManager;

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context with LocaleHelper so this screen's resources use the language
		// chosen in the settings.
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is added, hence before the
		// inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		preferencesManager = new PreferencesManager (getApplicationContext());
		addPreferencesFromResource(R.xml.preferences_localisation);
		initPref();
	}

	public void initPref (){
		// findPreference returns null if the key is missing from the inflated XML, so inflation
		// must come first.
		final ListPreference pRadiusMosque = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_radius_mosque));
		pRadiusMosque.setSummary(pRadiusMosque.getEntry());

		final ListPreference pIslamicDate = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_islamic_date));
		pIslamicDate.setSummary(pIslamicDate.getEntry());

		pRadiusMosque.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				preferencesManager.setDefaultRadiusMosque(newValue.toString());
				refreshPref();
				// Returning false stops the ListPreference from persisting newValue itself,
				// leaving storage to PreferencesManager.
				return false;
			}
		});

		pIslamicDate.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				preferencesManager.setSettingIslamicDate(newValue.toString());
				refreshPref();
				return false;
			}
		});
	}

	public void refreshPref (){
		// addPreferencesFromResource appends, so clearing first keeps each preference from
		// appearing twice.
		getPreferenceScreen().removeAll();
		addPreferencesFromResource(R.xml.preferences_localisation);
		initPref();
	}

}
