/*
 * Calls AppStore's static parsers on inline JSON and checks what each one keeps. Entries missing a
 * required field are dropped, optional fields fall back to defaults, and text that is not a JSON
 * array gives an empty list. loadItem reads a named file from the app's files directory. It
 * returns an UpdateInfo only when the versionCode is above the installed one. save writes that
 * file first, so each loadItem call sees the text just saved.
 */
package com.selnedor.lib;

import android.content.Context;

import com.selnedor.lib.data.AdItem;
import com.selnedor.lib.data.AppItem;
import com.selnedor.lib.data.BannerItem;
import com.selnedor.lib.data.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The promotion file parsers: good entries read, short entries skipped or defaulted, broken text empty. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    @Test
    public void parsesAds() {
        // The second entry has no packageName and is dropped. The third has no image and is kept,
        // so packageName is the only field an ad needs.
        List<AdItem> ads = AppStore.parseAds("[{\"packageName\":\"com.sample.puzzle\",\"image\":\"p.png\",\"type\":1,"
                + "\"developer\":\"Dev\"},{\"image\":\"x.png\"},{\"packageName\":\"com.sample.level\"}]");
        assertEquals(2, ads.size());
        assertEquals("p.png", ads.get(0).getImage());
        assertEquals(1, ads.get(0).getType());
        assertEquals("Dev", ads.get(0).getDeveloper());
        assertEquals("com.sample.level", ads.get(1).getPackageName());
        // A developer left out of an ad reads as null, not as an empty string.
        assertNull(ads.get(1).getDeveloper());
        // Truncated JSON gives an empty list rather than an exception.
        assertTrue(AppStore.parseAds("[{\"packageName\":").isEmpty());
    }

    @Test
    public void parsesBanners() {
        // A banner needs at least one image. The entry with an empty array and the one with no
        // images are both dropped, which leaves one.
        List<BannerItem> banners = AppStore.parseBanners("[{\"packageName\":\"com.sample.words\",\"images\":[\"a.png\",\"b.png\"]},"
                + "{\"packageName\":\"com.sample.level\",\"images\":[]},{\"packageName\":\"com.sample.puzzle\"}]");
        assertEquals(1, banners.size());
        assertEquals(Arrays.asList("a.png", "b.png"), banners.get(0).getImages());
        // A single object instead of an array gives an empty list.
        assertTrue(AppStore.parseBanners("{\"packageName\":\"com.sample.words\"}").isEmpty());
    }

    @Test
    public void parsesItems() {
        // The entry without a package is dropped. A missing name defaults to "", and type is kept
        // as the string "2".
        List<AppItem> items = AppStore.parseItems("[{\"packageName\":\"com.sample.words\",\"name\":\"Words\",\"image\":\"w.png\","
                + "\"category\":\"english\",\"type\":\"2\"},{\"name\":\"No package\"},{\"packageName\":\"com.sample.level\"}]");
        assertEquals(2, items.size());
        assertEquals("Words", items.get(0).getName());
        assertEquals("english", items.get(0).getCategory());
        assertEquals("2", items.get(0).getType());
        assertEquals("", items.get(1).getName());
        assertTrue(AppStore.parseItems("not json").isEmpty());
    }

    /** The version file names an update only above the installed versionCode (1). */
    @Test
    public void readsUpdateOnlyWhenNewer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        save(app, "{\"packageName\":\"com.pro.app.compass\",\"versionCode\":2,\"messageEn\":\"New\",\"messageVn\":\"Moi\"}");
        UpdateInfo update = AppStore.loadItem(app, "version_test.json");
        assertEquals("com.pro.app.compass", update.getPackageName());
        assertEquals("New", update.getMessageEn());
        // Without a versionCode the file names no update, so loadItem returns null.
        save(app, "{\"packageName\":\"com.pro.app.compass\"}");
        assertNull(AppStore.loadItem(app, "version_test.json"));
        // A file that doesn't exist also gives null rather than an exception.
        assertNull(AppStore.loadItem(app, "missing.json"));
    }

    private static void save(Context context, String text) throws Exception {
        // MODE_PRIVATE replaces the file's earlier content. try-with-resources closes the stream
        // before the next loadItem reads it.
        try (OutputStream out = context.openFileOutput("version_test.json", Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
