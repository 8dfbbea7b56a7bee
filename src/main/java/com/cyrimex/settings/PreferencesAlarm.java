/*
 * Shows the alarm settings screen from an XML preference resource and wires three of its entries:
 * an alarm-mode list, an adhan picker and a test button. Choices are written through
 * PreferencesManager, and refreshPref then rebuilds the screen so each summary is recomputed from
 * stored values. The adhan picker runs as a separate activity, and its RESULT_OK reply triggers
 * the same rebuild.
 */
package com.cyrimex.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.cyrimex.R;
import com.cyrimex.dialogs.AdhanListDialogActivity;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PrayAlarm;
import com.cyrimex.utils.PreferencesManager;

public class PreferencesAlarm extends PreferenceActivity {

	private PreferencesManager preferencesManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies to the adhan picker request are handled, and a cancelled picker leaves the
		// screen unchanged.
		if (requestCode == GlobalVariables.request_code_athan) {
			if (resultCode == Activity.RESULT_OK) {
				refreshPref();
			}
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping the base context before onCreate runs means the resources used for titles and
		// entry labels follow the locale LocaleHelper supplies.
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	@Override	
    protected void onCreate(Bundle savedInstanceState) {
		// PreferenceActivity sets its content view inside super.onCreate, so the window feature
		// must be requested before that call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The manager must exist before initPref runs, because the summaries and listeners read
        // from it.
        preferencesManager = new PreferencesManager (getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_alarm);    
        initPref();
	}
	
	public void initPref (){
		final ListPreference pAlarmMode = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_alarm_mode));
		// getEntry gives the label that matches the stored value, or null when no entry matches.
		pAlarmMode.setSummary(pAlarmMode.getEntry());
		pAlarmMode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preferencesManager.setAlarmMode(newValue.toString());
				refreshPref();
				// Returning false stops the framework from storing newValue itself, so only the
				// manager's write is kept before the rebuild.
				return false;
			}
		});
		final Preference pAlarmAthan = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_alarm_azan));
		pAlarmAthan.setSummary(getSelectedAthan());
		pAlarmAthan.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(),AdhanListDialogActivity.class);
				// The reply comes back to onActivityResult under request_code_athan, which lets
				// the summary refresh after a pick.
				startActivityForResult(intent, GlobalVariables.request_code_athan);
				return false;
			}
		});
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_alarm_test)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {	
				// Modes "0" and "1" start the same test alarm, and any other stored mode does
				// nothing.
				switch (preferencesManager.getAlarmMode()) {
				case "0":
					new PrayAlarm(getApplicationContext()).setUpAlarmTest();
					break;
				case "1":
					new PrayAlarm(getApplicationContext()).setUpAlarmTest();
					break;
				}			
				return false;
			}
		});
	}
	
	/**
	 * Returns the sounds_entries label at the stored index. For example, index 2 in a five-entry
	 * array gives entry 2, while a negative index or 7 gives "".
	 */
	public String getSelectedAthan (){
		String result = "";
		String[] audioListEntries = getResources().getStringArray(R.array.sounds_entries);
		for (int i = 0; i < audioListEntries.length; i++) {
			if (i == preferencesManager.getSelectedAlarmAthanIndex()){
				result = audioListEntries[i];
				break;
			}
		}
		return result;
	}
	
	public void refreshPref (){
		// Clearing first matters because addPreferencesFromResource adds to the existing screen,
		// so the XML entries would otherwise appear twice.
		getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_alarm);    
        initPref();
	}
	
}
