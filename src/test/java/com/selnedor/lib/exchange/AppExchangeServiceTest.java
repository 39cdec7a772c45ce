/*
 * Tests AppExchangeService in several parts. startService counts launches and days used in
 * AppSettings. The can-show gates open only for an exchange id other than "0" once the
 * RemoteConfig delay is reached. getAppExchanges reads a downloaded category file, or the bundled
 * asset while there is none, and leaves out installed apps. scheduleDownload fetches at most once
 * a day, and checkAppVersion shows an update dialog. Each test starts from Services.reset with an
 * AppSettings for the Robolectric application.
 */
package com.selnedor.lib.exchange;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.pro.app.compass.Services;
import com.selnedor.lib.FileDownloader;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.exchange.config.RemoteConfig;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.prefs.AppConstants;
import com.selnedor.lib.prefs.AppSettings;
import com.selnedor.lib.util.AppListTaskTest;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppExchangeServiceTest {
    /**
     * Asset read by getAppExchanges whenever no downloaded category file exists.
     */
    private static final String ASSET = "app_exchange_fullscreen.json";
    private Application app;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        Services.reset();
        app = RuntimeEnvironment.getApplication();
        settings = AppSettings.getInstance(app);
    }

    /** Starts count launches and days used; each gate opens once its exchange is set and its remote delay is reached. */
    @Test
    public void gatesFollowRemoteDelaysAndDaysUsed() {
        // The delays set here are icon 1, left menu 0, tool 1 and on-back 2; each gate compares
        // its delay with the days used.
        new PrefStore(app).putString(RemoteConfig.KEY_REMOTE_CONFIG,
                "{\"in_app_icon_delay\":1,\"in_app_left_menu_delay\":0,\"in_app_tool_delay\":1,\"in_app_on_back_delay\":2}");
        settings.setExchangeAppIconId("5");
        settings.setExchangeLeftMenuId("8");
        settings.setExchangeToolId("8");
        settings.setExchangeExitId("8");
        AppExchangeService.startService(app, new Handler());
        long firstLaunch = settings.getDateFirstLaunch();
        // After two starts on the same day, the open counter is 2, the first-launch date is
        // unchanged and the days used is 1.
        AppExchangeService.startService(app, new Handler());
        assertEquals(2, settings.getOpenCounter());
        assertEquals(firstLaunch, settings.getDateFirstLaunch());
        assertEquals(1, settings.getDateUsed());
        AppExchangeService service = new AppExchangeService(app);
        // One day used reaches the delays of 1, 0 and 1, but not the on-back delay of 2.
        assertTrue(service.canShowAppIcon() && service.canShowLeftMenu() && service.canShowToolMenu());
        assertFalse(service.canShowOnBack());

        // A last-use date in the past makes the next AppExchangeService count a new day of use.
        // Days used rises to 2, which opens on-back.
        settings.setLastUseYyyymmdd("20000101");
        assertTrue(new AppExchangeService(app).canShowOnBack());
        assertEquals(2, settings.getDateUsed());
    }

    /** An exchange id of "0" or none closes every gate, whatever the delays. */
    @Test
    public void gatesClosedWithoutExchange() {
        // A fresh AppSettings has no exchange ids at all, so this first check covers the case
        // where an id is missing.
        AppExchangeService service = new AppExchangeService(app);
        assertFalse(service.canShowAppIcon() || service.canShowLeftMenu() || service.canShowToolMenu() || service.canShowOnBack());
        settings.setExchangeAppIconId("0");
        settings.setExchangeLeftMenuId("0");
        settings.setExchangeToolId("0");
        settings.setExchangeExitId("0");
        assertFalse(service.canShowAppIcon() || service.canShowLeftMenu() || service.canShowToolMenu() || service.canShowOnBack());
    }

    /** scheduleDownload fetches a file once a day; getAppExchanges reads its active apps, and the asset while there is no file. */
    @Test
    public void downloadOncePerDayThenFileElseAsset() throws Exception {
        String url = AppConstants.categoryTool;
        // With no downloaded file, the tool category comes from the asset, whose first entry is
        // com.lich.van.nien.
        assertEquals("com.lich.van.nien", AppExchangeService.getAppExchanges(app, url, null, ASSET).get(0).getPackageName());
        // Filtering by type "game" leaves one asset entry.
        List<AppExchange> games = AppExchangeService.getAppExchanges(app, url, "game", ASSET);
        assertEquals(1, games.size());
        assertEquals("com.gamev.thuthach.trieuphu", games.get(0).getPackageName());
        // Installs the asset's first app so that, once the service has listed installed apps, the
        // first entry becomes com.abox.swiss.knife.
        AppListTaskTest.install(app, "com.lich.van.nien", 0);
        AppExchangeService service = new AppExchangeService(app);
        // the service lists the installed apps, which the exchanges leave out
        assertTrue(Services.await(() -> AppExchangeService.getCachedApps() != null));
        assertEquals("com.abox.swiss.knife", AppExchangeService.getAppExchanges(app, url, null, ASSET).get(0).getPackageName());
        // The download is due after 10000 ms. Idling ten seconds runs it, and success sets
        // key_file_downloaded_app_exchange_category_tool.json to true.
        service.scheduleDownload(new Handler(), url, 10000);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(Services.await(() -> new PrefStore(app).getBoolean("key_file_downloaded_app_exchange_category_tool.json", false)));
        List<String> apps = new ArrayList<>();
        for (AppExchange exchange : AppExchangeService.getAppExchanges(app, url, null, ASSET)) {
            apps.add(exchange.getPackageName());
        }
        // Sorted because the test does not rely on the file's order, only on which apps are
        // active.
        apps.sort(null);
        assertEquals("[com.sample.flashlight, com.sample.level]", apps.toString());

        // The file is deleted, but the preference still records today's download. A second
        // schedule must therefore start nothing that recreates the file. Threads started meanwhile
        // are joined for up to ten seconds, so a late download would still be caught.
        File file = new File(app.getFilesDir(), "app_exchange_category_tool.json");
        assertTrue(file.delete());
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        service.scheduleDownload(new Handler(), url, 10000);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        for (Thread started : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(started)) started.join(10000); // a download it started, done or failed
        }
        assertFalse(file.exists());
    }

    /** checkAppVersion shows the update dialog, with the message of tk_app.values, only when this app's entry names a newer version. */
    @Test
    public void checkAppVersionDialogForNewerVersion() throws Exception {
        // Built on an activity rather than the application, since an AlertDialog needs an activity
        // window.
        AppExchangeService service = new AppExchangeService(Robolectric.buildActivity(Activity.class).setup().get());
        // The 60000 ms delay is longer than the one-second idles below, so the scheduled download
        // does not fire during this test.
        service.scheduleDownload(new Handler(), AppConstants.categoryTool, 60000);
        // Version 1 is not newer, so there is no dialog and no update flag. The config data is
        // still stored under KEY_APP_CONFIG_DATA.
        writeConfig(1);
        service.checkAppVersion();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(settings.isNeedUpdateApp());
        assertTrue(new PrefStore(app).getString("KEY_APP_CONFIG_DATA", "").contains("{\"appVersion\":1}"));

        writeConfig(2);
        // checkAppVersion returns this app's entry as JSON, and because version 2 is newer, the
        // dialog shows updateMessageEnglish.
        assertEquals("{\"appVersion\":2}", service.checkAppVersion());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Compass 2 is out.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(settings.isNeedUpdateApp());
    }

    private void writeConfig(int version) throws Exception {
        // Writes the config file with mode 0 (MODE_PRIVATE). The entry key com_pro_app_compass
        // matches this app's package name with underscores for dots.
        try (OutputStream out = app.openFileOutput(FileDownloader.CONFIG_FILE_NAME, 0)) {
            out.write(("{\"tk_app\":{\"values\":{\"com_pro_app_compass\":{\"appVersion\":" + version
                    + "},\"updateMessageEnglish\":\"Compass 2 is out.\",\"appPackageName\":\"com.pro.app.compass\"}}}").getBytes());
        }
    }
}
