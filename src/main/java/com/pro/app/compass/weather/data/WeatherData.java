/*
 * Immutable snapshot of one weather answer, built only through fromJson or the constructor.
 * fromJson reads the required fields with get methods, which throw JSONException when a field is
 * missing, and reads the place name with optString, which gives an empty string instead. Altitude
 * is not part of the answer: the caller passes in the altitude of the location it asked about.
 */
package com.pro.app.compass.weather.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current weather at one place as the weather service reports it (OpenWeatherMap current-weather
 * shape, metric units), with the altitude of the location it was asked for.
 */
public class WeatherData {
    private final String description;
    private final String iconCode;
    private final int pressure;
    private final int humidity;
    private final float temperature;
    private final String address;
    private final float latitude;
    private final float longitude;
    private final double altitude;

    public WeatherData(String description, String iconCode, int pressure, int humidity, float temperature,
                       String address, float latitude, float longitude, double altitude) {
        this.description = description;
        this.iconCode = iconCode;
        this.pressure = pressure;
        this.humidity = humidity;
        this.temperature = temperature;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * Reads coord, weather[0].description/icon, main.temp/pressure/humidity and name.
     */
    public static WeatherData fromJson(String json, double altitude) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject coord = root.getJSONObject("coord");
        // Only the first entry of the weather array is read; an empty array throws.
        JSONObject weather = root.getJSONArray("weather").getJSONObject(0);
        JSONObject main = root.getJSONObject("main");
        // getInt truncates fractional values, so a pressure of 1012.6 becomes 1012. Latitude and
        // longitude are narrowed to float.
        return new WeatherData(weather.getString("description"), weather.getString("icon"),
                main.getInt("pressure"), main.getInt("humidity"), (float) main.getDouble("temp"),
                root.optString("name"), (float) coord.getDouble("lat"), (float) coord.getDouble("lon"), altitude);
    }

    public String description() {
        return description;
    }

    /** The service's icon code, e.g. "01d". */
    public String iconCode() {
        return iconCode;
    }

    /** hPa. */
    public int pressure() {
        return pressure;
    }

    /** Percent. */
    public int humidity() {
        return humidity;
    }

    /** Degrees Celsius. */
    public float temperature() {
        return temperature;
    }

    public String address() {
        return address;
    }

    /**
     * This is the latitude the service reports, which is not necessarily the device's own fix.
     */
    public float latitude() {
        return latitude;
    }

    public float longitude() {
        return longitude;
    }

    /** Metres, from the location. */
    public double altitude() {
        return altitude;
    }
}
