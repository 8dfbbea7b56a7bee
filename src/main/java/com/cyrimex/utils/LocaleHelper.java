/*
 * Wraps a context so its resources use the language stored in the settings; activities call
 * onAttach from attachBaseContext.
 */
package com.cyrimex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the settings. An empty language keeps the device's.
 */
public class LocaleHelper {

    @SuppressWarnings("deprecation")
    public static Context onAttach(Context context) {
        String language = new PreferencesManager(context).getDefaultLanguage();
        if (language.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(language);
        // This changes the default locale for the whole process, not only for the returned
        // context.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // From API 17 a new configuration context is returned. On earlier versions the shared
        // Resources are updated in place and the same context is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.createConfigurationContext(configuration);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
