package com.pro.app.compass.menu;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.pro.app.compass.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.pro.app.compass.Promo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's navigation drawer (job 20). */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    @Test
    public void drawerButtonsAppOfDayAndServerApps() throws Exception {
        Services.reset();
        setStatic(NavigationDrawerFragment.class, "apps", null);
        AppSettings.getInstance(app()).setExchangeLeftMenuId("8");
        CompassSlideActivity main = main();
        GridView grid = main.findViewById(R.id.gridViewMenuRightAppList);
        await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount()); // exchange box 8 of the server

        main.findViewById(R.id.imageViewAppOfDay).performClick();
        assertTrue(Arrays.asList("com.sample.flashlight", "com.sample.level", "com.sample.puzzle").contains(nextStorePage()));
        for (int button : new int[]{R.id.imageButtonRightMenuGift, R.id.imageButtonRightMenuStore}) {
            main.findViewById(button).performClick();
            assertTrue(next().getDataString().startsWith("market://search?q=pub:"));
        }
        main.findViewById(R.id.imageButtonRightMenuFeedback).performClick();
        assertEquals("mailto", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getScheme());
        main.findViewById(R.id.imageButtonRightMenuShare).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        main.findViewById(R.id.imageButtonRightMenuRate).performClick();
        assertEquals("com.pro.app.compass", nextStorePage());
        main.findViewById(R.id.imageButtonRightMenuAbout).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Version"));
    }

    /** The drawer alone, away from the main screen's start, which downloads the saved apps itself. */
    public static class Host extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    }

    @Test
    public void drawerFallsBackToDefaultAppsThenSavedOnResume() throws Exception {
        Services.reset();
        setStatic(NavigationDrawerFragment.class, "apps", null);
        AppSettings.getInstance(app()).setExchangeLeftMenuId("99"); // a box the server doesn't hold: hasError
        AppSettings.getInstance(app()).setDefaultAppList("com.default.one:One,com.default.two:Two");
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, new NavigationDrawerFragment()).commitNow();
        GridView grid = host.get().findViewById(R.id.gridViewMenuRightAppList);
        await(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());

        saveApps("[{\"packageName\":\"com.saved\",\"name\":\"Saved\"}]");
        host.pause().resume();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Saved", label(grid, 0));
    }
}
