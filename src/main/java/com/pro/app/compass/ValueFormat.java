/*
 * Turns raw readings into display text for the main screen: a coordinate's size in degrees,
 * minutes and seconds, a separate hemisphere letter, a drawable chosen from the start of a weather
 * icon code, and a temperature through a string resource. All methods are static and keep no
 * state. Because degrees drops the sign, callers pair it with hemisphere.
 */
package com.pro.app.compass;

import android.content.Context;

import java.util.Locale;

/**
 * Text for the values the main screen shows: coordinates, the weather icon and the temperature.
 */
public class ValueFormat {

    /**
     * The size of a coordinate in degrees, minutes and seconds, rounded to the second, e.g. 21.0281
     * and -21.0281 both give 21°01'41". The sign is told by hemisphere.
     */
    public static String degrees(float value) {
        // Total seconds are rounded once, before they are split, so carries come out right:
        // 0.99999 degrees is 3599.96 s, rounds to 3600 and prints 1°00'00" rather than 0°59'60".
        long seconds = Math.round(Math.abs((double) value) * 3600);
        return String.format(Locale.US, "%d°%02d'%02d\"", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * N or S for a latitude, E or W for a longitude; 0 counts as north or east.
     */
    public static String hemisphere(float value, boolean latitude) {
        if (latitude) {
            return value < 0 ? "S" : "N";
        }
        return value < 0 ? "W" : "E";
    }

    /**
     * The drawable for a weather service icon code such as "01d", or -1 when there is none.
     */
    public static int weatherIconRes(String iconCode) {
        // Codes shorter than two characters can't be switched on, so they get the same -1 as
        // unknown codes.
        if (iconCode == null || iconCode.length() < 2) {
            return -1;
        }
        // Only the first two characters count, so the day and night variants, such as "01d" and
        // "01n", share one drawable.
        switch (iconCode.substring(0, 2)) {
            case "01":
                return R.drawable.weather_clear;
            case "02":
            case "03":
            case "04":
                return R.drawable.weather_clouds;
            case "09":
            case "10":
                return R.drawable.weather_rain;
            case "11":
                return R.drawable.weather_thunder;
            case "13":
                return R.drawable.weather_snow;
            case "50":
                return R.drawable.weather_mist;
            default:
                return -1;
        }
    }

    /**
     * Whole degrees Celsius, e.g. 21.4 gives "21°C".
     */
    public static String temperature(Context context, float celsius) {
        // The float is passed as a format argument, so the rounding and the unit text both come
        // from the resource.
        return context.getString(R.string.weather_temperature, celsius);
    }
}
