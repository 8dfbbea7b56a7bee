/*
 * Lists the five per-prayer time offsets (fajr, dohr, asr, maghrib, ichae) and shows each nonzero
 * stored offset as a minutes summary. Tapping an entry opens OffsetPrayerDialogActivity to edit
 * that offset. The dialog receives the prayer index 0–4, its display name and the current offset.
 * A RESULT_OK reply rebuilds the screen, which refreshes both the summaries and the values later
 * clicks pass on.
 */
package com.cyrimex.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.cyrimex.R;
import com.cyrimex.dialogs.OffsetPrayerDialogActivity;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;

public class PreferencesPrayerTimeOffset extends PreferenceActivity {

	private PreferencesManager preferenceManager;
	int time = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies to the offset dialog request are handled, and any result other than
		// RESULT_OK leaves the screen as it is.
		if (requestCode == GlobalVariables.request_code_offset) {
			if (resultCode == Activity.RESULT_OK) {
				refreshPref();
			}
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The wrapped context makes the prayer names and minute labels load in the locale that
		// LocaleHelper supplies.
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	@Override	
    protected void onCreate(Bundle savedInstanceState) {
		// This is requested before super.onCreate because PreferenceActivity sets its content view
		// there.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferencesManager (getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_prayer_time_offset);      
        initPref();
	}
	
	public void refreshPref (){
		// A rebuild is needed because initPref captures each offset in a final local that the
		// click listeners read. Without it, the next click would hand the dialog the old value.
		getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_prayer_time_offset);    
        initPref();
	}
	
	public void initPref (){
		final Preference pOffsetFajr = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_fajr));
		final Preference pOffsetDohr = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_dohr));
		final Preference pOffsetAsr = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_asr));
		final Preference pOffsetMaghrib = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_maghrib));
		final Preference pOffsetIchae = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_ichae));		
		// A zero offset keeps the summary defined in the XML. A nonzero value such as -5 is passed
		// as the format argument to title_time_min.
		final int fajrConfig = preferenceManager.getOffsetFajr();		
		if (fajrConfig != 0){
			pOffsetFajr.setSummary(getResources().getString(R.string.title_time_min,fajrConfig));
		}
		final int dohrConfig = preferenceManager.getOffsetDohr();
		if (dohrConfig != 0){
			pOffsetDohr.setSummary(getResources().getString(R.string.title_time_min,dohrConfig));
		}
		final int asrConfig = preferenceManager.getOffsetAsr();
		if (asrConfig != 0){
			pOffsetAsr.setSummary(getResources().getString(R.string.title_time_min,asrConfig));
		}
		final int maghribConfig = preferenceManager.getOffsetMaghrib();
		if (maghribConfig != 0){
			pOffsetMaghrib.setSummary(getResources().getString(R.string.title_time_min,maghribConfig));
		}	
		final int ichaeConfig = preferenceManager.getOffsetIchae();
		if (ichaeConfig != 0){
			pOffsetIchae.setSummary(getResources().getString(R.string.title_time_min,ichaeConfig));
		}
		pOffsetFajr.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {		
				// Fajr is index 0 and ichae is index 4. The offset passed is the one read when
				// initPref last ran.
				startConfigDialog(0, getResources().getString(R.string.title_pref_settings_prayer_time_fajr), fajrConfig);
				return false;
			}
		});
		
		pOffsetDohr.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startConfigDialog(1, getResources().getString(R.string.title_pref_settings_prayer_time_dohr), dohrConfig);
				return false;
			}
		});
		
		pOffsetAsr.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startConfigDialog(2, getResources().getString(R.string.title_pref_settings_prayer_time_asr), asrConfig);
				return false;
			}
		});
		
		pOffsetMaghrib.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startConfigDialog(3, getResources().getString(R.string.title_pref_settings_prayer_time_maghrib), maghribConfig);
				return false;
			}
		});
		
		pOffsetIchae.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// getString(id) on the activity returns the same string as
				// getResources().getString(id).
				startConfigDialog(4, getString(R.string.title_pref_settings_prayer_time_ichae), ichaeConfig);
				return false;
			}
		});
	}
	
	private void startConfigDialog(int prayerIndex, String prayerName, int offsetValue) {		
		// The extras "prayerIndex", "prayerName" and "offsetValue" carry the dialog's inputs, and
		// its reply returns under request_code_offset.
		Intent intent = new Intent(getApplicationContext(), OffsetPrayerDialogActivity.class);
        intent.putExtra("prayerIndex", prayerIndex);
        intent.putExtra("prayerName", prayerName);
        intent.putExtra("offsetValue", offsetValue);
        startActivityForResult(intent, GlobalVariables.request_code_offset);
    }
	
}
