/*
 * Fetches the current weather for the device. refresh checks the location permission and picks the
 * newest last known fix. It then, on a new thread, requests the service, parses the answer, stores
 * it in WeatherCache and posts the result, or null, back to the main thread for the listener.
 * Permission is read once in the constructor, and after that only onPermissionResult can turn it
 * on. Each refresh starts its own thread, so overlapping calls each deliver their own result.
 */
package com.pro.app.compass.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.pro.app.compass.weather.cache.WeatherCache;
import com.pro.app.compass.weather.data.WeatherData;
import com.selnedor.lib.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the weather service for the current weather at the device's last known location. The
 * answer is kept in WeatherCache and handed to the listener on the main thread; a failed fetch
 * hands null. Without location permission nothing is fetched.
 */
public class WeatherHelper {

    /**
     * Called on the main thread with the parsed weather, or with null when there was no location
     * or the request failed.
     */
    public interface WeatherListener {
        void onWeatherData(WeatherData weatherData);
    }

    /**
     * The base must end with a slash, because fetch appends "weather?..." straight onto it.
     */
    private static String weatherUrl = System.getProperty("compass.weather.url", "https://api.openweathermap.org/data/2.5/");

    private final Context context;
    private final WeatherCache cache;
    /**
     * Bound to the main looper whichever thread builds the helper, so results always reach the
     * listener on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeatherListener listener;
    private boolean hasPermission;

    public WeatherHelper(Context context) {
        this.context = context;
        cache = new WeatherCache(context);
        // A grant of either fine or coarse location is enough.
        hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void setListener(WeatherListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the grant the activity received for the location permission request.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any granted entry turns permission on. requestCode and the permission names are not
        // checked, and a denial never turns it off.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) hasPermission = true;
        }
    }

    public void refresh() {
        // Without permission, refresh returns and the listener is not called at all.
        if (!hasPermission) return;
        // The location is read on the calling thread, before the worker starts.
        final Location location = lastKnownLocation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no location the network is skipped, and null is still delivered.
                final WeatherData data = location == null ? null : fetch(location);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // listener is read when the post runs, so a listener set in the meantime
                        // receives the result.
                        if (listener != null) listener.onWeatherData(data);
                    }
                });
            }
        }).start();
    }

    /** The newest last known fix of the enabled providers, or null. */
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists enabled providers only; among their fixes, the one with the
            // latest getTime wins.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            Logger.warn(e);
        }
        return best;
    }

    private WeatherData fetch(Location location) {
        try {
            // The coordinates are concatenated as doubles, for example "lat=21.0281&lon=105.8342".
            // units=metric makes the temperatures Celsius.
            URL url = new URL(weatherUrl + "weather?lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&units=metric");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // Any status other than 200 returns null without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                String json = out.toString("UTF-8");
                // Parsing comes before caching, so an answer that fails to parse throws to the
                // catch and is never stored.
                WeatherData data = WeatherData.fromJson(json, location.getAltitude());
                cache.put(json, location.getAltitude());
                return data;
            } finally {
                // Runs on every path, including the early return above.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Network, parse and URL failures all end here as a warning and a null result.
            Logger.warn(e);
            return null;
        }
    }
}
