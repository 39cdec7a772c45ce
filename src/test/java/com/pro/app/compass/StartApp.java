/*
 * Runs the app end to end under Robolectric with native graphics on a 411 x 731 dp screen. It
 * grants location, sets a GPS location and three sensors, then starts Splash from the launcher
 * intent and advances the looper clock until Splash starts its next screen. That screen is built
 * from the intent Splash sent, then fed twenty rounds of sensor and location events. Visible text
 * is printed by walking each view tree, and shot() renders the main screen with the compass
 * surface over it.
 */
package com.pro.app.compass;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pro.app.compass.activity.CompassSlideActivity;
import com.pro.app.compass.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app in its host. Starts the stand-in server, launches Splash
 * from the launcher intent, follows it into the main screen, feeds the sensors and a location,
 * prints what each screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any screen, so the fetch the main screen makes later has a server to
        // reach.
        StandIn.up();
        // The compass draws on its own thread: native graphics are first touched here, on the
        // main thread, so their JNI class look-ups resolve.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.0285);
        here.setLongitude(105.8542);
        here.setAltitude(25);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The same place and height as MainScreen.here(), set as the provider's last known
        // location.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registered so getDefaultSensor finds them; send() drops any type not added here.
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }

        // The package manager's launch intent, so Splash is reached the way the launcher reaches
        // the app.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        print("Splash", splash.getWindow().getDecorView());
        // Moves the looper clock 1.5 s, past the delay after which Splash starts the main screen;
        // StartTest pins that delay between 1.4 and 1.5 s.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash opened nothing", next);
        System.out.println("Splash opened " + next.getComponent().getClassName());

        // Built from the intent Splash sent, so whatever it carries reaches the main screen.
        CompassSlideActivity main = Robolectric.buildActivity(CompassSlideActivity.class, next).setup().get();
        // Twenty rounds of 100 ms advance two seconds of clock, repeating the same readings and
        // location each round.
        for (int i = 0; i < 20; i++) {
            send(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 15f, 22f, -40f);
            send(sensors, Sensor.TYPE_ORIENTATION, 34f, -3f, 2f);
            shadowOf(locations).simulateLocation(here);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // A real sleep, not clock time: the answer arrives on another thread and is posted to the
        // main looper, which idle() then drains.
        Thread.sleep(1500); // weather fetch from the stand-in server
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        print("Main screen", root);
        // The path is relative to the working directory. If target does not exist the stream
        // throws FileNotFoundException.
        shot(root, main.findViewById(R.id.compassSurfaceContainer), new File("target/start.png"));
    }

    private static void send(SensorManager sensors, int type, float... values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        // With no sensor of that type registered there are no listeners to reach, so the event is
        // dropped.
        if (sensor == null) return;
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        walk(root);
    }

    private static void walk(View v) {
        // A hidden group's children are skipped even if they are visible themselves.
        if (v.getVisibility() != View.VISIBLE) return;
        // Depth-first, parents before children, printing only non-empty text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The decor view, with each SurfaceView's drawing (the compass) painted where it stands. */
    private static void shot(View root, View compassHolder, File out) throws Exception {
        // createBitmap throws if the root has zero width or height, as it would without layout.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // A SurfaceView's content is not part of root.draw, so the compass is drawn again in a
        // second pass.
        root.draw(canvas);
        // Only the holder's first child is drawn, and only when the holder is a group with
        // children.
        if (compassHolder instanceof ViewGroup && ((ViewGroup) compassHolder).getChildCount() > 0) {
            View compass = ((ViewGroup) compassHolder).getChildAt(0);
            int[] at = new int[2];
            compass.getLocationInWindow(at);
            // getLocationInWindow gives the compass's offset in the window, which matches the
            // bitmap because the decor view fills it. The clip keeps the drawing inside the
            // compass's own rectangle.
            canvas.translate(at[0], at[1]);
            canvas.clipRect(0, 0, compass.getWidth(), compass.getHeight());
            compass.draw(canvas);
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getPath());
    }
}
