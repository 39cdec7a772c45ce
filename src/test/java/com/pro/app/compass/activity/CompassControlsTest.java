/*
 * Robolectric tests of the main compass screen's controls. Each test starts the screen through
 * MainScreen.start and reads what it opens through Promo.next() or Robolectric shadows. They cover
 * the inline bubble level, which follows tilt only while resumed and leaves no timer thread after
 * destroy. They also cover the buttons and drawer menu, the three answers of the GPS prompt, and a
 * back press that shows an ad toast and exit dialog only past three launches with remote config
 * allowing it. Tests that change shared stores (AppSettings, PrefStore, StandIn) put them back at
 * the end.
 */
package com.pro.app.compass.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;

import com.pro.app.compass.MainScreen;
import com.pro.app.compass.PrefKeys;
import com.pro.app.compass.PreferenceStore;
import com.pro.app.compass.Promo;
import com.pro.app.compass.R;
import com.pro.app.compass.StandIn;
import com.pro.app.compass.ads.PikachuFreeApp;
import com.pro.app.compass.view.BubbleLevelView;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.SettingKeys;
import com.selnedor.lib.ads.FreeApp_Activity;
import com.selnedor.lib.exchange.config.RemoteConfig;
import com.selnedor.lib.prefs.AppSettings;
import com.solsalio.ads.AppConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the main screen: inline level, buttons and menu, GPS prompt, back. */
@RunWith(RobolectricTestRunner.class)
public class CompassControlsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void inlineLevelFollowsOrientationWhileResumed() throws InterruptedException {
        // Snapshot of live threads, so that only timer threads created by this screen count later.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<CompassSlideActivity> controller = MainScreen.start(true, false);
        BubbleLevelView level = (BubbleLevelView) ((ViewGroup) controller.get().findViewById(R.id.rlvBubbleView)).getChildAt(0);
        MainScreen.tilt(-7f, 12f);
        // tilt takes pitch first and roll second, and both land directly in the level's fields.
        assertEquals(-7f, level.pitch, 0f);
        assertEquals(12f, level.roll, 0f);

        controller.pause().stop();
        // While the screen is stopped the reading must not reach the level, so roll stays 12.
        // After restart and resume the same reading does land.
        MainScreen.tilt(3f, 4f);
        assertEquals(12f, level.roll, 0f);
        controller.restart().resume();
        MainScreen.tilt(3f, 4f);
        assertEquals(4f, level.roll, 0f);

        controller.pause().stop().destroy();
        // Polls up to 20 times at 50 ms, about one second, because a cancelled java.util.Timer
        // thread ends shortly after cancellation rather than at once.
        for (int i = 0; i < 20 && timerStartedSince(before); i++) {
            Thread.sleep(50);
        }
        assertFalse("the level's repaint timer outlived the screen", timerStartedSince(before));
    }

    /** A daemon timer thread started since the snapshot still runs. */
    private static boolean timerStartedSince(Set<Thread> before) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread "Timer-" followed by a counter. Threads already in
            // the snapshot are ignored, so timers left by earlier tests do not fail this one.
            if (!before.contains(thread) && thread.isDaemon() && thread.getName().startsWith("Timer-")) return true;
        }
        return false;
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        AppSettings settings = AppSettings.getInstance(app);
        // Sets the exchange ids and usage value that the gift button and drawer read, before the
        // screen starts.
        settings.setExchangeLeftMenuId("3");
        settings.setDateUsed(100);
        CompassSlideActivity main = MainScreen.start(true, false).get();
        settings.setExchangeToolId(""); // after the start's own app-detail fetch
        main.findViewById(R.id.btnGift).performClick();
        // With an empty tool id the gift button falls back to this app's store page. With id "7"
        // it opens the free-app screen instead.
        assertEquals("market://details?id=" + app.getPackageName(), Promo.next().getDataString());
        settings.setExchangeToolId("7");
        main.findViewById(R.id.btnGift).performClick();
        assertOpened(FreeApp_Activity.class);
        main.findViewById(R.id.buttonCalibrate).performClick();
        assertOpened(Help.class);
        main.findViewById(R.id.buttonBubble).performClick();
        assertOpened(BubbleActivity.class);
        main.findViewById(R.id.imvOpenLeftMenu).performClick();
        // The drawer button only has to make the left drawer visible; it starts no intent.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.LEFT));

        // Options menu items are clicked through the activity's shadow, and each started intent is
        // checked in order.
        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.menuRate);
        assertEquals("market://details?id=" + app.getPackageName(), Promo.next().getDataString());
        shadow.clickMenuItem(R.id.menuMoreApp);
        assertOpened(PikachuFreeApp.class);
        shadow.clickMenuItem(R.id.menuCompassWiki);
        Intent wiki = Promo.next();
        assertEquals(Intent.ACTION_VIEW, wiki.getAction());
        assertEquals("http://en.wikipedia.org/wiki/Compass", wiki.getDataString());
        // Clears the exchange ids this test set so that later tests see none.
        settings.setExchangeLeftMenuId("");
        settings.setExchangeToolId("");
    }

    @Test
    public void gpsPromptEnablesOrClosesOrStopsAsking() {
        CompassSlideActivity main = MainScreen.start(false, false).get();
        // The positive answer opens the location source settings, started for a result with
        // request code 1002.
        press(gpsPrompt(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, enable.intent.getAction());
        assertEquals(1002, enable.requestCode);

        // Each new start shows a fresh prompt. The negative answer only dismisses it and starts
        // nothing.
        MainScreen.start(false, false);
        AlertDialog prompt = gpsPrompt();
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertNull(Promo.next());

        MainScreen.start(false, false);
        prompt = gpsPrompt();
        press(prompt, DialogInterface.BUTTON_NEUTRAL);
        // The neutral answer stores keyDoNotShowDialogGps. A further start then shows no new alert
        // dialog, so the latest one found is still this dismissed prompt.
        assertTrue(new PreferenceStore(app).getBoolean(PrefKeys.keyDoNotShowDialogGps, false));
        MainScreen.start(false, false);
        assertSame(prompt, gpsPrompt());
    }

    @Test
    public void backShowsInterstitialAfterThreeLaunchesAndExitDialogWhenConfigured() throws Exception {
        // the launch count lives in a static store: point it at this test's preferences
        Field launches = AppConfigService.class.getDeclaredField("prefs");
        // Clearing the static field through reflection drops any store kept from an earlier test.
        launches.setAccessible(true);
        launches.set(null, null);
        StandIn.down();
        try {
            // Remote config with the back-exit flag off, plus the exit exchange id set, forms the
            // case where back must show neither toast nor dialog.
            PrefStore.getInstance(app).putString(RemoteConfig.KEY_REMOTE_CONFIG, "{\"in_app_on_back_exit_enable\":false}");
            CompassSlideActivity main = MainScreen.start(true, false).get();
            new PreferenceStore(main).putString(SettingKeys.keyAdExchangeExit, "1");
            Dialog before = ShadowDialog.getLatestDialog();
            main.onBackPressed();
            assertFalse(ShadowToast.showedToast("Ad unloaded"));
            // assertSame against the dialog shown before the press proves that no new dialog
            // appeared.
            assertSame(before, ShadowDialog.getLatestDialog());

            while (AppConfigService.getLaunchCount(main) <= 3) AppConfigService.incrementLaunchCount(main);
            // The launch count is raised until it exceeds three and the flag is turned on. Only
            // then does back show the "Ad unloaded" toast and the exit dialog with its more-apps
            // view.
            PrefStore.getInstance(app).putString(RemoteConfig.KEY_REMOTE_CONFIG, "{\"in_app_on_back_exit_enable\":true}");
            main.onBackPressed();
            assertTrue(ShadowToast.showedToast("Ad unloaded"));
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confim_moreapp));
        } finally {
            // Empties remote config and calls StandIn.up() even when an assertion fails, so the
            // tests that follow start from the default configuration.
            PrefStore.getInstance(app).putString(RemoteConfig.KEY_REMOTE_CONFIG, "");
            StandIn.up();
        }
    }

    private static void press(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Idles the main looper so that work posted by the button, such as dismissing or starting
        // an activity, runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog gpsPrompt() {
        // Keeps the last AlertDialog among all shown dialogs, or null if none was shown. Other
        // Dialog kinds are skipped.
        AlertDialog prompt = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) prompt = (AlertDialog) shown;
        }
        return prompt;
    }

    private static void assertOpened(Class<?> screen) {
        // Fails with a NullPointerException rather than an assertion if nothing was started or the
        // intent has no component.
        assertEquals(screen.getName(), Promo.next().getComponent().getClassName());
    }
}
