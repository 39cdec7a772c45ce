/*
 * Writes a zip holding assets/app_update.json and adds it to the application's AssetManager by
 * reflection. It then reads the asset back through AssetLoader.loadAppUpdateItems. The JSON lists
 * two apps under tk_app.values, but only the entry keyed com_pro_app_compass, matching this app's
 * package with dots as underscores, becomes an item. Fields absent from that entry come back as
 * null or 0, as the assertions show.
 */
package com.selnedor.lib.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.selnedor.lib.model.AppUpdateItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {

    /** The update item of this app is read from an asset in the tk_app layout. */
    @Test
    public void loadsThisAppsUpdateItem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The zip is written as a real file in the cache dir, because addAssetPath takes a file
        // path.
        File assets = new File(app.getCacheDir(), "update-assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets))) {
            zip.putNextEntry(new ZipEntry("assets/app_update.json"));
            zip.write(("{\"tk_app\":{\"values\":{\"com_sample_level\":{\"appName\":\"Level\"},"
                    + "\"com_pro_app_compass\":{\"appName\":\"Compass\",\"appVersion\":3,"
                    + "\"updateMessageEnglish\":\"Update\",\"adsBannerId\":\"banner-1\",\"ad_full_exit\":2}}}}")
                    .getBytes("UTF-8"));
        }
        // addAssetPath is not public API, hence the reflection. After this call the zip's assets/
        // entries can be opened through app.getAssets().
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), assets.getPath());

        List<AppUpdateItem> items = AssetLoader.loadAppUpdateItems(app, "app_update.json");
        assertEquals(1, items.size());
        AppUpdateItem item = items.get(0);
        assertEquals("Compass", item.getAppName());
        // appVersion is checked only through its toString, which must show versionCode=3.
        assertTrue(item.getAppVersion().toString().contains("versionCode=3"));
        assertTrue(item.getAppAdmobBanner().toString().contains("banner-1"));
        // The JSON has no inter id, which gives null. ad_full_welcome is also absent but gives 0
        // below.
        assertNull(item.getAppAdmobInter());
        assertEquals(2, (int) item.getAdFullExit());
        assertEquals(0, (int) item.getAdFullWelcome());
        // An asset in another layout, or none, gives no item.
        assertTrue(AssetLoader.loadAppUpdateItems(app, "app_exchange_fullscreen.json").isEmpty());
        assertTrue(AssetLoader.loadAppUpdateItems(app, "missing.json").isEmpty());
    }
}
