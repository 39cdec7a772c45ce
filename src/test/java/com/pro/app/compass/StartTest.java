/*
 * Tests CompassApplication and Splash. The application must be CompassApplication.instance and
 * must empty the image loader's memory cache when memory runs low. Splash must set the ad data
 * file, fill the ad catalog, and open the main screen in one of three ways: after its delay, at
 * once on a tap, or only after it resumes when paused. The looper clock is advanced with
 * idleMainLooper, so the delays are measured exactly.
 */
package com.pro.app.compass;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.pro.app.compass.activity.Splash;
import com.selnedor.lib.FilePaths;
import com.solsalio.ads.AppAdCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application and the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenAfterDelayOrAtOnceOnTap() throws Exception {
        CompassApplication app = (CompassApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CompassApplication.instance);
        // Both are cleared first, so the assertions below prove Splash set them rather than an
        // earlier run.
        AdConfig.mdataFile = null;
        AppAdCatalog.items.clear();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        assertNotNull(splash.findViewById(R.id.imageViewIc));
        assertEquals(FilePaths.basePath + "mdata_compass_360" + FilePaths.extension, AdConfig.mdataFile);
        // Polled in real time, up to 100 x 20 ms = 2 s, without idling the looper, so the catalog
        // has to fill off the main thread.
        for (int i = 0; i < 100 && AppAdCatalog.items.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("com.pro.app.compass", AppAdCatalog.items.get(0).getPackageName());
        // Nothing by 1400 ms and a start by 1500 ms puts the delay in (1400, 1500].
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertMainScreen(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        Splash tapped = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        // The tap starts the main screen at once and finishes Splash.
        tapped.findViewById(R.id.imageViewIc).performClick();
        assertMainScreen(shadowOf(tapped).getNextStartedActivity());
        assertTrue(tapped.isFinishing());
        // Two more seconds pass the delay, so an empty queue shows the pending timer did not start
        // the screen a second time after the tap.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull("the timer opened it a second time", shadowOf(tapped).getNextStartedActivity());

        ActivityController<Splash> left = Robolectric.buildActivity(Splash.class, launcher).setup();
        // Paused 1000 ms into the delay and kept away for 1000 ms more, past where the delay would
        // have ended.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        left.pause();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull("opened while the splash was away", shadowOf(left.get()).getNextStartedActivity());
        left.resume();
        // Once resumed it opens the main screen within 1500 ms, and only once.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertMainScreen(shadowOf(left.get()).getNextStartedActivity());
        assertNull("opened twice", shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void lowMemoryAndTrimClearTheImageCache() {
        CompassApplication app = (CompassApplication) RuntimeEnvironment.getApplication();
        ImageLoader loader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that may already be initialised, so init runs
        // only when it is not.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(app));
        }
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        loader.getMemoryCache().put("icon", image);
        // The same bitmap is put back before the second check, so each callback is shown to clear
        // the cache on its own.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        loader.getMemoryCache().put("icon", image);
        app.onLowMemory();
        assertTrue(loader.getMemoryCache().keys().isEmpty());
    }

    private static void assertMainScreen(Intent next) {
        assertNotNull("splash opened nothing", next);
        // Compared by class name because the intent holds a ComponentName, not a Class.
        assertEquals(CompassSlideActivity.class.getName(), next.getComponent().getClassName());
    }
}
