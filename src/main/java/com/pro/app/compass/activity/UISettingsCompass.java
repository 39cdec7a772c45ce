/*
 * Preference screen for the compass. It loads settings from XML, shows the app version, and copies
 * each recognized changed value into PreferenceStore under the PrefKeys name the rest of the app
 * reads. Changes arrive through one anonymous listener on the default SharedPreferences; it is
 * registered in onCreate and on each onResume, and unregistered in onPause. A language change
 * updates the resource locale, refreshes localized labels, and restarts this activity so its own
 * texts reload.
 */
package com.pro.app.compass.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.pro.app.compass.DirectionNames;
import com.pro.app.compass.PrefKeys;
import com.pro.app.compass.PreferenceStore;
import com.pro.app.compass.R;
import com.selnedor.lib.Logger;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class UISettingsCompass extends PreferenceActivity implements
        OnSharedPreferenceChangeListener {

    /**
     * The listener that does the work. The activity's own onSharedPreferenceChanged below is empty
     * and is never registered.
     */
    OnSharedPreferenceChangeListener prefListener;
    /**
     * Writes the app-facing copies of settings. It is assigned only at the end of onCreate, after
     * the listener has been registered.
     */
    PreferenceStore settingsWriter;
    String language = "en";
    SharedPreferences prefs;
    Context context;
    Locale locale;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        addPreferencesFromResource(R.xml.settings);

        String title = getResources().getString(R.string.action_settings) + " "
                + getResources().getString(R.string.app_name_v1);
        String titleAppName = getResources().getString(R.string.app_name_v1);
        setTitle(title);
        PackageInfo pinfo;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            StringBuilder versionName = new StringBuilder();
            // Example: app name "Name", versionName "2.1" and versionCode 7 give "Name v2.1
            // Build7", with two spaces before Build and none after it.
            versionName.append(titleAppName + " v").append(pinfo.versionName)
                    .append("  Build").append(pinfo.versionCode);
            Preference versionPref = findPreference("pref_version_key");
            versionPref.setSummary(versionName.toString());
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        prefListener = new OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref,
                                                  String key) {

                System.out.println("onSharedPreferenceChanged::"
                        + pref.toString() + ":: " + key);

                // Each branch reads the new value under the screen's key and writes it under the
                // matching PrefKeys name. The fallback passed to each getter applies only when the
                // key has no value. Keys not listed in this chain are ignored.
                if (key.equals("setting_true_morth")) {
                    settingsWriter.putBoolean(PrefKeys.preUseTrueNorth,
                            prefs.getBoolean("setting_true_morth", true));
                } else if (key.equals("setting_keep_screen_on")) {
                    settingsWriter.putBoolean(PrefKeys.preKeepScreenOn,
                            prefs.getBoolean("setting_keep_screen_on", true));
                } else if (key.equals("setting_show_short_direction")) {
                    settingsWriter.putBoolean(PrefKeys.preShortNavigationName,
                            prefs.getBoolean("setting_show_short_direction", true));
                    // The short-name setting changes the direction labels, so they are reloaded
                    // right away.
                    DirectionNames.loadLocalizedNames(context);
                } else if (key.equals("setting_show_weather")) {
                    settingsWriter.putBoolean(PrefKeys.preShowWeather,
                            prefs.getBoolean("setting_show_weather", true));
                } else if (key.equals("setting_show_address")) {
                    settingsWriter.putBoolean(PrefKeys.preShowAddress,
                            prefs.getBoolean("setting_show_address", true));
                } else if (key.equals("setting_show_line")) {
                    settingsWriter.putBoolean(PrefKeys.preShowLine,
                            prefs.getBoolean("setting_show_line", false));

                } else if (key.equals("setting_language")) {
                    settingsWriter.putString(PrefKeys.lang, prefs.getString(
                            "setting_language", "en"));
                    // changeLanguage finishes this instance and starts a fresh one, so this branch
                    // ends the current screen.
                    changeLanguage(prefs.getString("setting_language", "en"));

                } else if (key.equals("compass_skin")) {
                    // The skin is kept as a string id, with "1" as the fallback.
                    settingsWriter.putString(PrefKeys.preCompassSkin,
                            prefs.getString("compass_skin", "1"));

                } else if (key.equals("setting_show_gps")) {
                    settingsWriter.putBoolean(PrefKeys.preShowGps,
                            prefs.getBoolean("setting_show_gps", false));

                } else if (key.equals("setting_margnetic_field")) {
                    settingsWriter.putBoolean(PrefKeys.preMagneticField,
                            prefs.getBoolean("setting_margnetic_field", true));
                } else if (key.equals("setting_margnetic_field_alarm")) {
                    settingsWriter.putInt(PrefKeys.preMagneticFieldAlarm, prefs.getInt("setting_margnetic_field_alarm", 49));
                } else if (key.equals("setting_use_magnetic_bar")) {
                    settingsWriter.putBoolean(PrefKeys.preMagneticFieldBar,
                            prefs.getBoolean("setting_use_magnetic_bar", false));
                } else if (key.equals("setting_use_magnetic_progress")) {
                    settingsWriter.putBoolean(PrefKeys.preMagneticFieldProgress,
                            prefs.getBoolean("setting_use_magnetic_progress", true));
                } else if (key.equals("manual_variation")) {
                    // The screen keeps this value as a String. "-5" is stored as -5, and text that
                    // is not an integer, such as "", leaves the stored variation as it was.
                    try {
                        settingsWriter.putInt(PrefKeys.preManualVariation,
                                Integer.parseInt(prefs.getString("manual_variation", "0")));
                    } catch (NumberFormatException ignored) {
                    }

                }
            }

        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        settingsWriter = new PreferenceStore(this);

    }


    /**
     * Required by the implemented interface but empty; changes are handled by prefListener
     * instead.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }

    /**
     * Classes that must respond to preference changes should register /
     * unregister in the onResume / onPause methods respectively.
     */
    @SuppressWarnings("deprecation")
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(prefListener);
    }

    @SuppressWarnings("deprecation")
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(prefListener);
    }


    /**
     * Builds a Locale from the given code, writes it into the shared Resources configuration, and
     * then refreshes the magnetic-field label held statically in CompassSlideActivity and the
     * direction names so both come from the new locale. Restarting this activity last makes its
     * preference titles load in the new language, while the old instance finishes.
     */
    public void changeLanguage(String lang) {
        locale = new Locale(lang);
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        // Read after updateConfiguration so the string comes from the new locale.
        CompassSlideActivity.magneticFieldLabel = getResources().getString(R.string.magnetic_field);
        DirectionNames.loadLocalizedNames(context);

        Intent nextIntent = new Intent(UISettingsCompass.this, UISettingsCompass.class);
        startActivity(nextIntent);
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a slide to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

}
