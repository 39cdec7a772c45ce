/*
 * Tests LocationFinder against Robolectric's shadow LocationManager. start() enables the chosen
 * providers and begins locating with a callback that appends to delivered. simulate() pushes a
 * location and drains the main looper so the callback runs. timeOut() replaces the real timer by
 * running LocationTimeoutTask at once. The first test goes through the main screen, which shows
 * longitude then latitude of the first location it gets.
 */
package com.pro.app.compass;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.pro.app.compass.activity.CompassSlideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Coordinates from LocationFinder, and its one-shot and timeout rules. */
@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {

    /**
     * Created per test instance, so each test uses the LocationManager of its own fresh
     * application.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    /**
     * Every callback result in arrival order, nulls included; its size counts the deliveries.
     */
    private final List<Location> delivered = new ArrayList<>();

    @Test
    public void mainScreenShowsLongitudeThenLatitudeOfTheFirstFix() {
        CompassSlideActivity main = MainScreen.start(true, false).get();
        simulate(MainScreen.here());
        TextView address = main.findViewById(R.id.tvAddress);
        // here() lies at 21.0285, 105.8542. 0.0285 x 60 = 1.71 gives 01', and 0.71 x 60 = 42.6
        // gives 43", so latitude reads 21°01'43" N.
        assertEquals("105°51'15\" E - 21°01'43\" N", address.getText().toString());

        // A second, different location leaves the text unchanged, because only the first one is
        // shown.
        simulate(fix(LocationManager.GPS_PROVIDER, -33.5, -70.5, 0));
        assertEquals("105°51'15\" E - 21°01'43\" N", address.getText().toString());
    }

    @Test
    public void firstLiveFixStopsBothProvidersAndTheTimeout() {
        LocationFinder finder = start(true, true);
        // The network location arrives first and is delivered. The GPS one after it must find no
        // listener left.
        simulate(fix(LocationManager.NETWORK_PROVIDER, 1, 2, 0));
        simulate(fix(LocationManager.GPS_PROVIDER, 3, 4, 0));
        assertEquals(1, delivered.size());
        assertEquals(1, delivered.get(0).getLatitude(), 0);
        try {
            // java.util.Timer throws IllegalStateException when scheduled after cancel(). Reaching
            // fail therefore means the timeout was never cancelled.
            finder.timeoutTimer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1);
            fail("timeout still pending");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void timeoutHandsTheNewerLastFixElseTheOnlyOneElseNull() {
        // Last known times are 2000 for GPS and 3000 for network, so the timeout must pick the
        // newer one: network, at latitude 2.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 1, 2000));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2, 2, 3000));
        timeOut(start(true, true));
        assertEquals(2, delivered.get(0).getLatitude(), 0);

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 3, 3, 1000));
        // With the network provider off only GPS counts. Its older location at latitude 3 is
        // handed over even though the network one is still stored.
        timeOut(start(true, false));
        assertEquals(3, delivered.get(1).getLatitude(), 0);

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        timeOut(start(true, false));
        // With nothing known, the callback still runs, with null.
        assertNull(delivered.get(2));
        // listeners are gone after the timeout
        simulate(fix(LocationManager.GPS_PROVIDER, 4, 4, 0));
        assertEquals(3, delivered.size());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers are now off (network stayed off from the previous start), so
        // startLocating returns false.
        assertFalse(new LocationFinder().startLocating(RuntimeEnvironment.getApplication(), delivered::add));
    }

    private LocationFinder start(boolean gps, boolean network) {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        LocationFinder finder = new LocationFinder();
        finder.startLocating(RuntimeEnvironment.getApplication(), delivered::add);
        return finder;
    }

    private void simulate(Location fix) {
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void timeOut(LocationFinder finder) {
        // Cancelling the real timer keeps its own task from also firing later. run() is then
        // called directly on this thread.
        finder.timeoutTimer.cancel();
        finder.new LocationTimeoutTask().run();
    }

    private static Location fix(String provider, double lat, double lon, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(time);
        return fix;
    }
}
