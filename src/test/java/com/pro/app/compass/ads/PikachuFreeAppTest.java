/*
 * Checks the PikachuFreeApp more-apps screen in three ways: the grid it fills from the server
 * list, the lists it falls back to when the server is down, and the ordering of its private
 * filterByCategory. Promo's static helpers supply the application, the started intents and the
 * item labels. The grid adapter is set asynchronously, so each test awaits it before counting
 * items.
 */
package com.pro.app.compass.ads;

import android.widget.GridView;

import com.pro.app.compass.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.AppStore;
import com.selnedor.lib.data.AppItem;
import com.selnedor.lib.exchange.AppFilter;
import com.selnedor.lib.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

import static com.pro.app.compass.Promo.*;
import static org.junit.Assert.*;

/** More apps: latest apps, the fallbacks and the category order. */
@RunWith(RobolectricTestRunner.class)
public class PikachuFreeAppTest {

    @Test
    public void moreAppsShowsLatestServerAppsAndNavButtons() throws Exception {
        Services.reset();
        AppFilter.init(app()); // done by the app's start
        CompassSlideActivity.openMoreApps(app());
        // The screen is built from the intent openMoreApps started, so it gets the same extras as
        // a real launch.
        PikachuFreeApp more = Robolectric.buildActivity(PikachuFreeApp.class, next()).setup().get();
        GridView grid = more.findViewById(R.id.grid_free);
        await(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount()); // the server's five, less this app
        assertEquals("Sample Puzzle", label(grid, 0)); // newest first

        // getView builds the view for item 0. Clicking its image must open the store page of that
        // newest app.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item_image).performClick();
        assertEquals("com.sample.puzzle", nextStorePage());
        // The two nav buttons are used as their ids stand: the right one opens this app's store
        // page, and the left one finishes the screen.
        more.findViewById(R.id.nav_freeapp_rate_r).performClick();
        assertEquals("com.pro.app.compass", nextStorePage());
        more.findViewById(R.id.nav_freeapp_rate_l).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void moreAppsFallBackToSavedThenDefaultApps() throws Exception {
        Services.reset();
        // Each default entry is written as package:name, separated by commas. With the server down
        // and nothing saved, the grid shows the two defaults in that order.
        AppSettings.getInstance(app()).setDefaultAppList("com.default.one:One,com.default.two:Two");
        StandIn.down();
        try {
            GridView grid = moreAppsGrid();
            await(() -> grid.getAdapter() != null);
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("One", label(grid, 0));

            // Once a saved list exists, a newly built screen uses it instead of the defaults, so
            // the grid shows one item.
            saveApps("[{\"packageName\":\"com.saved\",\"name\":\"Saved\"}]");
            GridView saved = moreAppsGrid();
            await(() -> saved.getAdapter() != null);
            assertEquals(1, saved.getAdapter().getCount());
            assertEquals("Saved", label(saved, 0));
        } finally {
            // Brings the server back even when an assertion fails, so later tests find it up.
            StandIn.up();
        }
    }

    private static GridView moreAppsGrid() {
        return Robolectric.buildActivity(PikachuFreeApp.class).setup().get().findViewById(R.id.grid_free);
    }

    @Test
    public void filterByCategoryPutsTheCategoryFirstInOrder() throws Exception {
        // filterByCategory is reached through reflection, and setAccessible opens it for the calls
        // below.
        Method filter = PikachuFreeApp.class.getDeclaredMethod("filterByCategory", String.class, List.class);
        filter.setAccessible(true);
        PikachuFreeApp more = new PikachuFreeApp();
        List<AppItem> items = AppStore.parseItems("[{\"packageName\":\"a1\",\"category\":\"tool\"},"
                + "{\"packageName\":\"b\",\"category\":\"game\"},{\"packageName\":\"a2\",\"category\":\"TOOL\"}]");
        // "tool" matches "TOOL" too, so the category match ignores case. Matches move to the front
        // in their original order, giving a1 a2, and b follows. "-1" and null leave the input
        // order as it was.
        assertEquals("a1 a2 b", names(filter.invoke(more, "tool", items)));
        assertEquals("a1 b a2", names(filter.invoke(more, "-1", items)));
        assertEquals("a1 b a2", names(filter.invoke(more, null, items)));
    }

    @SuppressWarnings("unchecked")
    private static String names(Object items) {
        StringBuilder names = new StringBuilder();
        // Joins the package names with single spaces, so an ordering is compared as one string.
        for (AppItem item : (List<AppItem>) items) names.append(names.length() > 0 ? " " : "").append(item.getPackageName());
        return names.toString();
    }
}
