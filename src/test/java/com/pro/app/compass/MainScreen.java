/*
 * Opens CompassSlideActivity for tests. start() sets both location permissions, the GPS provider
 * with here() as its last known location, and an orientation sensor. It then builds the activity
 * with an explicit intent and drains the intents queued during start-up, so a test's first
 * getNextStartedActivity sees only what the test caused. tilt() feeds orientation events through
 * the shadow SensorManager to the listeners the screen registered.
 */
package com.pro.app.compass;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pro.app.compass.activity.CompassSlideActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

/** Opens the main screen with the intent Splash sends, on a device set up as a test asks. */
public final class MainScreen {

    /** Hanoi, 25 m up. */
    public static Location here() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.0285);
        here.setLongitude(105.8542);
        here.setAltitude(25);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /** gps: the GPS provider is on and knows here(); granted: location permission is held. */
    public static ActivityController<CompassSlideActivity> start(boolean gps, boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Fine and coarse are set together, so the screen never sees one granted and the other
        // denied.
        if (granted) shadowOf(app).grantPermissions(location);
        else shadowOf(app).denyPermissions(location);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // With gps false the provider is off and no last known location is set.
        if (gps) shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here());
        // Added before the activity is built, so the sensor is there when the screen registers its
        // listeners.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // setup() runs the activity through create, start and resume.
        ActivityController<CompassSlideActivity> main = Robolectric.buildActivity(CompassSlideActivity.class,
                new Intent(app, CompassSlideActivity.class)).setup();
        // drops the home intent of the package check
        while (shadowOf(app).getNextStartedActivity() != null) ;
        while (shadowOf(main.get()).getNextStartedActivityForResult() != null) ;
        return main;
    }

    public static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** An orientation event: pitch and roll in degrees. */
    public static void tilt(float pitch, float roll) {
        // Orientation values are azimuth, pitch and roll, with azimuth left at 0. Only listeners
        // already registered with the shadow manager get the event.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{0f, pitch, roll}).setTimestamp(System.nanoTime()).build());
        // Idling runs the work the listeners posted to the main looper before the test checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
