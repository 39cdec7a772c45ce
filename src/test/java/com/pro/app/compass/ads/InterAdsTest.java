/*
 * Checks the interstitial "app of the day" flow. InterAdsLoader stores a downloaded JSON list
 * under key_inter_data and the day of the year of that download under key_load_inter. launchAd
 * then picks a package and starts InterAdsActivity with it in the PACKAGE extra. The tests seed or
 * read those preference keys directly to steer the loader. PrefKeys.keyIgnoredApps holds the shown
 * packages, each led by a comma. Services.started finds an intent the code started, and
 * Services.await polls until background work shows its effect.
 */
package com.pro.app.compass.ads;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.widget.TextView;

import com.pro.app.compass.AdConfig;
import com.pro.app.compass.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;
import com.solsalio.ads.AppConfigService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterAdsTest {
    /**
     * The key Services.started matches to find the intent that opens InterAdsActivity.
     */
    private static final String SCREEN = "InterAdsActivity";
    private Application app;
    private PrefStore prefs;

    @Before
    public void setUp() throws Exception {
        Services.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefStore(app);
    }

    /** Brings back the server and the API address that a test took away. */
    @After
    public void tearDown() throws Exception {
        Services.reset();
    }

    /** From the second launch the main screen opens the app of the day; closing it records it as shown. */
    @Test
    public void secondLaunchShowsAppOfTheDay() throws Exception {
        AdConfig.applyConfig();
        launchMain();
        // The first launch only starts the download, which is awaited next. The second launch then
        // reads the stored list.
        assertNull("first launch shows no ad", Services.started(SCREEN));
        assertTrue("list downloaded", Services.await(() -> prefs.getString("key_inter_data", "").contains("com.sample.flashlight")));
        launchMain();
        Intent ad = Services.started(SCREEN);
        assertEquals("com.sample.flashlight", ad.getStringExtra("PACKAGE"));

        InterAdsActivity screen = Robolectric.buildActivity(InterAdsActivity.class, ad).setup().get();
        assertEquals("APP OF THE DAY", ((TextView) screen.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("FROM THE DEVELOPER OF Sample Developer", ((TextView) screen.findViewById(R.id.textViewDeveloper)).getText().toString());
        // The button id is used as the layout names it. The click must finish the screen, add the
        // package to the shown list and open its store page.
        screen.findViewById(R.id.dialog_ads_confim_oke).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(prefs.getString(PrefKeys.keyIgnoredApps, "").contains("com.sample.flashlight"));
        assertNotNull(Services.started("details?id=com.sample.flashlight"));
    }

    /** The list is downloaded once a day: later loads that day read the stored list, even with the server down. */
    @Test
    public void downloadsOncePerDay() throws Exception {
        // Day 0 never equals Calendar.DAY_OF_YEAR, which runs from 1 to 366. The stored list
        // therefore counts as stale, and constructing the loader must download again.
        prefs.putInt("key_load_inter", 0);
        // This stale entry must be replaced by the download. Otherwise the launch below would pick
        // com.sample.old instead of the flashlight app.
        prefs.putString("key_inter_data", "[{\"packageName\":\"com.sample.old\",\"image\":\"x\"}]");
        new InterAdsLoader(app, new Handler(), AdConfig.interLayoutFile);
        assertTrue(Services.await(() -> prefs.getInt("key_load_inter", 0) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        // The stamp already equals today, so the second loader must read the stored list without
        // the server.
        StandIn.down();
        new InterAdsLoader(app, new Handler(), AdConfig.interLayoutFile).launchAd(InterAdsActivity.class);
        assertEquals("com.sample.flashlight", Services.started(SCREEN).getStringExtra("PACKAGE"));
    }

    /** Installed and shown apps are dropped, also one after another; when all are shown the shown list is cleared and the round starts over. */
    @Test
    public void dropsInstalledAndShownThenStartsOver() throws Exception {
        PackageInfo flashlight = new PackageInfo();
        flashlight.packageName = "com.sample.flashlight";
        // Installing the flashlight package makes the loader drop both of its entries.
        shadowOf(app.getPackageManager()).installPackage(flashlight);
        AppConfigService.initialize(app);
        // Waits until AppConfigService reports two installed apps, so the filter can see the
        // flashlight package when launchAd runs.
        assertTrue(Services.await(() -> AppConfigService.getInstalledApps() != null && AppConfigService.getInstalledApps().size() == 2));
        // A stamp of today stops any download, so only the seeded list below is used.
        prefs.putInt("key_load_inter", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        prefs.putString("key_inter_data", "[{\"packageName\":\"com.sample.flashlight\",\"image\":\"a\"},"
                + "{\"packageName\":\"com.sample.flashlight\",\"image\":\"a2\"},"
                + "{\"packageName\":\"com.sample.puzzle\",\"image\":\"b\"},{\"packageName\":\"com.sample.level\",\"image\":\"c\"},"
                + "{\"packageName\":\"com.pro.app.compass\",\"image\":\"d\"}]");

        // With the puzzle app already shown, only the level app is left. Both flashlight entries
        // are dropped as installed, and this app's own package is dropped as well.
        prefs.putString(PrefKeys.keyIgnoredApps, ",com.sample.puzzle");
        new InterAdsLoader(app, new Handler(), "").launchAd(InterAdsActivity.class);
        assertEquals("com.sample.level", Services.started(SCREEN).getStringExtra("PACKAGE"));

        // Every candidate has now been shown. The loader empties the shown list and starts a new
        // round with the first remaining entry in list order, the puzzle app. Nothing is added
        // back at launch, because packages are recorded only when the screen closes.
        prefs.putString(PrefKeys.keyIgnoredApps, ",com.sample.puzzle,com.sample.level");
        new InterAdsLoader(app, new Handler(), "").launchAd(InterAdsActivity.class);
        assertEquals("com.sample.puzzle", Services.started(SCREEN).getStringExtra("PACKAGE"));
        assertEquals("", prefs.getString(PrefKeys.keyIgnoredApps, null));
    }

    /**
     * Idles two seconds after setup so the work the main screen posts with a delay has run before
     * the caller checks for a started ad.
     */
    private void launchMain() {
        Robolectric.buildActivity(CompassSlideActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
