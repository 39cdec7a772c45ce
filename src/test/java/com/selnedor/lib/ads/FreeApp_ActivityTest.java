/*
 * Checks that FreeApp_Activity lists saved apps of the type given in its appTypeKey extra ahead of
 * the others. It also checks that the activity finishes and starts the home screen when every
 * candidate app is already installed. Both tests start from Services.reset and restore what they
 * change, either StandIn or AppConfigService.installedApps, in finally blocks.
 */
package com.selnedor.lib.ads;

import android.content.Intent;
import android.widget.GridView;

import com.app.res.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.selnedor.lib.model.AppInfo;
import com.solsalio.ads.AppConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.pro.app.compass.Promo.*;
import static org.junit.Assert.*;

/** FreeApp_Activity: the type order, and an empty list closing the screen. */
@RunWith(RobolectricTestRunner.class)
public class FreeApp_ActivityTest {

    @Test
    public void savedAppsOfTheAskedTypeComeFirst() throws Exception {
        Services.reset();
        // With the server down, the grid can only be filled from the saved apps.
        StandIn.down();
        try {
            // The saved order is B (type 2), A1, A2. Asking for type "1" must give A1 A2 B, so the
            // type-1 entries move ahead and keep their relative order.
            saveApps("[{\"packageName\":\"b\",\"name\":\"B\",\"type\":\"2\"},{\"packageName\":\"a1\",\"name\":\"A1\",\"type\":\"1\"},"
                    + "{\"packageName\":\"a2\",\"name\":\"A2\",\"type\":\"1\"}]");
            Intent intent = new Intent(app(), FreeApp_Activity.class).putExtra(FreeApp_Activity.appTypeKey, "1");
            GridView grid = Robolectric.buildActivity(FreeApp_Activity.class, intent).setup().get().findViewById(R.id.grid);
            await(() -> grid.getAdapter() != null);
            assertEquals("A1 A2 B", label(grid, 0) + " " + label(grid, 1) + " " + label(grid, 2));
        } finally {
            StandIn.up();
        }
    }

    @Test
    public void emptyListSendsTheUserHome() throws Exception {
        Services.reset();
        List<AppInfo> installed = new ArrayList<>();
        // This app and the four sample apps are marked installed through the static installedApps
        // field, so there is nothing left to list.
        for (String name : new String[]{"compass", "sample.flashlight", "sample.level", "sample.puzzle", "sample.words"}) {
            AppInfo app = new AppInfo();
            app.packageName = name.equals("compass") ? "com.pro.app.compass" : "com." + name;
            installed.add(app);
        }
        setStatic(AppConfigService.class, "installedApps", installed);
        try {
            FreeApp_Activity free = Robolectric.buildActivity(FreeApp_Activity.class).setup().get();
            // The activity finishes itself once its list turns out empty; await polls isFinishing
            // until then.
            await(free::isFinishing);
            assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        } finally {
            // Setting installedApps back to null lets later tests see the device's real installed
            // list.
            setStatic(AppConfigService.class, "installedApps", null);
        }
    }
}
