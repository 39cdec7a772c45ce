/*
 * Exercises BannerAds under Robolectric: a promotion banner that rotates into the lads container
 * in place of the network AdView, opens a store page when tapped, shows only while its container
 * is visible, and refreshes its app list from the server at most once a day. Services is reset
 * before and after every test, so preference data, started intents and server state from one test
 * do not reach the next. The tests read the package-visible fields loadedImageUrls, timer, random
 * and bannerList directly. They reach the activity's private adBanner by reflection. cacheImages
 * fills the AQuery memory cache first, so preloading completes without waiting on a download.
 */
package com.selnedor.lib.ads;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.ads.AdView;
import com.pro.app.compass.AdConfig;
import com.pro.app.compass.PreferenceStore;
import com.pro.app.compass.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.SettingKeys;
import com.selnedor.lib.util.AppListTaskTest;
import com.solsalio.ads.AppConfigService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    private Application app;
    /**
     * Reads and writes the same keys that BannerAds uses, such as KEY_BannerAds_load and
     * key_BannerAds_data, so a test can plant a day's list or check what was saved.
     */
    private PrefStore prefs;

    @Before
    public void setUp() throws Exception {
        // Every test begins from a reset Services, so nothing that an earlier test planted or took
        // down carries over.
        Services.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefStore(app);
    }

    /** Brings back the server and the API address that a test took away. */
    @After
    public void tearDown() throws Exception {
        Services.reset();
    }

    /** With the self banner on in the app's settings, the main screen shows a banner in lads that opens the store, then its hide listener puts the network banner back. */
    @Test
    public void selfBannerShowsThenNetworkBanner() throws Exception {
        // Switched on through the app's own PreferenceStore before the activity is built, so the
        // value is already stored when setup creates the banner.
        new PreferenceStore(app).putString(SettingKeys.keySelfBanner, "1");
        // Three images are cached here, which is why the wait below expects exactly three
        // preloaded URLs.
        cacheImages(app, "level.png", "words.png", "puzzle.png");
        ActivityController<CompassSlideActivity> controller = Robolectric.buildActivity(CompassSlideActivity.class).setup();
        CompassSlideActivity main = controller.get();
        // adBanner is private to the activity, so reflection is the only way to reach the
        // BannerAds instance it created.
        Field field = CompassSlideActivity.class.getDeclaredField("adBanner");
        field.setAccessible(true);
        BannerAds banner = (BannerAds) field.get(main);
        // A count below three means the preload of at least one cached image never completed.
        assertTrue("images preloaded", Services.await(() -> banner.loadedImageUrls.size() == 3));
        RelativeLayout lads = main.findViewById(R.id.lads);
        // Until the rotation fires, lads still holds the network AdView as its first child.
        assertTrue(lads.getChildAt(0) instanceof AdView);
        // Advances the main looper's clock by five seconds so that any posted work now due runs.
        // The next check then waits for lads to hold exactly one ImageView that has a drawable.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue("banner shown", Services.await(() -> lads.getChildCount() == 1 && lads.getChildAt(0) instanceof ImageView
                && ((ImageView) lads.getChildAt(0)).getDrawable() != null));
        // The tap must start an intent whose data contains "details?id=com.sample.", which is a
        // store page of one of the sample apps.
        lads.getChildAt(0).performClick();
        assertNotNull(Services.started("details?id=com.sample."));
        // Twenty more seconds of looper time must put the AdView back as the first child of lads.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(lads.getChildAt(0) instanceof AdView);

        // After the controller is driven to destroy, banner.timer must be cancelled.
        // Timer.schedule on a cancelled Timer throws IllegalStateException, so a schedule that
        // succeeds means the rotation outlived the screen.
        controller.pause().stop().destroy();
        try {
            banner.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 1000);
            fail("the rotation outlived the screen");
        } catch (IllegalStateException cancelled) {
            // the screen's end cancelled the timer
        }
    }

    /** No show while lads is hidden; the banner a tap opens is the one whose image shows, also when the picking runs out of tries. */
    @Test
    public void showsOnlyWhenVisibleAndOpensTheAppWhoseImageShows() throws Exception {
        // Built from the compass.server.url system property so the URLs match the ones that
        // cacheImages put in memory.
        String images = System.getProperty("compass.server.url") + "images/";
        cacheImages(app, "level.png", "words.png");
        // Storing today's day of year under KEY_BannerAds_load marks the list as already fetched
        // today. The constructor then uses the JSON stored next rather than the server, as
        // downloadsOncePerDay checks.
        prefs.putInt("KEY_BannerAds_load", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        prefs.putString("key_BannerAds_data", "[{\"packageName\":\"com.sample.level\",\"images\":[\"" + images + "level.png\"]},"
                + "{\"packageName\":\"com.sample.words\",\"images\":[\"" + images + "words.png\"]}]");
        RelativeLayout lads = new RelativeLayout(app);
        // Built directly over a fresh container, with no activity involved, so the test controls
        // visibility and state itself.
        BannerAds banner = new BannerAds(app, new AdView(app), new Handler(), AdConfig.bannerLayoutFile, lads);
        // With lads GONE, showBanner must add no child and must leave key_last_show_banner at 0,
        // so no show is recorded.
        lads.setVisibility(View.GONE);
        banner.showBanner();
        assertEquals(0, lads.getChildCount());
        assertEquals(0L, prefs.getLong("key_last_show_banner", 0L));

        lads.setVisibility(View.VISIBLE);
        // no image counts as preloaded, so the tries run out; from seed 2 the banner picked after them is not the last one tried
        banner.loadedImageUrls.clear();
        banner.loadedImageUrls.add("elsewhere");
        banner.random = new Random(2);
        banner.showBanner();
        ImageView shown = (ImageView) lads.getChildAt(0);
        shown.performClick();
        // Takes the id query parameter, for example com.sample.words, strips "com.sample." and
        // appends ".png" to rebuild that app's image URL.
        String opened = Services.started("details?id=com.sample.").getData().getQueryParameter("id");
        // assertSame compares Bitmap instances. It passes only if the image in the tapped view is
        // the cached bitmap of the app that the tap opened.
        assertSame(BitmapAjaxCallback.getMemoryCached(images + opened.substring("com.sample.".length()) + ".png", 480),
                ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    /**
     * Puts the banner images in the image loader's memory cache, as an earlier start leaves them, so
     * the banner's preload (into throwaway views that the loader holds weakly) completes at once.
     */
    private static void cacheImages(Context context, String... names) throws InterruptedException {
        String images = System.getProperty("compass.server.url") + "images/";
        // The views are kept in a list because the loader holds them only weakly. Strong
        // references stop them from being collected before their loads finish.
        List<ImageView> views = new ArrayList<>();
        for (String name : names) {
            views.add(new ImageView(context));
            // The AQuery call passes memory cache and file cache on, a target width of 480 and no
            // fallback image. The 480 must match the width passed to getMemoryCached, or every
            // lookup misses.
            new AQuery(context).id(views.get(views.size() - 1)).image(images + name, true, true, 480, 0);
        }
        // Polls until every name is in the memory cache, and fails the calling test if the wait
        // gives up first.
        assertTrue(Services.await(() -> {
            for (String name : names) {
                if (BitmapAjaxCallback.getMemoryCached(images + name, 480) == null) return false;
            }
            return true;
        }));
        // Using views after the wait keeps the list reachable until every load has completed.
        assertEquals(names.length, views.size());
    }

    /** The list is downloaded once a day; later the same day the stored list is used without the server. */
    @Test
    public void downloadsOncePerDay() throws Exception {
        RelativeLayout container = new RelativeLayout(app);
        // Day 0 can never equal Calendar.DAY_OF_YEAR, which runs from 1 to 366, so the constructor
        // must download.
        prefs.putInt("KEY_BannerAds_load", 0);
        new BannerAds(app, new AdView(app), new Handler(), AdConfig.bannerLayoutFile, container);
        // A completed download writes today's day under KEY_BannerAds_load and stores the list,
        // which contains com.sample.words.
        assertTrue(Services.await(() -> prefs.getInt("KEY_BannerAds_load", 0) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        assertTrue(prefs.getString("key_BannerAds_data", "").contains("com.sample.words"));

        // With StandIn down, the second BannerAds can get its list only from the stored
        // preference.
        StandIn.down();
        AppListTaskTest.install(app, "com.sample.flashlight", 0);
        AppConfigService.initialize(app);
        // Waits until AppConfigService reports two installed apps, so the flashlight installed
        // just above is counted when the list is filtered.
        assertTrue(Services.await(() -> AppConfigService.getInstalledApps() != null && AppConfigService.getInstalledApps().size() == 2));
        // Flashlight appears twice and is installed; level and words are in the displayed list. Of
        // the five entries, only puzzle should survive.
        String stored = "[" + banner("flashlight") + "," + banner("flashlight") + "," + banner("level") + ","
                + banner("words") + "," + banner("puzzle") + "]";
        prefs.putString("key_BannerAds_data", stored);
        // The displayed list is kept as comma-separated package names, here with a leading comma.
        prefs.putString(PrefKeys.displayedAppsKey, ",com.sample.level,com.sample.words");
        BannerAds cached = new BannerAds(app, new AdView(app), new Handler(), AdConfig.bannerLayoutFile, container);
        // The static bannerData holds the stored string unchanged, even though bannerList is
        // filtered.
        assertEquals(stored, BannerAds.bannerData);
        // installed and displayed apps are dropped, also one after another
        assertEquals(1, cached.bannerList.size());
        assertEquals("com.sample.puzzle", cached.bannerList.get(0).getPackageName());
    }

    /**
     * Builds one banner entry for com.sample.<app> with a one-item images list, enough for the
     * filtering checks.
     */
    private static String banner(String app) {
        return "{\"packageName\":\"com.sample." + app + "\",\"images\":[\"x\"]}";
    }
}
