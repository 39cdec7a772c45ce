/*
 * Runs the three AppFilter methods, for AdExchange, AppLatest and AppItem lists, on the same three
 * package names: this app, the installed flashlight written in a different case, and level.
 * AppFilter.init and AppConfigService.initialize run before filtering. The test then waits until
 * the installed list contains flashlight, so each filter can drop it.
 */
package com.selnedor.lib.exchange;

import android.content.Context;

import com.google.gson.Gson;
import com.pro.app.compass.Services;
import com.selnedor.lib.data.AppItem;
import com.selnedor.lib.model.AppInfo;
import com.selnedor.lib.model.api.AdExchange;
import com.selnedor.lib.model.api.AppLatest;
import com.selnedor.lib.util.AppListTaskTest;
import com.solsalio.ads.AppConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFilterTest {

    /** Each filter drops this app and the apps AppConfigService lists as installed, ignoring case. */
    @Test
    public void filtersDropOwnAndInstalledApps() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppListTaskTest.install(app, "com.sample.flashlight", 0);
        // Listed or not, this app is dropped.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        AppFilter.init(app);
        AppConfigService.initialize(app);
        // The wait's result is ignored. If it times out, flashlight stays in the lists and the
        // assertions below fail.
        Services.await(() -> installed("com.sample.flashlight"));
        List<AdExchange> exchanges = new ArrayList<>();
        List<AppLatest> latest = new ArrayList<>();
        List<AppItem> items = new ArrayList<>();
        // The mixed-case "Com.Sample.Flashlight" checks that matching against installed apps
        // ignores case.
        for (String name : new String[]{"com.pro.app.compass", "Com.Sample.Flashlight", "com.sample.level"}) {
            String json = "{\"app_packagename\":\"" + name + "\"}";
            exchanges.add(new Gson().fromJson(json, AdExchange.class));
            latest.add(new Gson().fromJson(json, AppLatest.class));
            AppItem item = new AppItem();
            item.setPackageName(name);
            items.add(item);
        }
        exchanges = AppFilter.filterExchangeApps(exchanges);
        latest = AppFilter.filterAppLatest(latest);
        items = AppFilter.filterAdItems(items);
        // Sizes are non-negative, so their product is 1 only when every list holds exactly one
        // entry.
        assertEquals(1, exchanges.size() * latest.size() * items.size());
        assertEquals("com.sample.level", exchanges.get(0).getApp_packagename());
        assertEquals("com.sample.level", latest.get(0).getApp_packagename());
        assertEquals("com.sample.level", items.get(0).getPackageName());
    }

    /**
     * Polls the installed list with an exact, case-sensitive match, and returns false while
     * AppConfigService has not yet filled the list.
     */
    private static boolean installed(String packageName) {
        List<AppInfo> apps = AppConfigService.getInstalledApps();
        if (apps != null) {
            for (AppInfo app : apps) {
                if (app.packageName.equals(packageName)) return true;
            }
        }
        return false;
    }
}
