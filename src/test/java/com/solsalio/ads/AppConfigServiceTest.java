/*
 * Drives AppConfigService through its update and exit-ad paths. It fetches app details into
 * AppSettings and PrefStore, checks for a new version and shows an AlertDialog. When the API fails
 * it falls back to a downloaded version file, and it downloads the exit ad files while counting
 * launches. Before each test, setUp resets Services, applies AdConfig and initializes the service
 * with the application. Robolectric's main looper is idled by hand wherever the dialog comes
 * later. PrefStore's keyVersionDay holds the day of year of the last version check, which
 * versionCheckedToday compares with today.
 */
package com.solsalio.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Handler;

import com.pro.app.compass.AdConfig;
import com.pro.app.compass.Services;
import com.selnedor.lib.AppStore;
import com.selnedor.lib.FileDownloader;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.prefs.AppSettings;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppConfigServiceTest {
    private Application app;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        Services.reset();
        AdConfig.applyConfig();
        app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the service a context for entry points that take none, such as fetchAppDetails.
        AppConfigService.initialize(app);
    }

    /** Brings back the server and the API address that a test took away. */
    @After
    public void tearDown() throws Exception {
        Services.reset();
    }

    /** The app details are stored; when they name a newer version, the next check shows the update dialog. */
    @Test
    public void newerVersionInAppDetailsShowsUpdateDialog() throws Exception {
        // With installed version code 0, any version the app details name is newer, so
        // isNeedUpdateApp turns true.
        installedVersion(0);
        AppConfigService.fetchAppDetails();
        assertTrue(Services.await(() -> AppSettings.getInstance(app).isNeedUpdateApp()));
        // The server's app details set exit exchange 8, icon exchange 5 and the ringtones key.
        assertEquals("8", AppSettings.getInstance(app).getExchangeExitId());
        assertEquals("5", AppSettings.getInstance(app).getExchangeAppIconId());
        assertEquals("compass_tones", new PrefStore(app).getString("KEY_RINGTONES", ""));
        // Clearing the day makes the check treat today as not yet checked, so it runs its own
        // fetch.
        new PrefStore(app).putInt(PrefKeys.keyVersionDay, 0);
        AppConfigService.checkNewVersion(screen, new Handler(), AdConfig.compassFile, 20000);
        // The dialog is read without idling, so it comes from the stored details before the
        // check's own fetch has answered.
        assertEquals("A new version of Compass is ready.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue("the check's own fetch answered", Services.await(this::versionCheckedToday));
    }

    /**
     * Without app details (the API answers 500), the version file is fetched and names a newer
     * version in its dialog. The API's paths are absolute, so only another server makes it fail.
     */
    @Test
    public void versionFileDialogWhenAppDetailsFail() throws Exception {
        MockWebServer api = new MockWebServer();
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets 500 whatever its path, so the app details fetch always fails.
                return new MockResponse().setResponseCode(500);
            }
        });
        api.start();
        try {
            Services.api(api.url("/").toString());
            AppConfigService.checkNewVersion(screen, new Handler(), AdConfig.compassFile, 20000);
            // Runs the main-thread work the check posted, up to 20 seconds of simulated time,
            // which lets it reach the version file download.
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            File version = new File(app.getFilesDir(), FileDownloader.versionAdsFile);
            // A non-empty versionAdsFile means the download finished. The dialog built from it
            // comes only after a second idle.
            assertTrue(Services.await(() -> version.length() > 0));
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("Compass 2 is ready: update now.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            api.shutdown();
        }
    }

    /** A version equal to the installed one (1) is not an update, in the app details and in the version file. */
    @Test
    public void sameVersionIsNoUpdate() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE. The file names versionCode 1, the installed version, so
        // it offers no update either.
        try (OutputStream out = app.openFileOutput(FileDownloader.versionAdsFile, 0)) {
            out.write("{\"packageName\":\"p\",\"versionCode\":1}".getBytes());
        }
        Services.reset(); // the check comes first, before any other entry point has a context
        AppConfigService.checkNewVersion(screen, new Handler(), AdConfig.compassFile, 20000);
        // the app details' answer marks today's version check done, so no version file is downloaded today
        assertTrue(Services.await(this::versionCheckedToday));
        assertEquals("8", AppSettings.getInstance(app).getExchangeExitId());
        assertFalse(AppSettings.getInstance(app).isNeedUpdateApp());
        // Idling 30 seconds gives any later dialog time to appear, so the null below means none
        // was shown at all.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Each start counts a launch and downloads the exit ads and exit apps files. */
    @Test
    public void exitAdsDownloadAndLaunchCount() throws Exception {
        // The flag is static and keeps its value across tests, so it is cleared first for the
        // await below to reflect this run.
        AppConfigService.exitAdsReady = false;
        assertEquals(1, AppConfigService.getLaunchCount(app));
        AppConfigService.initExitAds(app, AdConfig.popupAdsFile, AdConfig.mdataFile);
        AppConfigService.initExitAds(app, AdConfig.popupAdsFile, AdConfig.mdataFile);
        // After the two initExitAds calls the count reads 2, one more than before them.
        assertEquals(2, AppConfigService.getLaunchCount(app));
        // Waits for both downloads: the ready flag, and the two apps that AppStore loads back from
        // what was saved.
        assertTrue(Services.await(() -> AppConfigService.exitAdsReady && AppStore.loadSavedApps(app).size() == 2));
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), FileDownloader.exitAdsFile).toPath())).contains("com.sample.level"));
    }

    private boolean versionCheckedToday() {
        // DAY_OF_YEAR runs from 1 to 366, so the stored default 0 never counts as checked today.
        return new PrefStore(app).getInt(PrefKeys.keyVersionDay, 0) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Sets the versionCode of Robolectric's package entry for this app, which the service then
     * reads as the installed version.
     */
    private void installedVersion(int code) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }
}
