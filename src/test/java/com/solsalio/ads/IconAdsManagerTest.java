/*
 * Tests IconAdsManager, which puts an exchange app's picture into an ImageView and opens that
 * app's store page on a tap. The first test goes through the main screen after the app details
 * have been fetched. The other two call init directly on a bare ImageView: one reaches the icon
 * ads file after the API fails, the other reaches the remote config's app_all_tool when no app is
 * chosen yet. Each test finds the opened page with Services.started and checks the package at its
 * end.
 */
package com.solsalio.ads;

import android.app.Application;
import android.os.Handler;
import android.widget.ImageView;

import com.pro.app.compass.AdConfig;
import com.pro.app.compass.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.exchange.config.RemoteConfig;
import com.selnedor.lib.prefs.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IconAdsManagerTest {
    private Application app;
    private ImageView icon;

    @Before
    public void setUp() throws Exception {
        Services.reset();
        app = RuntimeEnvironment.getApplication();
        icon = new ImageView(app);
    }

    /** Brings back the server and the API address that a test took away. */
    @After
    public void tearDown() throws Exception {
        Services.reset();
    }

    /** Once the app details name an icon exchange, the main screen's icon shows an exchange app and a tap opens it. */
    @Test
    public void iconShowsExchangeAppAndTapOpensIt() throws Exception {
        AdConfig.applyConfig();
        // This first screen only starts the app details fetch that stores the icon exchange id. It
        // is not used after that.
        Robolectric.buildActivity(CompassSlideActivity.class).setup();
        assertTrue(Services.await(() -> AppSettings.getInstance(app).getExchangeAppIconId().equals("5")));
        // A second screen is built once the id is "5", so its icon is set up with the exchange
        // already known.
        CompassSlideActivity main = Robolectric.buildActivity(CompassSlideActivity.class).setup().get();
        ImageView shown = (ImageView) main.findViewById(R.id.imageViewIconAds);
        // The picture is set later, not during setup, so the test polls for a drawable.
        assertTrue(Services.await(() -> shown.getDrawable() != null));
        shown.performClick();
        String page = Services.started("details?id=").getDataString();
        // Any of the three sample apps may be chosen, so the pattern allows each. The page is
        // passed as the failure message.
        assertTrue(page, page.matches(".*id=com\\.sample\\.(flashlight|level|puzzle)"));
    }

    /**
     * When the API answers with an error (no exit exchange is set yet, so it finds none), the app
     * comes from the icon ads file, leaving out this app itself.
     */
    @Test
    public void apiFailureFallsBackToIconAdsFile() throws Exception {
        new IconAdsManager().init(app, new Handler(), icon);
        assertTrue(Services.await(() -> icon.getDrawable() != null));
        icon.performClick();
        assertTrue(Services.started("details?id=").getDataString().endsWith("id=com.sample.words"));
    }

    /** A tap before any app is chosen opens the remote config's app_all_tool. */
    @Test
    public void tapBeforeAnyAppOpensAllTools() throws Exception {
        // The config is stored directly under RemoteConfig's key, so the tap finds app_all_tool
        // without any fetch.
        new PrefStore(app).putString(RemoteConfig.KEY_REMOTE_CONFIG, "{\"app_all_tool\":\"com.sample.level\"}");
        new IconAdsManager().init(app, new Handler(), icon);
        // The tap comes right after init, before an app has been chosen.
        icon.performClick();
        assertTrue(Services.started("details?id=").getDataString().endsWith("id=com.sample.level"));
    }
}
