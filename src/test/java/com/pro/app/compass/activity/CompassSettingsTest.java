/*
 * Robolectric test that follows a setting change end to end. The main screen's button, menu item
 * and skin dialog each start the settings screen. A settings screen built from the button's intent
 * then changes checkboxes, lists and text fields, and their values must appear in PreferenceStore
 * under the app's own keys. Finally the restarted main screen must apply them to its CompassView,
 * static flags and window. The main screen stays stopped while the settings screen runs.
 */
package com.pro.app.compass.activity;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;

import com.pro.app.compass.CompassView;
import com.pro.app.compass.DirectionNames;
import com.pro.app.compass.MainScreen;
import com.pro.app.compass.PrefKeys;
import com.pro.app.compass.PreferenceStore;
import com.pro.app.compass.Promo;
import com.pro.app.compass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, its copy into PreferenceStore and the main screen applying it. */
@RunWith(RobolectricTestRunner.class)
public class CompassSettingsTest {

    @Test
    public void settingsOpenFromButtonMenuAndSkinDialogAndApplyOnResume() {
        ActivityController<CompassSlideActivity> controller = MainScreen.start(false, false);
        CompassSlideActivity main = controller.get();
        main.findViewById(R.id.btnSetting).performClick();
        // The button's intent is kept so the settings screen can be built from it later.
        Intent fromButton = Promo.next();
        assertEquals(UISettingsCompass.class.getName(), fromButton.getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menuItemSettings);
        assertEquals(UISettingsCompass.class.getName(), Promo.next().getComponent().getClassName());
        main.findViewById(R.id.btnComType).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_config).performClick();
        assertEquals(UISettingsCompass.class.getName(), Promo.next().getComponent().getClassName());

        controller.pause().stop();
        UISettingsCompass screen = Robolectric.buildActivity(UISettingsCompass.class, fromButton).setup().get();
        assertTrue(screen.findPreference("pref_version_key").getSummary().toString().contains(" v"));
        // Each preference key here pairs with the PrefKeys name at the same position in the loop
        // below.
        for (String key : new String[]{"setting_true_morth", "setting_show_line", "setting_margnetic_field",
                "setting_show_gps", "setting_keep_screen_on", "setting_show_short_direction"}) {
            ((CheckBoxPreference) screen.findPreference(key)).setChecked(false);
        }
        ((ListPreference) screen.findPreference("compass_skin")).setValue("3");
        ((EditTextPreference) screen.findPreference("manual_variation")).setText("-5");

        PreferenceStore store = new PreferenceStore(screen);
        for (String key : new String[]{PrefKeys.preUseTrueNorth, PrefKeys.preShowLine, PrefKeys.preMagneticField,
                PrefKeys.preShowGps, PrefKeys.preKeepScreenOn, PrefKeys.preShortNavigationName}) {
            // A default of true is passed so that only a stored false passes the check.
            assertFalse(key, store.getBoolean(key, true));
        }
        // The skin list value "3" is stored as a string, while the variation text "-5" is stored
        // as an int.
        assertEquals("3", store.getString(PrefKeys.preCompassSkin, "1"));
        assertEquals(-5, store.getInt(PrefKeys.preManualVariation, 0));
        ((EditTextPreference) screen.findPreference("manual_variation")).setText("");
        // Empty text leaves the stored variation at -5 instead of clearing it or failing to parse.
        assertEquals(-5, store.getInt(PrefKeys.preManualVariation, 0));
        // With short names off, the full north name from resources is loaded.
        assertEquals(screen.getString(R.string.s_north_full), DirectionNames.north);

        ((ListPreference) screen.findPreference("setting_language")).setValue("fr");
        // Changing the language stores the code, updates the screen's locale, finishes the screen
        // and starts a fresh settings screen.
        assertEquals("fr", store.getString(PrefKeys.lang, "en"));
        assertEquals("fr", screen.getResources().getConfiguration().locale.getLanguage());
        assertTrue(screen.isFinishing());
        assertEquals(UISettingsCompass.class.getName(), Promo.next().getComponent().getClassName());

        // Restarting the main screen runs its resume path, which reads the stored values again.
        controller.restart().resume();
        CompassView compass = (CompassView) ((ViewGroup) main.findViewById(R.id.compassSurfaceContainer)).getChildAt(0);
        assertFalse(compass.isUseTrueNorth());
        assertFalse(CompassSlideActivity.showLine);
        assertFalse(CompassSlideActivity.showMagneticField);
        assertFalse(CompassSlideActivity.showLocation);
        assertFalse(main.findViewById(R.id.screenshotRoot).getKeepScreenOn());
        // Skin "3" becomes compassType 3, and the variation -5 becomes the compass's manual
        // declination.
        assertEquals(3, main.compassType);
        assertEquals(-5f, compass.getManualDeclination(), 0f);
        controller.pause();
    }
}
