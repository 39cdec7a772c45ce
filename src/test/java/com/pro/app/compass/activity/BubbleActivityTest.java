/*
 * Robolectric tests for the full-screen bubble level. Each test registers an orientation sensor
 * and builds the activity, either through open() or through an ActivityController. It then feeds
 * readings through MainScreen.tilt and checks the result: drawn pixels, started media players,
 * window flags, started intents or view invalidation. Native graphics mode is set so that drawing
 * into a Bitmap produces real pixels for bubbleAt to sample.
 */
package com.pro.app.compass.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pro.app.compass.MainScreen;
import com.pro.app.compass.PrefKeys;
import com.pro.app.compass.PreferenceStore;
import com.pro.app.compass.R;
import com.pro.app.compass.Services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bubble level screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleActivityTest {

    /**
     * Shared application context for preferences, system services and intents. A preference
     * written earlier in a test is read by a screen opened later in the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void vialAndRulersFollowPitchAndRoll() {
        ViewGroup root = open().findViewById(R.id.rootView);
        // The level view is taken as the last child of rootView, so the test relies on it being
        // added after the layout's own children.
        View level = root.getChildAt(root.getChildCount() - 1);
        MainScreen.tilt(-10f, 20f);
        // Renders the view into an offscreen bitmap of its laid-out size so single pixels can be
        // read back.
        Bitmap shot = Bitmap.createBitmap(level.getWidth(), level.getHeight(), Bitmap.Config.ARGB_8888);
        level.draw(new Canvas(shot));
        // sizes from the width: vial centre at margin + outer radius, (outer - bubble radius) / 45 per degree
        float w = level.getWidth(), centre = w * 0.38333f, perDegree = w * 0.25f / 45f;
        // Worked example for a 600-pixel-wide view: centre is 230 and perDegree is about 3.33.
        // Roll 20 puts the bubble at x ≈ 296.7, pitch -10 puts it at y ≈ 196.7, and both rulers
        // sit at 2 × 230 + 45 = 505.
        float x = centre + 20 * perDegree, y = centre - 10 * perDegree, ruler = 2 * centre + w * 0.075f;
        assertTrue(bubbleAt(shot, x, y));
        // The side ruler repeats the pitch offset and the bottom ruler repeats the roll offset,
        // each at the fixed ruler coordinate.
        assertTrue(bubbleAt(shot, ruler, y));
        assertTrue(bubbleAt(shot, x, ruler));
        // Once the screen is tilted, the vial's centre must show the level colour, which proves
        // the bubble moved rather than being painted everywhere.
        assertTrue(!bubbleAt(shot, centre + 4, centre + 4));
    }

    @Test
    public void soundPlaysOnlyWhenLevelAndTheSettingIsOn() {
        // Registers the default notification sound with a 500 ms duration and sets a non-zero ring
        // volume, so a player created by the screen can prepare and start. The listener records
        // every player created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        open();
        MainScreen.tilt(0.1f, -0.1f);
        // The sound setting is written only after the screen has opened and already seen a
        // near-level reading, so the screen must read it while readings arrive, not only at start.
        new PreferenceStore(app).putBoolean(PrefKeys.keyBubbleSound, true);
        MainScreen.tilt(0.2f, 0f);
        // With the setting on, the (0.2, 0) reading still creates no player; only the return to
        // (0.1, -0.1) starts one.
        assertTrue(players.isEmpty());
        MainScreen.tilt(0.1f, -0.1f);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void keepScreenOnSettingBackAndConfigButtons() {
        // The first screen opens with no keep-screen-on preference and must leave the flag clear.
        // A second screen opened after the preference is set must carry the flag.
        assertEquals(0, open().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new PreferenceStore(app).putBoolean(PrefKeys.keyScreenOn, true);
        BubbleActivity level = open();
        assertTrue((level.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        level.findViewById(R.id.buttonConfig).performClick();
        // The config button starts the settings screen, and the back button finishes the level
        // screen itself.
        assertEquals(UISettingsCompass.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        level.findViewById(R.id.buttonBack).performClick();
        assertTrue(level.isFinishing());
    }

    /** Back from another screen (stopped, then resumed), the level redraws for new readings again. */
    @Test
    public void levelRedrawsAgainAfterTheScreenComesBack() throws InterruptedException {
        // The screen goes through a full stop and restart before the reading, so the test covers
        // redraws set up again on resume, not only those set up at creation.
        shadowOf(MainScreen.sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ActivityController<BubbleActivity> controller = Robolectric.buildActivity(BubbleActivity.class, new Intent(app, BubbleActivity.class)).setup();
        controller.pause().stop().restart().resume();
        ViewGroup root = controller.get().findViewById(R.id.rootView);
        View level = root.getChildAt(root.getChildCount() - 1);
        // The invalidation flag is cleared after resume so that only a redraw caused by the new
        // reading counts.
        shadowOf(level).clearWasInvalidated();
        MainScreen.tilt(3f, 4f);
        Services.await(() -> shadowOf(level).wasInvalidated());
        assertTrue(shadowOf(level).wasInvalidated());
    }

    /** Started as the main screen's level button starts it. */
    private BubbleActivity open() {
        // Registers an orientation sensor before the activity is built and set up through resume,
        // so the screen has a sensor to listen to from its first reading.
        shadowOf(MainScreen.sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        return Robolectric.buildActivity(BubbleActivity.class, new Intent(app, BubbleActivity.class)).setup().get();
    }

    /** The bubble's white over the level's yellow-green. */
    private static boolean bubbleAt(Bitmap shot, float x, float y) {
        // Samples the pixel at the rounded coordinates. White has full blue while the level's
        // yellow-green has little, so a blue channel above 200 separates the two.
        return Color.blue(shot.getPixel(Math.round(x), Math.round(y))) > 200;
    }
}
