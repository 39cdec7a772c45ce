/*
 * Builds CompassSlideActivity and checks its navigation drawer in four ways: the right-menu app
 * grid filled from the server, its fallback to default and saved apps, the intent each menu button
 * starts, and the handling of a network failure that arrives late. NavigationDrawerFragment keeps
 * its loaded apps in a static field named apps, which outlives any one screen. Each test first
 * clears that field through setStatic, so a list loaded earlier can't fill this grid.
 */
package com.pro.app.compass.menu;

import android.content.Intent;
import android.widget.GridView;

import com.pro.app.compass.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.FileDownloader;
import com.selnedor.lib.prefs.AppSettings;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static com.pro.app.compass.Promo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    @Test
    public void drawerButtonsAppOfDayAndServerApps() throws Exception {
        Services.reset();
        setStatic(NavigationDrawerFragment.class, "apps", null);
        // Selects the exchange box the drawer asks the server for. The expected grid count depends
        // on this id.
        AppSettings.getInstance(app()).setExchangeLeftMenuId("8");
        CompassSlideActivity main = main();
        GridView grid = main.findViewById(R.id.gridViewMenuRightAppList);
        await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount()); // exchange box 8 of the server

        main.findViewById(R.id.imageViewAppOfDay).performClick();
        // Any of the three sample packages is accepted, because the test does not fix which one is
        // picked.
        assertTrue(Arrays.asList("com.sample.flashlight", "com.sample.level", "com.sample.puzzle").contains(nextStorePage()));
        // The gift and store buttons must both start a publisher search on the market.
        for (int button : new int[]{R.id.imageButtonRightMenuGift, R.id.imageButtonRightMenuStore}) {
            main.findViewById(button).performClick();
            assertTrue(next().getDataString().startsWith("market://search?q=pub:"));
        }
        main.findViewById(R.id.imageButtonRightMenuFeedback).performClick();
        // Feedback and share start an intent that carries the real one in EXTRA_INTENT. The scheme
        // and action are checked on that inner intent.
        assertEquals("mailto", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getScheme());
        main.findViewById(R.id.imageButtonRightMenuShare).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        main.findViewById(R.id.imageButtonRightMenuRate).performClick();
        assertEquals("com.pro.app.compass", nextStorePage());
        main.findViewById(R.id.imageButtonRightMenuAbout).performClick();
        // The about button shows a dialog whose message begins with the version.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Version"));
    }

    /** With the server down the drawer shows the default apps, then the saved apps once they exist. */
    @Test
    public void drawerFallsBackToDefaultAppsThenSavedOnResume() throws Exception {
        Services.reset();
        setStatic(NavigationDrawerFragment.class, "apps", null);
        AppSettings.getInstance(app()).setDefaultAppList("com.default.one:One,com.default.two:Two");
        StandIn.down();
        try {
            ActivityController<CompassSlideActivity> main = Robolectric.buildActivity(CompassSlideActivity.class).setup();
            GridView grid = main.get().findViewById(R.id.gridViewMenuRightAppList);
            await(() -> grid.getAdapter() != null);
            assertEquals(2, grid.getAdapter().getCount());

            // the start's download opens (empties) the saved apps file before it fails
            await(() -> new File(app().getFilesDir(), FileDownloader.exitAppsFile).exists());
            // The saved list is written only after the failing download has opened the file.
            // Written earlier, it would be emptied again.
            saveApps("[{\"packageName\":\"com.saved\",\"name\":\"Saved\"}]");
            // Pausing and resuming makes the drawer reload. The count is read right away without
            // await, so resume refills the adapter on the main thread.
            main.pause().resume();
            assertEquals(1, grid.getAdapter().getCount());
            assertEquals("Saved", label(grid, 0));
        } finally {
            StandIn.up();
        }
    }

    /** A failure that reaches the drawer after its screen closed is dropped. */
    @Test
    public void failureAfterTheScreenClosedIsDropped() throws Exception {
        Services.reset();
        setStatic(NavigationDrawerFragment.class, "apps", null);
        // The dispatcher blocks on this latch. The server therefore answers with 500 only after
        // the screen has been destroyed.
        CountDownLatch closed = new CountDownLatch(1);
        MockWebServer api = new MockWebServer();
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                closed.await();
                return new MockResponse().setResponseCode(500);
            }
        });
        api.start();
        try {
            Services.api(api.url("/").toString());
            // Takes the screen through its whole lifecycle to destroy before any answer exists.
            Robolectric.buildActivity(CompassSlideActivity.class).setup().pause().stop().destroy();
            closed.countDown();
            Services.reset(); // the failures arrive
            // setStatic hands back the field's previous value. Null means the late failure stored
            // nothing in the static apps field.
            assertNull(setStatic(NavigationDrawerFragment.class, "apps", null));
        } finally {
            // The server is shut down in finally, so it stops even when an assertion fails.
            api.shutdown();
        }
    }
}
