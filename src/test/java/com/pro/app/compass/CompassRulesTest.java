/*
 * Tests the compass's rules on real objects under Robolectric: direction names per 45-degree
 * sector, the path CompassView's bearing takes across the 0/360 seam, how CompassSensor adds
 * manual and location-based declination, and ValueFormat's degree text. Readings reach the sensor
 * through direct onSensorChanged calls with built events, so no sensor service is involved. face()
 * sends one accelerometer and one magnetic reading, and the sensor's azimuth follows from that
 * pair.
 */
package com.pro.app.compass;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pro.app.compass.activity.CompassSlideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the screens rest on: sectors, heading wrap, declination, coordinate text. */
@RunWith(RobolectricTestRunner.class)
public class CompassRulesTest {

    private Context app;
    private CompassSensor sensor;

    /**
     * The activity's statics outlive a test, so each test sets appContext and clears locked before
     * a fresh sensor is built.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CompassSlideActivity.appContext = app;
        CompassSlideActivity.locked = false;
        sensor = new CompassSensor(app);
    }

    @Test
    public void sectorNamesAtTheEdgesShortAndFull() {
        DirectionNames.loadLocalizedNames(app);
        // Sectors are 45 degrees wide and centred on their names, so N covers [337.5, 22.5): 22.4
        // is still N and 22.5 is already NE. 360 lies outside [0, 360) and yields "??", so callers
        // must wrap azimuths before asking.
        assertEquals("N", DirectionNames.nameForAzimuth(0f));
        assertEquals("N", DirectionNames.nameForAzimuth(22.4f));
        assertEquals("NE", DirectionNames.nameForAzimuth(22.5f));
        assertEquals("E", DirectionNames.nameForAzimuth(67.5f));
        assertEquals("SW", DirectionNames.nameForAzimuth(247.4f));
        assertEquals("NW", DirectionNames.nameForAzimuth(337.4f));
        assertEquals("N", DirectionNames.nameForAzimuth(337.5f));
        assertEquals("N", DirectionNames.nameForAzimuth(359.9f));
        assertEquals("??", DirectionNames.nameForAzimuth(360f));

        // The names are loaded again after the preference changes, and with short names off the
        // same edges give the full words.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(PrefKeys.preShortNavigationName, false).commit();
        DirectionNames.loadLocalizedNames(app);
        assertEquals("North East", DirectionNames.nameForAzimuth(22.5f));
        assertEquals("North", DirectionNames.nameForAzimuth(337.5f));
    }

    @Test
    public void headingTakesTheShortWayAcrossNorth() {
        CompassView view = new CompassView(app, sensor, false);
        // The first turn settles near 350. The second then heads for 10, where the short way
        // across north is 20 degrees and the long way 340.
        turn(view, 350f);
        turn(view, 10f);
    }

    @Test
    public void declinationOnlyWhenTrueNorthIsOn() {
        face(5f);
        // With no declination known, the true-north azimuth equals the magnetic 5.
        assertEquals(5f, sensor.getNormalizedAzimuth(true), 0.01f);
        sensor.setManualDeclination(-10f);
        // A manual -10 gives (5 - 10 + 360) % 360 = 355, while the magnetic azimuth with true
        // north off stays 5.
        assertEquals(355f, sensor.getNormalizedAzimuth(true), 0.01f);
        assertEquals(5f, sensor.getNormalizedAzimuth(false), 0.01f);
        sensor.clearManualDeclination();
        assertEquals(5f, sensor.getNormalizedAzimuth(true), 0.01f);

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The location path needs the network provider on and the permission flag set. Idling the
        // main looper lets the location callback run before the declination is read.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        CompassSlideActivity.hasLocationPermission = true;
        sensor.startListening();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(64.1);
        here.setLongitude(-21.9);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        float declination = new GeomagneticField(64.1f, -21.9f, 0f, System.currentTimeMillis()).getDeclination();
        // A declination above 5 degrees at this place means the following checks could not pass
        // with declination ignored.
        assertTrue(Math.abs(declination) > 5f);
        assertEquals(declination, sensor.getDeclination(), 0.01f);
        // The expected value wraps like the manual case: a declination of -12 would give (5 - 12 +
        // 360) % 360 = 353.
        assertEquals((5f + declination + 360f) % 360f, sensor.getNormalizedAzimuth(true), 0.01f);
        sensor.stopListening();
    }

    @Test
    public void coordinatesInDegreesMinutesSecondsWithHemisphere() {
        // For 21.0281, 0.0281 x 60 = 1.686 gives 01', and 0.686 x 60 = 41.2 gives 41". The sign
        // only chooses N or S; the digits stay unsigned.
        assertEquals("21°01'41\" N", ValueFormat.degrees(21.0281f) + " " + ValueFormat.hemisphere(21.0281f, true));
        assertEquals("21°01'41\" S", ValueFormat.degrees(-21.0281f) + " " + ValueFormat.hemisphere(-21.0281f, true));
        assertEquals("105°51'15\" E", ValueFormat.degrees(105.8542f) + " " + ValueFormat.hemisphere(105.8542f, false));
        assertEquals("0°30'00\" W", ValueFormat.degrees(-0.5f) + " " + ValueFormat.hemisphere(-0.5f, false));
        // Zero counts as north and as east.
        assertEquals("N", ValueFormat.hemisphere(0f, true));
        assertEquals("E", ValueFormat.hemisphere(0f, false));
        // 10.99999 reaches 59.9994' and 59.96", which rounds to 60. That must carry into 11°00'00"
        // rather than print 60".
        assertEquals("11°00'00\"", ValueFormat.degrees(10.99999f));
    }

    /** Every step stays near the target, and the heading settles within the 3.5 degree dead zone. */
    private void turn(CompassView view, float target) {
        face(target);
        // All 200 updates are checked, so a single step swinging the long way round fails even if
        // the bearing ends up right.
        for (int i = 0; i < 200; i++) {
            view.updateHeading();
            // off folds the difference into [0, 360), and min(off, 360 - off) takes the shorter
            // arc. A bearing of 355 against target 10 gives off 345 and a distance of 15.
            float off = Math.abs(view.getLockedBearing() - target) % 360f;
            assertTrue("went the long way: " + view.getLockedBearing(), Math.min(off, 360f - off) < 25f);
        }
        assertEquals(target, view.getLockedBearing(), 3.5f);
    }

    /** Device flat, heading the given azimuth in degrees. */
    private void face(float azimuth) {
        double a = Math.toRadians(azimuth);
        // Flat means gravity lies entirely on z.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // The horizontal field of 22 is rotated by the azimuth while the vertical -40 stays fixed.
        // At 0 degrees the field lies along the device's +y axis.
        send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-22 * Math.sin(a)), (float) (22 * Math.cos(a)), -40f);
    }

    private void send(int type, float... values) {
        // Goes straight into the sensor's listener method rather than through a SensorManager.
        sensor.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(type)).setValues(values).setTimestamp(System.nanoTime()).build());
    }
}
