package com.pro.app.compass;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.Logger;

/**
 * Combines accelerometer and magnetometer readings into an azimuth and uses network location to
 * get declination and expected field strength.
 */
public class CompassSensor implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor magneticSensor;
    private final Sensor accelerometer;
    private final LocationManager locationManager;
    private final LocationListener locationListener;
    private boolean listening;
    private boolean needsUpdate;
    private float manualDeclination;
    private boolean manualOverride;
    private int magnitude;
    private int accuracy;
    private float[] gravityValues;
    private float[] geomagneticValues;
    private float[] orientationValues;
    private Location lastLocation;
    private GeomagneticField geoField;

    /**
     * Fields written from sensor and location callbacks are accessed through methods synchronized
     * on this object.
     */
    private synchronized float[] getGravityValues() {
        return this.gravityValues;
    }

    private synchronized void setGravityValues(float[] values) {
        this.gravityValues = values;
    }

    private synchronized Location getLastLocation() {
        return this.lastLocation;
    }

    private synchronized void setLastLocation(Location location) {
        this.lastLocation = location;
    }

    private synchronized float[] getGeomagneticValues() {
        return this.geomagneticValues;
    }

    private synchronized void setGeomagneticValues(float[] values) {
        this.geomagneticValues = values;
    }

    private synchronized boolean isNeedsUpdate() {
        return this.needsUpdate;
    }

    private synchronized void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    // Compares the sum of squares of the field components with the expected field strength
    private void updateAccuracy(float[] geomagneticValues) {
        // The threshold is 5% above the expected strength; with the fallback 216000 it is 226800.
        float lowerBound = this.getExpectedFieldStrength() * 1.05F;
        float sumOfSquares = 0.0F;

        for(int i = 0; i < geomagneticValues.length; ++i) {
            sumOfSquares += geomagneticValues[i] * geomagneticValues[i];
        }

        if(sumOfSquares > lowerBound) {
            this.accuracy = 1;
        } else {
            this.accuracy = 0;
        }

    }

    private float getExpectedFieldStrength() {
        // The fallback is used until a location fix has produced geoField.
        return this.getGeoField() != null?this.geoField.getFieldStrength():216000.0F;
    }

    private synchronized GeomagneticField getGeoField() {
        return this.geoField;
    }

    private synchronized void updateGeoField() {
        Location location = this.getLastLocation();
        if(location != null) {
            // Rebuilt on every fix, using the current time, so declination and field strength
            // follow the latest location.
            this.geoField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
            System.out.println("LAT: " + location.getLatitude());
        }
    }

    private float addDeclination(float azimuth) {
        return azimuth + this.getDeclination();
    }

    private synchronized void setOrientationValues(float[] values) {
        this.orientationValues = values;
    }

    /**
     * Recomputes only when a new reading has arrived and both sensors have reported; otherwise
     * returns the last array, which is null until the first computation.
     */
    private synchronized float[] computeOrientation() {
        if (this.isNeedsUpdate() && this.getGeomagneticValues() != null && this.getGravityValues() != null) {
            float[] inR = new float[16];
            float[] I = new float[16];
            SensorManager.getRotationMatrix(inR, I, this.getGravityValues(), this.getGeomagneticValues());
            // A fresh array each time leaves arrays returned earlier unchanged.
            this.setOrientationValues(new float[3]);
            SensorManager.getOrientation(inR, this.orientationValues);
            this.setNeedsUpdate(false);
            return this.orientationValues;
        }
        return this.orientationValues;
    }


    public int getAccuracy() {
        return this.accuracy;
    }

    public int getMagnitude() {
        return this.magnitude;
    }

    public float getDeclination() {
        // A manual value wins; otherwise the field declination is used, and 0 before any location
        // fix.
        return this.manualOverride ? this.manualDeclination : (this.getGeoField() != null ? this.geoField.getDeclination() : 0.0F);
    }

    public synchronized void setManualDeclination(float declination) {
        this.manualOverride = true;
        this.manualDeclination = declination;
    }

    public synchronized void clearManualDeclination() {
        // Only the flag is cleared; the last manual value is kept.
        this.manualOverride = false;
    }

    public boolean isManualDeclination() {
        return this.manualOverride;
    }

    public float getAzimuth(boolean addDeclination) {
        float[] orientation = this.computeOrientation();
        float azimuth;
        // Returns 0 until both sensors have reported.
        if (orientation == null) {
            azimuth = 0.0F;
        } else {
            // radians to degrees
            azimuth = orientation[0] * 57.295776F;
            if (addDeclination) {
                azimuth = this.addDeclination(azimuth);
            }
        }
        return azimuth;
    }

    public float getNormalizedAzimuth(boolean addDeclination) {
        float azimuth = this.getAzimuth(addDeclination);
        // Adds 360 once: -90 becomes 270, while values of 360 or more are left as they are.
        return azimuth < 0.0F ? azimuth + 360.0F : azimuth;
    }

    public void stopListening() {
        // Does nothing when already stopped; it resets accuracy to 2, the same value as a new
        // instance.
        if (this.listening) {
            this.locationManager.removeUpdates(this.locationListener);
            this.sensorManager.unregisterListener(this, this.magneticSensor);
            this.sensorManager.unregisterListener(this, this.accelerometer);
            this.setNeedsUpdate(false);
            this.accuracy = 2;
            this.listening = false;
        }
    }

    public void startListening() {
        if (!this.listening) {
            // Without location permission only the sensors run, so declination stays 0 unless set
            // manually.
            if (CompassSlideActivity.hasLocationPermission) {
                try {
                    // Network provider, with updates at most every 60 000 ms and 10 000 m; a
                    // missing provider throws IllegalArgumentException, which is ignored.
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 10000.0F, this.locationListener);
                } catch (IllegalArgumentException ignored) {
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            this.sensorManager.registerListener(this, this.magneticSensor, SensorManager.SENSOR_DELAY_UI);
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);
            this.setNeedsUpdate(true);
            this.listening = true;
        }
    }

    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            // Values are cloned because the framework may reuse the event array.
            case Sensor.TYPE_ACCELEROMETER:
                this.setGravityValues(event.values.clone());
                this.setNeedsUpdate(true);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                this.setGeomagneticValues(event.values.clone());
                float[] values = event.values.clone();
                // Magnitude is the Euclidean norm, cut to an int: readings 30, 40, 0 give 50.
                float m = values[0] * values[0] + values[1] * values[1];
                m += values[2] * values[2];
                this.magnitude = (int) Math.sqrt(m);
                this.updateAccuracy(this.getGeomagneticValues());
                this.setNeedsUpdate(true);
        }

    }

    public void onAccuracyChanged(Sensor sensor, int newAccuracy) {
    }

    public CompassSensor(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without that sensor.
        this.magneticSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.listening = false;
        this.setNeedsUpdate(false);
        this.accuracy = 2;
        this.locationListener = new LocationListener() {
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }

            // Stores the fix first so updateGeoField builds the field from it.
            public void onLocationChanged(Location location) {
                CompassSensor.this.setLastLocation(location);
                CompassSensor.this.updateGeoField();
            }
        };
    }
}
