/*
 * Main settings screen that inflates the global preference XML and gives each entry a handler. The
 * handlers save a language choice, open sub-screens for location search, prayer times, alarm,
 * localisation, Quran and notifications, or launch external intents for contact, rating and the
 * privacy page. This screen has no rebuild step. A change of language instead restarts the app at
 * SplashActivity in a new task. The version summary is read from the package manager.
 */
package com.cyrimex.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.cyrimex.R;
import com.cyrimex.activities.SplashActivity;
import com.cyrimex.dialogs.SearchLocationDialog;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;

public class PreferencesGlobal extends PreferenceActivity {

	private PreferencesManager preferenceManager;

	@Override
	protected void attachBaseContext(Context base) {
		// The wrapped context makes the titles on this screen load in the locale that LocaleHelper
		// supplies.
		super.attachBaseContext(LocaleHelper.onAttach(base));		
	}

	@Override	
    protected void onCreate(Bundle savedInstanceState) {
		// This is requested before super.onCreate because PreferenceActivity sets its content view
		// there.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferencesManager (getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_global);     
        initPref();
	}
	

	public void initPref (){
		final Preference pLangue = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_language));
		pLangue.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
		    public boolean onPreferenceChange(Preference pref, Object newValue) {	
				// The old value is read before saving so the restart happens only on a real
				// change; picking the same language again just stores it again.
				String oldLang =  preferenceManager.getDefaultLanguage();
				preferenceManager.setDefaultLanguage(newValue.toString());
				if (!oldLang.equals(newValue.toString())){
					Intent i = new Intent(getApplicationContext(), SplashActivity.class);
	                // CLEAR_TASK together with NEW_TASK discards the current activity stack and
	                // starts fresh at the splash screen, so the screens that follow are created
	                // under the new language.
	                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
	                        | Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(i);
				}
				
		        // Returning false keeps the framework from storing newValue, so the manager's call
		        // is the only write.
		        return false;
		    }
		});	
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_location)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	Intent intent = new Intent(getApplicationContext(), SearchLocationDialog.class);
		   	 	startActivity(intent);
                // Returning true reports the click as handled.
                return true;
            }
        });
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), PreferencesPrayerTime.class);
		   	 	startActivity(intent);
				return true;
			}
		});
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_alarm)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), PreferencesAlarm.class);
		   	 	startActivity(intent);
				return true;
			}
		});
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_localisation)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), PreferencesLocalisation.class);
		   	 	startActivity(intent);
				return true;
			}
		});
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_quran)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), PreferencesQuran.class);
		   	 	startActivity(intent);
				return true;
			}
		});
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_notification)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), PreferencesNotification.class);
		   	 	startActivity(intent);
				return true;
			}
		});
		Preference pVersionApp = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_version_app));
		try {		
		    // Flag 0 requests no extra package details, since only versionName is used. The
		    // checked NameNotFoundException still has to be caught, and in that case the summary
		    // is left empty.
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    pVersionApp.setSummary(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			pVersionApp.setSummary("");
		}
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_contact_us)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL takes an array of recipient addresses, and the message/rfc822 type
				// limits the chooser to apps that handle email messages.
				intent.putExtra(Intent.EXTRA_EMAIL,new String[]{ GlobalVariables.contact_email });
				intent.setType("message/rfc822");
			    startActivity(Intent.createChooser(intent , "Choose an Email client"));
				return true;
			}
		});
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_rate_app)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The market: scheme opens an installed store app. If no activity accepts it,
                // ActivityNotFoundException leads to the web store page for the same package id.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                return false;
            }
        });
		getPreferenceScreen().findPreference(getResources().getString(R.string.pref_policy)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens GlobalVariables.linkPrivacy in whatever app handles ACTION_VIEW for that
				// URI.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalVariables.linkPrivacy)));
				return false;
			}
		});
	}
	
}
