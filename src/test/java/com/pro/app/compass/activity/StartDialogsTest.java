/*
 * Checks which start dialogs CompassSlideActivity and RateAppHelper show, and when they show them.
 * The main looper is advanced in fixed steps, so the 15-second rate delay can be hit to the
 * second. Dialogs are read through ShadowAlertDialog's latest dialog. The tests reset it before
 * each new prompt, so a dialog that was already shown can't pass for the new one.
 */
package com.pro.app.compass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.pro.app.compass.AdConfig;
import com.pro.app.compass.R;
import com.pro.app.compass.Services;
import com.selnedor.lib.RateAppHelper;
import com.selnedor.lib.prefs.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so state a previous test changed through Services does not carry
        // into this one.
        Services.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The main screen shows the privacy dialog at each start until it is accepted, and the rate dialog 15 s after start. */
    @Test
    public void privacyUntilAcceptedAndRateAfter15s() {
        AdConfig.applyConfig();
        Robolectric.buildActivity(CompassSlideActivity.class).setup();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.str_privacy_title), shadowOf(privacy).getTitle().toString());
        // Idling 14 of the 15 seconds shows the rate prompt is not early, because the latest
        // dialog is still the privacy one.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals(privacy, ShadowAlertDialog.getLatestAlertDialog());
        // The fifteenth second fires the delayed rate prompt, which now becomes the latest dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.title_rate_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's handlers are posted to the main looper, so it is idled before the stored
        // acceptance is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSettings.getInstance(app).isPrivacyAccepted());
        // ShadowDialog keeps every dialog shown in this test. Counting them first limits the check
        // below to dialogs from the second launch.
        int before = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(CompassSlideActivity.class).setup();
        // The second launch may still show the rate prompt, but no dialog may carry the privacy
        // title. The cast expects every shown dialog to be an AlertDialog.
        for (Dialog shown : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            assertTrue(!app.getString(R.string.str_privacy_title).equals(shadowOf((AlertDialog) shown).getTitle().toString()));
        }
    }

    /** "Later" asks again at the next start; "Rate now" opens the store page and stops asking. */
    @Test
    public void rateLaterAsksAgainRateNowStops() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // "Later" is answered first. If the next prompt did not appear, answerRate would fail on
        // the missing dialog, so this proves "Later" asks again.
        answerRate(screen, DialogInterface.BUTTON_NEUTRAL);
        answerRate(screen, DialogInterface.BUTTON_POSITIVE);
        // "Rate now" must have started an intent for this package's store page.
        assertNotNull(Services.started("details?id=" + app.getPackageName()));
        ShadowAlertDialog.reset();
        RateAppHelper.show(screen, new Handler(), 15000, "Rate", "Stars?");
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // After "Rate now", a full 15-second wait brings no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Clears the dialog record, schedules a rate prompt and waits out its delay, then clicks the
     * given button and runs the posted handlers. A missing dialog fails here with a
     * NullPointerException.
     */
    private static void answerRate(Activity screen, int button) {
        ShadowAlertDialog.reset();
        // The 15000 ms delay matches the 15-second idle on the next line, so the prompt is due
        // exactly when the looper stops.
        RateAppHelper.show(screen, new Handler(), 15000, "Rate", "Stars?");
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
