/*
 * Robolectric tests of the help-type screens. Help, reached from the calibrate button, shows an
 * exchange grid filled from the server, from stored category files or from a bundled asset. It
 * hides the grid without a network and opens AppInforActivity after three long clicks.
 * AppInforActivity lists stored settings, PrivacyActivity loads the policy page, and
 * UpdateHistoryActivity shows the app name and menus. Services.reset() and StandIn.down()/up()
 * bracket the tests that depend on where the grid's data comes from, and await waits until the
 * grid adapter is set.
 */
package com.pro.app.compass.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pro.app.compass.PrefKeys;
import com.pro.app.compass.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.pro.app.compass.ads.PikachuFreeApp;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.prefs.AppConstants;
import com.solsalio.ads.AppConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

import static com.pro.app.compass.Promo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Help, App info, Privacy and Update history. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    @Test
    public void helpFromCalibrateShowsServerAppsMenuAndOpensAppInfo() throws Exception {
        Services.reset();
        CompassSlideActivity main = main();
        main.findViewById(R.id.buttonCalibrate).performClick();
        // The Help screen is built from the intent the calibrate button started.
        Help help = Robolectric.buildActivity(Help.class, next()).setup().get();
        assertEquals(help.getString(R.string.app_name_v1), ((TextView) help.findViewById(R.id.tv_AppName)).getText().toString());
        GridView grid = help.findViewById(R.id.gridTop);
        // The adapter is set only once loading completes, so the count is read after it exists.
        await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount()); // exchange box 8 of the server
        assertEquals("Sample Flashlight", label(grid, 0));

        View text = help.findViewById(R.id.textView5);
        text.performLongClick();
        // Two long clicks do nothing; the third opens AppInforActivity.
        text.performLongClick();
        assertNull(next());
        text.performLongClick();
        assertEquals(AppInforActivity.class.getName(), nextClass());

        shadowOf(help).clickMenuItem(R.id.menu_more_tool);
        assertEquals(PikachuFreeApp.class.getName(), nextClass());
        shadowOf(help).clickMenuItem(R.id.menu_rate_app);
        // The rate menu opens the store page of this app's package.
        assertEquals("com.pro.app.compass", nextStorePage());
        shadowOf(help).clickMenuItem(R.id.menulanguage);
        Dialog language = ShadowDialog.getLatestDialog();
        assertTrue(language.isShowing());
        // The language dialog offers one spinner entry per displayed language name.
        assertEquals(help.getResources().getStringArray(R.array.lang_list_display).length,
                ((Spinner) language.findViewById(R.id.spinnerLanguage)).getCount());
    }

    @Test
    public void helpFallsBackToStoredExchangesThenAssetAndHidesGridOffline() throws Exception {
        Services.reset();
        StandIn.down();
        try {
            GridView grid = helpGrid();
            await(() -> grid.getAdapter() != null);
            // With StandIn down, the grid comes from the bundled asset with four entries.
            assertEquals(4, grid.getAdapter().getCount()); // app_exchange_fullscreen.json
            assertEquals("Lich van su", label(grid, 0));

            // stored exchanges of this app's category (tool) come before the asset
            try (OutputStream out = app().openFileOutput("app_exchange_category_tool.json", Context.MODE_PRIVATE)) {
                // Writes a one-entry file shaped as AppExchange.values into app storage; a new
                // Help screen then lists just that entry.
                out.write("{\"AppExchange\":{\"values\":{\"1\":{\"name\":\"Stored\",\"value\":\"com.stored\",\"status\":\"active\"}}}}".getBytes("UTF-8"));
            }
            GridView stored = helpGrid();
            await(() -> stored.getAdapter() != null);
            assertEquals(1, stored.getAdapter().getCount());
            assertEquals("Stored", label(stored, 0));
        } finally {
            StandIn.up();
        }
        // With no active network the grid is hidden.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, helpGrid().getVisibility());
    }

    private static GridView helpGrid() {
        // Each call builds a new Help screen, so the grid's data is loaded again.
        return Robolectric.buildActivity(Help.class).setup().get().findViewById(R.id.gridTop);
    }

    @Test
    public void classifyPackageTakesTheFirstMatch() {
        // A package matching several keywords gets the first matching class. This app's own
        // package gives 2, but "com.patternlock.compass" gives 1, and a package matching nothing
        // also gets 1.
        assertEquals(1, Help.classifyPackage("com.patternlock.compass"));
        assertEquals(3, Help.classifyPackage("com.english.tool"));
        assertEquals(2, Help.classifyPackage("com.pro.app.compass"));
        assertEquals(4, Help.classifyPackage("com.word.game"));
        assertEquals(1, Help.classifyPackage("com.other"));
        // resolveCategoryValue maps a game package to categoryGame and any other package to
        // categoryOther.
        assertEquals(AppConstants.categoryGame, Help.resolveCategoryValue("com.word.game"));
        assertEquals(AppConstants.categoryOther, Help.resolveCategoryValue("com.other"));
    }

    @Test
    public void appInfoDumpsStoredSettingsAndReloadRebuildsIt() throws Exception {
        Services.reset();
        // Initializing first makes the service's stored settings exist before the dump is built.
        AppConfigService.initialize(app()); // the app's start
        PrefStore prefs = new PrefStore(app());
        prefs.putString(com.selnedor.lib.PrefKeys.keyInExitConfig, "exit1");
        AppInforActivity info = Robolectric.buildActivity(AppInforActivity.class).setup().get();
        TextView text = info.findViewById(R.id.tv_app_detail);
        // Each stored setting is dumped as KEY:value followed by a newline.
        assertTrue(text.getText().toString().contains("KEY_IN_EXIT_CONFIG:exit1\n"));

        prefs.putString(com.selnedor.lib.PrefKeys.keyBannerConfig, "banner1");
        // Reload rebuilds the text, so a value written after the screen was created appears.
        info.findViewById(R.id.buttonReload).performClick();
        String dump = text.getText().toString();
        assertTrue(dump.contains("KEY_BANNER_CONFIG:banner1\n"));
        // The section header appearing exactly once shows that reload replaces the text rather
        // than appending to it.
        assertEquals(dump.indexOf("=======Admob"), dump.lastIndexOf("=======Admob"));
    }

    @Test
    public void privacyLoadsPolicyAndUpdateHistoryShowsNameWithMenus() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals(PrefKeys.privacyPolicyUrl, shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(privacy).clickMenuItem(R.id.menu_rate_app);
        assertEquals("com.pro.app.compass", nextStorePage());
        privacy.findViewById(R.id.buttonBack).performClick();
        // The back button finishes the privacy screen itself.
        assertTrue(privacy.isFinishing());

        UpdateHistoryActivity history = Robolectric.buildActivity(UpdateHistoryActivity.class).setup().get();
        // The update history screen shows the same app name string as Help.
        assertEquals(history.getString(R.string.app_name_v1), ((TextView) history.findViewById(R.id.tv_AppName)).getText().toString());
        shadowOf(history).clickMenuItem(R.id.menu_more_tool);
        assertEquals(PikachuFreeApp.class.getName(), nextClass());
        shadowOf(history).clickMenuItem(R.id.menulanguage);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
