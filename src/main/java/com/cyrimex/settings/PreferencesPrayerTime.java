/*
 * Prayer-time calculation settings. The screen inflates its XML and shows the chosen entry as the
 * summary of four lists: organisation method, juristic method, high-latitude adjustment and time
 * format. It also links to the per-prayer offset screen. Each list change is saved through
 * PreferencesManager and followed by refreshPref, which rebuilds the screen so every summary is
 * recomputed from stored values rather than set by hand in the listener.
 */
package com.cyrimex.settings;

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
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;

public class PreferencesPrayerTime extends PreferenceActivity {

	private PreferencesManager preferencesManager;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	@Override	
    protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The manager is created before initPref because the change listeners call it.
        preferencesManager = new PreferencesManager (getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_prayer_time);      
        initPref();
	}
	
	public void initPref (){
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), PreferencesPrayerTimeOffset.class);
		   	 	startActivity(intent);
				// Returning true reports the click as handled, and the offset screen opens on top
				// of this one.
				return true;
			}
		});
		
		// The cast requires the XML to declare a ListPreference under this key; any other type
		// throws ClassCastException here.
		final ListPreference pOrganisationMethod = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_organization_method));
		// getEntry gives the label that matches the current stored value, or null if none matches.
		pOrganisationMethod.setSummary(pOrganisationMethod.getEntry());
		
		final ListPreference pJuristicMethod = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_juristic_method));
		pJuristicMethod.setSummary(pJuristicMethod.getEntry());
		
		final ListPreference pHighLats = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_high_lats));
		pHighLats.setSummary(pHighLats.getEntry());
		
		final ListPreference pTimeFormat = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_time_format));
		pTimeFormat.setSummary(pTimeFormat.getEntry());
		
		pOrganisationMethod.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
		    public boolean onPreferenceChange(Preference pref, Object newValue) {	
				// The value is saved through the manager, and returning false below stops the
				// framework from also storing it. The rebuild then reads the saved value back into
				// the summaries.
				preferencesManager.setDefaultOrganizationMethod(newValue.toString());
				refreshPref();
		        return false;
		    }
		});
		
		pJuristicMethod.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
		    public boolean onPreferenceChange(Preference pref, Object newValue) {	
				// This follows the same save-then-rebuild pattern as the organisation method.
				preferencesManager.setDefaultJuristicMethod(newValue.toString());
				refreshPref();
		        return false;
		    }
		});
		
		pHighLats.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
		    public boolean onPreferenceChange(Preference pref, Object newValue) {	
				preferencesManager.setDefaultAdjustHighLats(newValue.toString());
				refreshPref();
		        return false;
		    }
		});	
		
		pTimeFormat.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
		    public boolean onPreferenceChange(Preference pref, Object newValue) {	
				// This is the same pattern again, applied to the time format choice.
				preferencesManager.setDefaultTimeFormat(newValue.toString());
				refreshPref();
		        return false;
		    }
		});	
	}
	
	public void refreshPref (){
		// Without removeAll, addPreferencesFromResource would append a second copy of every entry
		// to the existing screen.
		getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_prayer_time);    
        initPref();
	}
	
}
