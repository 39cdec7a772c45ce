/*
 * Tests ExitAppDialog both from the main screen's back press and from direct show calls. It covers
 * the grid of exchange apps and the more-apps button, the fallback from the server to saved apps
 * and then to the default app list, the offline form that shows only a message, and the confirm
 * button that finishes the activity before System.exit(0). allowExitDialog must run first in each
 * test. It sets the remote config flag, the exit exchange id and the days used that let the dialog
 * appear. Helpers such as app(), main(), saveApps, await, setStatic and nextStorePage come from
 * the static import of Promo.
 */
package com.selnedor.lib.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.res.R;
import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.exchange.config.RemoteConfig;
import com.selnedor.lib.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import static com.pro.app.compass.Promo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The exit dialog from the main screen's back, its fallbacks and offline form. */
@RunWith(RobolectricTestRunner.class)
public class ExitAppDialogTest {

    private static void allowExitDialog() throws Exception {
        Services.reset();
        // Clears the static apps list. Without this, apps loaded by an earlier show would be
        // reused and the fallback checks would see a stale list.
        setStatic(ExitAppDialog.class, "apps", null);
        PrefStore.getInstance(app()).putString(RemoteConfig.KEY_REMOTE_CONFIG, "{\"in_app_on_back_exit_enable\":true}");
        AppSettings.getInstance(app()).setExchangeExitId("8");
        AppSettings.getInstance(app()).setDateUsed(5); // past the server config's in_app_on_back_delay
    }

    @Test
    public void backShowsExchangeAppsAndMoreApps() throws Exception {
        allowExitDialog();
        CompassSlideActivity main = main();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.grid);
        await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount()); // exchange box 8 of the server
        assertEquals(main.getString(R.string.msg_exit), ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
        // The more-apps button closes the dialog and opens this app's own store page, which
        // nextStorePage reports as com.pro.app.compass.
        dialog.findViewById(R.id.dialog_confim_moreapp).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("com.pro.app.compass", nextStorePage());
    }

    @Test
    public void serverDownFallsBackToSavedThenDefaultsOfflineShowsMessageExitFinishes() throws Exception {
        allowExitDialog();
        // The default list holds comma-separated "package:name" pairs and includes this app, so
        // the count below shows that it is dropped.
        AppSettings.getInstance(app()).setDefaultAppList("com.default.one:One,com.pro.app.compass:Compass");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With StandIn down, the server cannot answer, so the dialog has to fall back to local
        // lists.
        StandIn.down();
        try {
            // Of the two defaults, only com.default.one remains.
            assertEquals(1, exitGrid(activity).getAdapter().getCount()); // this app is dropped

            // Clears the cached list again so the next show loads anew and reaches the saved apps
            // instead of reusing the defaults.
            setStatic(ExitAppDialog.class, "apps", null);
            // Saved apps take precedence over the default list, so both saved entries appear and
            // the count is 2.
            saveApps("[{\"packageName\":\"com.saved.one\"},{\"packageName\":\"com.saved.two\"}]");
            assertEquals(2, exitGrid(activity).getAdapter().getCount());
        } finally {
            // Brings the server back even if an assertion failed, so later tests are not left
            // without it.
            StandIn.up();
        }
        // A null active network makes the device look offline. The dialog then hides the grid and
        // the more-apps button and shows the confirm_exit_app text.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ExitAppDialog.show(activity, "Title", "Message");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.grid).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_confim_moreapp).getVisibility());
        assertEquals(activity.getString(R.string.confirm_exit_app), ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());

        // finish() is followed by System.exit(0): refuse the exit so that the test JVM lives on
        final int[] exit = {-1};
        // This manager allows every permission except exit. checkExit records the status and
        // throws, so the click unwinds with a SecurityException instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit refused");
            }
        });
        try {
            dialog.findViewById(R.id.dialog_confim_oke).performClick();
            // Reaching this line means that no exit was attempted.
            fail("no exit");
        } catch (SecurityException refused) {
            assertEquals(0, exit[0]);
        } finally {
            // Removes the manager in every case, so later code can exit the JVM normally.
            System.setSecurityManager(null);
        }
        assertFalse(dialog.isShowing());
        // The activity is finishing because finish() ran before the refused exit.
        assertTrue(activity.isFinishing());
    }

    /**
     * Shows the dialog and waits until its grid has an adapter, since the app list is filled
     * asynchronously. It returns the grid so the caller can count entries.
     */
    private static GridView exitGrid(Activity activity) throws Exception {
        ExitAppDialog.show(activity, "Title", "Message");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        await(() -> grid.getAdapter() != null);
        return grid;
    }
}
