/*
 * Robolectric tests of the compass drawing on the main screen. @Before registers an accelerometer
 * and a magnetic sensor, builds the activity and finds the CompassView. Tests push raw sensor
 * events through face or send, and read one frame by calling onDraw on a bitmap canvas in texts().
 * Because the view updates on its own drawing thread, assertDrawn and the polling loops sleep and
 * idle the main looper until the expected text appears or about three seconds pass. lastCanvas
 * keeps the shadow of the latest frame so that drawables and paint colours can be checked after
 * texts().
 */
package com.pro.app.compass.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.pro.app.compass.CompassView;
import com.pro.app.compass.DirectionNames;
import com.pro.app.compass.MainScreen;
import com.pro.app.compass.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main compass screen, fed with sensor events while its drawing thread runs. */
@RunWith(RobolectricTestRunner.class)
public class CompassScreenTest {

    private ActivityController<CompassSlideActivity> controller;
    private CompassSlideActivity main;
    private CompassView compass;
    /**
     * Set on every texts() call; reading it before texts() has run gives null.
     */
    private ShadowCanvas lastCanvas;

    @Before
    public void openMainScreen() {
        // locked is static, so it is reset before each test in case an earlier test left the
        // heading frozen.
        CompassSlideActivity.locked = false;
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added before setup so the screen finds defaults to register with, and
        // so send() can address them by type.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        controller = Robolectric.buildActivity(CompassSlideActivity.class, new Intent(app, CompassSlideActivity.class)).setup();
        main = controller.get();
        // The compass is the first child of its container.
        compass = (CompassView) ((ViewGroup) main.findViewById(R.id.compassSurfaceContainer)).getChildAt(0);
    }

    @After
    public void closeMainScreen() {
        // Pausing after each test stops the screen's resumed work before the next test builds
        // another screen.
        controller.pause();
    }

    @Test
    public void packageCheckFinishesTheScreenWhoseFeaturesStillRun() {
        // Setup alone has started a home intent and marked the screen finishing; the other tests
        // show the compass keeps drawing regardless.
        assertTrue(started(Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }

    @Test
    public void compassDrawsHeadingFieldAndInterference() {
        face(-22f, 0f);
        // On a flat device the field (-22, 0) points the top east, which is 090°. Its strength is
        // √(22² + 40²) ≈ 45.65 µT, shown truncated as 45.
        assertDrawn("090° E");
        assertTrue(texts().contains("Magnetic Field: 45μT"));
        assertTrue(texts().contains("45μT"));
        assertFalse(lastCanvas.getDescription().contains("drawable/interference"));
        // a strong field with a component of the other sign (sum of squares 270000 > 226800)
        send(Sensor.TYPE_MAGNETIC_FIELD, -300f, 300f, 300f);
        // The strong field is sent once, then frames are polled up to 100 times at 30 ms until the
        // interference drawable appears.
        for (int i = 0; i < 100 && !lastCanvas.getDescription().contains("drawable/interference"); i++) {
            pause();
            texts();
        }
        assertTrue(lastCanvas.getDescription().contains("drawable/interference"));
        // √270000 ≈ 519.6 is likewise shown truncated, as 519.
        assertTrue(texts().contains("519μT"));
    }

    @Test
    public void trueNorthAddsTheDeclinationOfTheFixAfterStartAndResume() {
        // The screen from setup is paused and a new one is started with the network provider
        // enabled, so that start can register for location updates.
        controller.pause();
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        controller = MainScreen.start(false, true);
        main = controller.get();
        compass = (CompassView) ((ViewGroup) main.findViewById(R.id.compassSurfaceContainer)).getChildAt(0);
        Location oslo = new Location(LocationManager.NETWORK_PROVIDER);
        oslo.setLatitude(59.91);
        oslo.setLongitude(10.75);
        oslo.setTime(System.currentTimeMillis());
        // The location is delivered after start. The heading then shifts from 000° by the
        // declination computed here for the same place, at altitude 0 and the current time.
        shadowOf(locations).simulateLocation(oslo);
        face(0f, 22f);
        float declination = new GeomagneticField(59.91f, 10.75f, 0f, System.currentTimeMillis()).getDeclination();
        // A declination above 2° guarantees the rounded heading differs from 000, so the check
        // proves the declination was added.
        assertTrue(declination > 2f);
        String variation = "Variation: " + new DecimalFormat("00.0").format(declination) + "°";
        assertDrawn(new DecimalFormat("000").format(declination) + "° N");
        assertDrawn(variation);

        // After pause and resume the variation is still drawn, so the location survives or is
        // requested again.
        controller.pause().resume();
        face(0f, 22f);
        assertDrawn(variation);
    }

    @Test
    public void lockAndUnlockButtonsFreezeAndFreeTheHeading() {
        face(-22f, 0f);
        assertDrawn("090° E");
        // After lock, a west-facing field is sent and five 30 ms pauses give the drawing thread
        // time to run; the heading must stay at 090° E.
        main.findViewById(R.id.buttonLock).performClick();
        face(22f, 0f);
        for (int i = 0; i < 5; i++) {
            pause();
        }
        assertTrue(texts().contains("090° E"));
        main.findViewById(R.id.buttonUnLock).performClick();
        // Unlock lets the last, westward reading through as 270° W without a new event.
        assertDrawn("270° W");
    }

    @Test
    public void skinDialogStoresTheChoiceAppliedAgainOnResume() {
        main.findViewById(R.id.btnComType).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking the third skin closes the dialog and stores "3" as a string; the next frame
        // draws the card_point drawable.
        dialog.findViewById(R.id.item_com3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("3", prefs().getString("PRE_COMPASS_SKIN", null));
        texts();
        assertTrue(lastCanvas.getDescription().contains("drawable/card_point"));

        // Writing "4" directly and passing through pause and resume proves the skin is read again
        // on resume and switches to black_compass.
        prefs().edit().putString("PRE_COMPASS_SKIN", "4").commit();
        controller.pause().resume();
        texts();
        assertTrue(lastCanvas.getDescription().contains("drawable/black_compass"));
    }

    @Test
    public void languageDialogAppliesTheLocaleAndReloadsDirectionNames() {
        // Short names are turned off before the switch so that DirectionNames.north is checked in
        // its full form after reloading.
        prefs().edit().putBoolean("PRE_SHORT_NAVIGATION_NAME", false).commit();
        Dialog dialog = menuDialog(R.id.menulanguage);
        ((Spinner) dialog.findViewById(R.id.spinnerLanguage)).setSelection(1);
        // Confirming with entry 1 applies "fr" to the screen's configuration and stores both the
        // language code and the index.
        dialog.findViewById(R.id.dialog_confim_oke).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals("fr", prefs().getString("LANG", null));
        assertEquals(1, prefs().getInt("LANG_INDEX", 0));
        assertEquals("North", DirectionNames.north);

        dialog = menuDialog(R.id.menulanguage);
        // Reopening preselects the stored index; back closes the dialog without changes.
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());
        dialog.findViewById(R.id.dialog_confim_back).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void manualVariationIsStoredAndAppliedAndBackResetsIt() {
        face(0f, 22f);
        assertDrawn("000° N");
        Dialog dialog = menuDialog(R.id.menuItemManualVariation);
        Spinner values = (Spinner) dialog.findViewById(R.id.spinnerLanguage);
        // The same spinner id is reused for the degree list, which opens on the stored value, here
        // 0˚.
        assertEquals("0˚", values.getSelectedItem());
        // Entry 190 is the one stored as 10. The compass adds it to the heading, so 000° N becomes
        // 010° N with a "manual Variation" line.
        values.setSelection(190);
        dialog.findViewById(R.id.dialog_confim_oke).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(10, prefs().getInt("PRE_MANUAL_VARIATION", 0));
        assertDrawn("010° N");
        assertDrawn("manual Variation: 10.0°");

        dialog = menuDialog(R.id.menuItemManualVariation);
        assertEquals("10˚", ((Spinner) dialog.findViewById(R.id.spinnerLanguage)).getSelectedItem());
        dialog.findViewById(R.id.dialog_confim_back).performClick();
        // Back in this dialog writes 0 rather than removing the key, which the default of -1 would
        // reveal; the heading returns to 000° N.
        assertEquals(0, prefs().getInt("PRE_MANUAL_VARIATION", -1));
        assertDrawn("000° N");
        assertFalse(texts().contains("manual Variation: 10.0°"));
    }

    @Test
    public void manualBearingLocksInRedAndBackUnlocks() {
        face(0f, 22f);
        Dialog dialog = menuDialog(R.id.menuItemManualLockedBearing);
        ((Spinner) dialog.findViewById(R.id.spinnerLanguage)).setSelection(45);
        dialog.findViewById(R.id.dialog_confim_oke).performClick();
        assertFalse(dialog.isShowing());
        // Entry 45 locks a bearing drawn as "045°" in red. After back the text is gone and paintOf
        // returns 0.
        assertEquals(Color.RED, paintOf("045°"));

        dialog = menuDialog(R.id.menuItemManualLockedBearing);
        assertEquals("45˚", ((Spinner) dialog.findViewById(R.id.spinnerLanguage)).getSelectedItem());
        dialog.findViewById(R.id.dialog_confim_back).performClick();
        assertEquals(0, paintOf("045°"));
    }

    private Dialog menuDialog(int item) {
        // The dialog is taken as the latest one shown after the menu click, so any other dialog
        // opened in between would be returned instead.
        shadowOf(main).clickMenuItem(item);
        return ShadowDialog.getLatestDialog();
    }

    /** The first activity started with this action, or null. */
    private Intent started(String action) {
        // Drains started intents in order and discards those with other actions, so later calls no
        // longer see them.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (action.equals(next.getAction())) return next;
        }
        return null;
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(main);
    }

    /** Device flat, its top pointing where the horizontal field (x, y) puts it. */
    private void face(float x, float y) {
        // Gravity along +z means the device lies flat, so the heading depends only on the field's
        // x and y: (0, 22) gives north, (-22, 0) east and (22, 0) west.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, x, y, -40f);
    }

    private void send(int type, float... values) {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // Each event carries a fresh nanosecond timestamp and goes to every listener registered
        // for that sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    /** Waits for the drawing thread to show the text. */
    private void assertDrawn(String text) {
        List<String> drawn = texts();
        // Polls up to 100 times at 30 ms, about three seconds, then fails with a message listing
        // what the last frame drew.
        for (int i = 0; i < 100 && !drawn.contains(text); i++) {
            pause();
            drawn = texts();
        }
        assertTrue(drawn + " lacks " + text, drawn.contains(text));
    }

    private int paintOf(String text) {
        List<String> drawn = texts();
        // Takes the paint of the first occurrence of the text; 0 stands for text that was not
        // drawn.
        return drawn.contains(text) ? lastCanvas.getDrawnTextEvent(drawn.indexOf(text)).paint.getColor() : 0;
    }

    /** What one frame of the compass writes, drawn onto a bitmap. */
    private List<String> texts() {
        // A fixed 480 × 800 bitmap is used; only the text and drawable history recorded by the
        // shadow is read, not its pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        lastCanvas = shadowOf(canvas);
        try {
            // onDraw is called directly on the test thread, outside the drawing thread's own loop.
            compass.onDraw(canvas);
        } catch (NullPointerException textNotYetMade) {
            // drawn here off the drawing thread, a frame can come before that thread's update()
            return new ArrayList<>();
        }
        List<String> texts = new ArrayList<>();
        // The shadow keeps every drawText call in order, so the list follows the frame's drawing
        // order.
        for (int i = 0; i < lastCanvas.getTextHistoryCount(); i++) {
            texts.add(lastCanvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static void pause() {
        try {
            // The sleep lets the drawing thread run; idling the main looper then runs anything
            // posted to the UI.
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
