package com.selnedor.lib.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.ads.AdView;
import com.pro.app.compass.AdConfig;
import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.selnedor.lib.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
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

    /** Job 23: the self banner, made as the main screen makes it, shows an image in lads that opens the store, then its hide listener (where the screen loads the network banner) fires. */
    @Test
    public void selfBannerShowsThenNetworkBanner() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final RelativeLayout lads = new RelativeLayout(screen);
        screen.setContentView(lads);
        final AdView network = new AdView(screen);
        lads.addView(network);
        final boolean[] hidden = {false};
        cacheImages(screen, "level.png", "words.png", "puzzle.png");
        BannerAds banner = BannerAds.create(screen, network, new Handler(), AdConfig.bannerLayoutFile, lads);
        banner.setListener(new BannerAds.BannerHideListener() {
            @Override
            public void hide() {
                hidden[0] = true;
            }
        });
        assertTrue("images preloaded", Services.await(() -> banner.loadedImageUrls.size() == 3));
        banner.scheduleBanner(20000);
        assertTrue("banner shown", Services.await(() -> lads.getChildCount() == 1 && lads.getChildAt(0) instanceof ImageView
                && ((ImageView) lads.getChildAt(0)).getDrawable() != null));
        lads.getChildAt(0).performClick();
        assertNotNull(Services.started("details?id=com.sample."));
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(hidden[0]);
    }

    /**
     * Puts the banner images in the image loader's memory cache, as an earlier start leaves them, so
     * the banner's preload (into throwaway views that the loader holds weakly) completes at once.
     */
    private static void cacheImages(Context context, String... names) throws InterruptedException {
        String images = System.getProperty("compass.server.url") + "images/";
        List<ImageView> views = new ArrayList<>();
        for (String name : names) {
            views.add(new ImageView(context));
            new AQuery(context).id(views.get(views.size() - 1)).image(images + name, true, true, 480, 0);
        }
        assertTrue(Services.await(() -> {
            for (String name : names) {
                if (BitmapAjaxCallback.getMemoryCached(images + name, 480) == null) return false;
            }
            return true;
        }));
        assertEquals(names.length, views.size());
    }

    /** The list is downloaded once a day; later the same day the stored list is used without the server. */
    @Test
    public void downloadsOncePerDay() throws Exception {
        RelativeLayout container = new RelativeLayout(app);
        prefs.putInt("KEY_BannerAds_load", 0);
        new BannerAds(app, new AdView(app), new Handler(), AdConfig.bannerLayoutFile, container);
        assertTrue(Services.await(() -> prefs.getInt("KEY_BannerAds_load", 0) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        assertTrue(prefs.getString("key_BannerAds_data", "").contains("com.sample.words"));

        StandIn.down();
        String stored = "[{\"packageName\":\"com.sample.stored\",\"images\":[\"x\"]}]";
        prefs.putString("key_BannerAds_data", stored);
        new BannerAds(app, new AdView(app), new Handler(), AdConfig.bannerLayoutFile, container);
        assertEquals(stored, BannerAds.bannerData);
    }
}
