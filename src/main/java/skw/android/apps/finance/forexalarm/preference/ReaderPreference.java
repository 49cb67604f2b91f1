/*
 * Reads and writes the app's settings in the default shared preferences. Each key and most default
 * values come from string resources. Setters use apply, so a value is readable at once in memory
 * while the disk write happens in the background. getInstance keeps one copy bound to the
 * application context, but callers may also construct new instances. Every construction also
 * refills the static theme and tablet-mode constants from resource arrays.
 */
package skw.android.apps.finance.forexalarm.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

import skw.android.apps.finance.forexalarm.R;

public class ReaderPreference {
    private static final String LOG = "ReaderPreference";

    /**
     * Used when no decimal precision is stored, so a new install shows 3 decimals.
     */
    private static final int DEFAULT_DECIMAL_PRECISION = 3;
    /**
     * Shared default of 5 for both the download frequency and the widget update frequency.
     */
    private static final int DEFAULT_FREQUENCY = 5;

    private Context context;
    private SharedPreferences preferences;

    private static ReaderPreference instance = null;

    /**
     * The first call creates the shared instance from the application context, so it does not keep
     * an Activity alive. Later calls return that same object whatever context they pass.
     */
    public static ReaderPreference getInstance(Context context){
        if(instance == null) {
            instance = new ReaderPreference(context.getApplicationContext());
        }
        return instance;
    }

    public ReaderPreference(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The order of each resource array fixes the meaning: index 0 is dark and index 1 is
        // light. The tablet array must hold at least four entries in the order never, auto,
        // landscape, always, or indexing fails.
        String[] themes = context.getResources().getStringArray(R.array.theme_values);
        THEME_DARK = themes[0];
        THEME_LIGHT = themes[1];

        String[] tabletModes = context.getResources().getStringArray(R.array.tablet_mode_values);
        TABLET_MODE_NEVER = tabletModes[0];
        TABLET_MODE_AUTO = tabletModes[1];
        TABLET_MODE_LANDSCAPE = tabletModes[2];
        TABLET_MODE_ALWAYS = tabletModes[3];
    }

    public static String THEME_DARK, THEME_LIGHT, TABLET_MODE_NEVER, TABLET_MODE_AUTO, TABLET_MODE_LANDSCAPE, TABLET_MODE_ALWAYS;

    public String getTheme() {
        return preferences.getString(
                context.getString(R.string.theme_key),
                context.getString(R.string.theme_default_value));
    }

    public void setTheme(String theme) {
        preferences.edit().putString(context.getString(R.string.theme_key), theme).apply();
    }

    public String getTabletMode() {
        return preferences.getString(
                context.getString(R.string.tablet_mode_key),
                context.getString(R.string.tablet_mode_default_value));
    }

    public int getDownloadFrequency() {
        return preferences.getInt(
                context.getString(R.string.connections_frequency_key),
                DEFAULT_FREQUENCY);
    }

    public int getDecimalPrecision() {
        return preferences.getInt(
                context.getString(R.string.decimal_precision_key),
                DEFAULT_DECIMAL_PRECISION);
    }

    public boolean isOnlyWifi() {
        return preferences.getBoolean(
                context.getString(R.string.use_wifi_only_key),
                false);
    }

    /**
     * The stored currency code is upper-cased with the default locale, so a stored "eur" comes
     * back as "EUR".
     */
    public String getCurrency() {
        return preferences.getString(
                context.getString(R.string.default_currency_key),
                context.getString(R.string.default_currency_default_value)).toUpperCase(Locale.getDefault());
    }

    public boolean isOnlyDownloadAddedRates() {
        return preferences.getBoolean(
                context.getString(R.string.download_added_only_key),
                true);
    }

    public boolean isOccuredAlarmsRemoved() {
        return preferences.getBoolean(
                context.getString(R.string.remove_occurred_alarm_key),
                false);
    }

    /**
     * With no ringtone stored, the summary string resource is returned, and callers parse it as a
     * URI.
     */
    public String getMoreThanRingtone() {
        return preferences.getString(
                context.getString(R.string.default_more_than_ringtone_key),
                context.getString(R.string.default_more_than_ringtone_summary));
    }

    public void setMoreThanRingtone(String moreThanRingtone) {
        preferences.edit().putString(context.getString(R.string.default_more_than_ringtone_key), moreThanRingtone).apply();
    }

    public String getLessThanRingtone() {
        return preferences.getString(
                context.getString(R.string.default_less_than_ringtone_key),
                context.getString(R.string.default_less_than_ringtone_summary));
    }

    public void setLessThanRingtone(String lessThanRingtone) {
        preferences.edit().putString(context.getString(R.string.default_less_than_ringtone_key), lessThanRingtone).apply();
    }

    public int getWidgetsUpdateFrequency() {
        return preferences.getInt(
                context.getString(R.string.widgets_update_frequency_key),
                DEFAULT_FREQUENCY);
    }

    /**
     * Returns 0 before the first save. getInstallDate below also returns 0 then.
     */
    public int getLaunchTimes() {
        return preferences.getInt(context.getString(R.string.launch_times_key), 0);
    }

    public void setLaunchTimes(int launchTimes) {
        preferences.edit().putInt(context.getString(R.string.launch_times_key), launchTimes).apply();
    }

    public long getInstallDate() {
        return preferences.getLong(context.getString(R.string.install_date_key), 0);
    }

    public void setInstallDate(long installDate) {
        preferences.edit().putLong(context.getString(R.string.install_date_key), installDate).apply();
    }

    public boolean isRateNeeded() {
        return preferences.getBoolean(context.getString(R.string.rate_needed_key), true);
    }

    public void setRateNeeded(boolean rateNeeded) {
        preferences.edit().putBoolean(context.getString(R.string.rate_needed_key), rateNeeded).apply();
    }

    public boolean isTurnOffAds() {
        return preferences.getBoolean(context.getString(R.string.turn_off_ads_key), false);
    }

    public void setTurnOffAds(boolean turnOffAds) {
        preferences.edit().putBoolean(context.getString(R.string.turn_off_ads_key), turnOffAds).apply();
    }
}
