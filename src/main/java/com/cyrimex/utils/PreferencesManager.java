/*
 * Typed getters and setters over the app's default SharedPreferences, one key per setting. Some
 * keys are fixed literals, while settings that a preference screen also edits use keys read from
 * string resources on every call. Every write is its own apply() edit, so there is no batching and
 * no atomic group of changes. The three prayer-method setters also raise the
 * custom_prayer_settings flag. Several settings have only a getter here, so this class reads them
 * but never writes them.
 */
package com.cyrimex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrimex.R;

/**
 * Every stored setting of the app, kept in the default SharedPreferences. A setting that a
 * preference screen also shows is stored under that preference's key and with its value type, so
 * the screen and the app read the same value.
 */
public class PreferencesManager {

    /**
     * Kept only to resolve key string resources. Each getter and setter looks its key up again
     * instead of caching it.
     */
    private final Context context;
    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        this.context = context;
        // Every instance opens the same default file, so separate PreferencesManager objects built
        // from different contexts of one app share a single store. The tests rely on this when
        // they write through one instance and read through another.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isFirstTime() {
        // Defaults to true, so a fresh install with no stored key counts as a first run until
        // setFirstTime(false) is written.
        return preferences.getBoolean("first_time", true);
    }

    public void setFirstTime(boolean value) {
        // apply() updates the in-memory map at once and writes to disk in the background. A read
        // right after this returns sees the new value, but a process death before the write
        // finishes can lose it.
        preferences.edit().putBoolean("first_time", value).apply();
    }

    public boolean isFirstReadQuran() {
        // Also true by default. QuranActivityTest sets it to false before opening a surah so that
        // the first-read hint dialog does not appear.
        return preferences.getBoolean("first_read_quran", true);
    }

    public void setFirstReadQuran(boolean value) {
        preferences.edit().putBoolean("first_read_quran", value).apply();
    }

    public boolean isCustomPrayerSettings() {
        // False until one of the three prayer-method setters below runs. Only an explicit
        // setCustomPrayerSettings(false) clears it again.
        return preferences.getBoolean("custom_prayer_settings", false);
    }

    public void setCustomPrayerSettings(boolean value) {
        preferences.edit().putBoolean("custom_prayer_settings", value).apply();
    }

    public String getDefaultLanguage() {
        // Returns "" rather than null while no language is stored, so callers always get a
        // non-null string.
        return preferences.getString(context.getString(R.string.pref_settings_language), "");
    }

    public void setDefaultLanguage(String value) {
        preferences.edit().putString(context.getString(R.string.pref_settings_language), value).apply();
    }

    public String getDefaultOrganizationMethod() {
        // The value is kept as a String, so callers must parse it. The default "4" is returned
        // only while the key is absent.
        return preferences.getString(context.getString(R.string.pref_settings_organization_method), "4");
    }

    /**
     * Choosing a method, a juristic method or a high-latitude rule in the settings makes the
     * prayer times use the custom settings instead of the city's defaults.
     */
    public void setDefaultOrganizationMethod(String value) {
        // These are two separate apply() edits, not one commit. Both land in the shared in-memory
        // map before this method returns, so a reader on the same thread sees both.
        preferences.edit().putString(context.getString(R.string.pref_settings_organization_method), value).apply();
        setCustomPrayerSettings(true);
    }

    public String getDefaultJuristicMethod() {
        return preferences.getString(context.getString(R.string.pref_settings_juristic_method), "0");
    }

    public void setDefaultJuristicMethod(String value) {
        // Same as setDefaultOrganizationMethod: storing a juristic method also switches the custom
        // prayer settings on.
        preferences.edit().putString(context.getString(R.string.pref_settings_juristic_method), value).apply();
        setCustomPrayerSettings(true);
    }

    public String getDefaultAdjustHighLats() {
        return preferences.getString(context.getString(R.string.pref_settings_high_lats), "0");
    }

    public void setDefaultAdjustHighLats(String value) {
        // The high-latitude rule likewise marks the prayer settings as custom.
        preferences.edit().putString(context.getString(R.string.pref_settings_high_lats), value).apply();
        setCustomPrayerSettings(true);
    }

    public String getDefaultTimeFormat() {
        return preferences.getString(context.getString(R.string.pref_settings_time_format), "0");
    }

    public void setDefaultTimeFormat(String value) {
        preferences.edit().putString(context.getString(R.string.pref_settings_time_format), value).apply();
    }

    public String getAlarmMode() {
        return preferences.getString(context.getString(R.string.pref_settings_alarm_mode), "0");
    }

    public void setAlarmMode(String value) {
        preferences.edit().putString(context.getString(R.string.pref_settings_alarm_mode), value).apply();
    }

    public int getSelectedAlarmAthanIndex() {
        // Zero-based position in the adhan list. AdhanDialogsTest expects index 1 to play
        // R.raw.adhan_2 and index 2 to match entry 2 of R.array.sounds_entries.
        return preferences.getInt("selected_alarm_athan_index", 0);
    }

    public void setSelectedAlarmAthanIndex(int value) {
        preferences.edit().putInt("selected_alarm_athan_index", value).apply();
    }

    public int getNextAlarmPrayer() {
        return preferences.getInt("next_alarm_prayer", 0);
    }

    public void setNextAlarmPrayer(int value) {
        preferences.edit().putInt("next_alarm_prayer", value).apply();
    }

    public boolean isAlarmFajrEnable() {
        // Every per-prayer alarm flag defaults to true, so all five alarms are on until one is
        // turned off. Their keys are literals, not resources.
        return preferences.getBoolean("alarm_fajr", true);
    }

    public void setAlarmFajr(boolean value) {
        preferences.edit().putBoolean("alarm_fajr", value).apply();
    }

    public boolean isAlarmDohrEnable() {
        return preferences.getBoolean("alarm_dohr", true);
    }

    public void setAlarmDohr(boolean value) {
        preferences.edit().putBoolean("alarm_dohr", value).apply();
    }

    public boolean isAlarmAsrEnable() {
        return preferences.getBoolean("alarm_asr", true);
    }

    public void setAlarmAsr(boolean value) {
        preferences.edit().putBoolean("alarm_asr", value).apply();
    }

    public boolean isAlarmMaghrebEnable() {
        return preferences.getBoolean("alarm_maghreb", true);
    }

    public void setAlarmMaghreb(boolean value) {
        preferences.edit().putBoolean("alarm_maghreb", value).apply();
    }

    public boolean isAlarmIchaeEnable() {
        return preferences.getBoolean("alarm_ichae", true);
    }

    public void setAlarmIchae(boolean value) {
        preferences.edit().putBoolean("alarm_ichae", value).apply();
    }

    public int getOffsetFajr() {
        // The offsets are stored as ints under resource keys. If anything else writes a String
        // under the same key, getInt throws ClassCastException.
        return preferences.getInt(context.getString(R.string.pref_settings_prayer_offset_fajr), 0);
    }

    public void setOffsetFajr(int value) {
        preferences.edit().putInt(context.getString(R.string.pref_settings_prayer_offset_fajr), value).apply();
    }

    public int getOffsetDohr() {
        return preferences.getInt(context.getString(R.string.pref_settings_prayer_offset_dohr), 0);
    }

    public void setOffsetDohr(int value) {
        preferences.edit().putInt(context.getString(R.string.pref_settings_prayer_offset_dohr), value).apply();
    }

    public int getOffsetAsr() {
        return preferences.getInt(context.getString(R.string.pref_settings_prayer_offset_asr), 0);
    }

    public void setOffsetAsr(int value) {
        preferences.edit().putInt(context.getString(R.string.pref_settings_prayer_offset_asr), value).apply();
    }

    public int getOffsetMaghrib() {
        return preferences.getInt(context.getString(R.string.pref_settings_prayer_offset_maghrib), 0);
    }

    public void setOffsetMaghrib(int value) {
        preferences.edit().putInt(context.getString(R.string.pref_settings_prayer_offset_maghrib), value).apply();
    }

    public int getOffsetIchae() {
        return preferences.getInt(context.getString(R.string.pref_settings_prayer_offset_ichae), 0);
    }

    public void setOffsetIchae(int value) {
        preferences.edit().putInt(context.getString(R.string.pref_settings_prayer_offset_ichae), value).apply();
    }

    public String getSettingIslamicDate() {
        return preferences.getString(context.getString(R.string.pref_settings_islamic_date), "0");
    }

    public void setSettingIslamicDate(String value) {
        preferences.edit().putString(context.getString(R.string.pref_settings_islamic_date), value).apply();
    }

    public boolean isDefaultDstSettings() {
        // There is no setter in this class, so it only reads this flag, which is false when
        // absent.
        return preferences.getBoolean(context.getString(R.string.pref_settings_dst), false);
    }

    public String getDefaultRadiusMosque() {
        // Stored and returned as a String with default "5000". Parsing is left to the caller.
        return preferences.getString(context.getString(R.string.pref_settings_radius_mosque), "5000");
    }

    public void setDefaultRadiusMosque(String value) {
        preferences.edit().putString(context.getString(R.string.pref_settings_radius_mosque), value).apply();
    }

    public boolean isQuranTranslation() {
        // Translations are shown by default. QuranActivityTest turns this off through the
        // SwitchPreference on the same key.
        return preferences.getBoolean(context.getString(R.string.pref_settings_quran_translation), true);
    }

    public String getSelectedQuranTranslation() {
        // "en" is the default, which is why the Quran tests expect English verse text when nothing
        // else is chosen.
        return preferences.getString(context.getString(R.string.pref_settings_quran_selected_translation), "en");
    }

    public void setSelectedQuranTranslation(String value) {
        preferences.edit().putString(context.getString(R.string.pref_settings_quran_selected_translation), value).apply();
    }

    public boolean getReminderJumma() {
        // These reminder getters use the get prefix but return booleans. All three default to true
        // and have no setter here.
        return preferences.getBoolean(context.getString(R.string.pref_settings_reminder_jumma), true);
    }

    public boolean getReminderDailyQuran() {
        return preferences.getBoolean(context.getString(R.string.pref_settings_reminder_daily_quran), true);
    }

    public boolean getReminderDailyDuaa() {
        return preferences.getBoolean(context.getString(R.string.pref_settings_reminder_daily_duaa), true);
    }

    public int getCurrentTasbih() {
        // The tasbih state is stored in preferences, so it outlasts the activity and the process.
        return preferences.getInt("current_tasbih", 0);
    }

    public void setCurrentTasbih(int value) {
        preferences.edit().putInt("current_tasbih", value).apply();
    }

    public int getCurrentTasbihCount() {
        return preferences.getInt("current_tasbih_count", 0);
    }

    public void setCurrentTasbihCount(int value) {
        preferences.edit().putInt("current_tasbih_count", value).apply();
    }
}
