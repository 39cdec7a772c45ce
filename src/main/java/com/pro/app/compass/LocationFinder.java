/*
 * Gets one location fix from the GPS and network providers, whichever reports first, and falls
 * back after 20 seconds to the newest last-known fix. startLocating registers a listener for each
 * enabled provider and schedules a timeout task. The first listener to receive a location cancels
 * the timer, passes the fix to the callback and unregisters both listeners. If the timeout runs
 * first, it unregisters the listeners and reports the most recent last-known location, or null if
 * there is none. startLocating must run before any listener or the timeout fires, because they
 * read the callback, manager and timer that it sets.
 */
package com.pro.app.compass;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LocationFinder {

    LocationCallback callback;
    Context context;

    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    LocationManager locationManager;
    Timer timeoutTimer;

    LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Cancelling the pending timeout keeps it from later reporting a last-known fix after
            // this live one.
            timeoutTimer.cancel();
            callback.onLocation(location);
            // Both listeners are removed so that a fix from the other provider does not reach the
            // callback a second time.
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkListener);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            timeoutTimer.cancel();
            callback.onLocation(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public boolean startLocating(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;

        // The manager is looked up on the first call and reused on later calls.
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            // If the check throws, the flag keeps its previous value, which is false on the first
            // call.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // don't start listeners if no provider is enabled
        if (!gpsEnabled && !networkEnabled) {
            // Neither a listener nor a timeout is started, so the callback is never called and the
            // caller must handle this false result itself.
            return false;
        }


        if (gpsEnabled) {
            // A minimum time and distance of 0 ask for updates as soon as the provider has them,
            // because the first one ends the search.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        }

        if (networkEnabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        }

        timeoutTimer = new Timer();
        // After 20000 ms with no live fix, LocationTimeoutTask falls back to last-known locations.
        timeoutTimer.schedule(new LocationTimeoutTask(), 20000);

        return true;
    }

    public interface LocationCallback {
        void onLocation(Location location);
    }

    class LocationTimeoutTask extends TimerTask {
        public void run() {
            // The timer has no other task, so its thread ends with this one.
            timeoutTimer.cancel();
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);

            Location gpsLoc = null, netLoc = null;

            if (gpsEnabled)
                gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (networkEnabled)
                netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (gpsLoc != null && netLoc != null) {
                // prefer the more recent fix
                if (gpsLoc.getTime() > netLoc.getTime())
                    callback.onLocation(gpsLoc);
                else
                    callback.onLocation(netLoc);

                return;
            }

            if (gpsLoc != null) {
                callback.onLocation(gpsLoc);
                return;
            }
            if (netLoc != null) {
                callback.onLocation(netLoc);
                return;
            }

            // A null location tells the callback that no provider had any fix.
            callback.onLocation(null);
        }
    }
}
