/*
 * Quran settings screen with a single translation list. Its summary shows the chosen entry. A
 * change is saved through PreferencesManager and then refreshPref rebuilds the whole screen, so
 * the summary comes from the stored value.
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

public class PreferencesQuran extends PreferenceActivity {
	private PreferencesManager preferencesManager;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	@Override	
    protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        preferencesManager = new PreferencesManager (getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_quran);    
        initPref();
	}
	
	public void initPref (){
		final ListPreference pTranslations = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_quran_selected_translation));
		// getEntry is null when the stored value matches no entry in the list.
		pTranslations.setSummary(pTranslations.getEntry());
		pTranslations.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preferencesManager.setSelectedQuranTranslation(newValue.toString());
				refreshPref();
				// Returning false stops the framework from storing newValue, so only the manager's
				// write counts before the rebuild.
				return false;
			}
		});
	}
	
	public void refreshPref (){
		// Clearing first keeps the re-inflated XML from adding a second copy of the list.
		getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_quran);    
        initPref();
	}
	
}
