/*
 * Runs each of FileDownloader's three download forms against a file the server serves and one it
 * lacks. downloadToStream returns a boolean. download(url, Listener) hands the body text to
 * onLoadCompleted. download(key, url, stream) reports its key through the DownloadListener set in
 * the constructor. Both listeners append to told, so its size and order show which callbacks ran.
 * Because the asserts follow each call at once, they also show that callbacks run before download
 * returns.
 */
package com.selnedor.lib;

import com.pro.app.compass.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Each form of download against the stand-in server: a served file, and a missing one. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> told = new ArrayList<>();
    private final FileDownloader downloader = new FileDownloader();

    public FileDownloaderTest() {
        downloader.setDownloadListener(new FileDownloader.DownloadListener() {
            @Override
            public void onDownloadComplete(String key) {
                told.add(key);
            }
        });
    }

    @Test
    public void servedFileReachesEachForm() throws Exception {
        StandIn.up();
        String url = PrefKeys.baseUrl + "ads/inter_tool.xml";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(FileDownloader.downloadToStream(url, out));
        // The served file's image field holds a full URL under PrefKeys.baseUrl.
        assertTrue(out.toString("UTF-8").contains("\"image\":\"" + PrefKeys.baseUrl + "images/flashlight.png\""));
        downloader.download(url, new FileDownloader.Listener() {
            @Override
            public void onLoadCompleted(String content) {
                told.add(content);
            }
        });
        downloader.download("ads", url, new ByteArrayOutputStream());
        assertEquals(2, told.size());
        // The Listener receives the same text that downloadToStream wrote. The keyed form then
        // reports only its key.
        assertEquals(out.toString("UTF-8"), told.get(0));
        assertEquals("ads", told.get(1));
    }

    @Test
    public void missingFileFailsEachForm() throws Exception {
        StandIn.up();
        String url = PrefKeys.baseUrl + "ads/none.xml";
        // For the missing file, downloadToStream returns false, and the Listener is still called
        // with an empty string.
        assertFalse(FileDownloader.downloadToStream(url, new ByteArrayOutputStream()));
        downloader.download(url, new FileDownloader.Listener() {
            @Override
            public void onLoadCompleted(String content) {
                told.add(content);
            }
        });
        try {
            downloader.download("ads", url, new ByteArrayOutputStream());
            fail("a missing file downloaded");
        } catch (FileDownloader.DownloadException expected) {
        }
        // The keyed form throws DownloadException without calling the DownloadListener, so only
        // the Listener's empty string was recorded.
        assertEquals(1, told.size());
        assertEquals("", told.get(0));
    }
}
