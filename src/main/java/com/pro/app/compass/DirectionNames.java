package com.pro.app.compass;

import android.content.Context;

import com.pro.app.compass.activity.CompassSlideActivity;

/**
 * Localized direction labels held in static fields and shared by the whole app.
 */
public class DirectionNames {
    public static String north;
    public static String northWest;
    public static String west;
    public static String southWest;
    public static String south;
    public static String southEast;
    public static String east;
    public static String northEast;
    public static String trueNorth;
    public static String magneticNorth;

    static {
        north = CompassSlideActivity.appContext.getResources().getString(R.string.s_north);
        northWest = CompassSlideActivity.appContext.getResources().getString(R.string.NORTH_WEST);
        west = CompassSlideActivity.appContext.getResources().getString(R.string.s_west);
        southWest = CompassSlideActivity.appContext.getResources().getString(R.string.SOUTH_WEST);
        south = CompassSlideActivity.appContext.getResources().getString(R.string.s_south);
        southEast = CompassSlideActivity.appContext.getResources().getString(R.string.SOUTH_EAST);
        east = CompassSlideActivity.appContext.getResources().getString(R.string.s_east);
        northEast = CompassSlideActivity.appContext.getResources().getString(R.string.NORTH_EAST);
        trueNorth = CompassSlideActivity.appContext.getResources().getString(R.string.TRUE_NORTH);
        magneticNorth = CompassSlideActivity.appContext.getResources().getString(R.string.MAGNETIC_NORTH);
    }

    public DirectionNames() {
    }

    /**
     * Reloads every label from the stored preference, so call it again after that setting changes.
     */
    public static void loadLocalizedNames(Context context) {
        PreferenceStore prefStore = new PreferenceStore(context);
        // Short names are used when the preference has never been stored.
        boolean shortNavigation = prefStore.getBoolean(PrefKeys.preShortNavigationName, true);
        if (shortNavigation) {
            north = context.getResources().getString(R.string.s_north);
            northWest = context.getResources().getString(R.string.NORTH_WEST);
            west = context.getResources().getString(R.string.s_west);
            southWest = context.getResources().getString(R.string.SOUTH_WEST);
            south = context.getResources().getString(R.string.s_south);
            southEast = context.getResources().getString(R.string.SOUTH_EAST);
            east = context.getResources().getString(R.string.s_east);
            northEast = context.getResources().getString(R.string.NORTH_EAST);
            trueNorth = context.getResources().getString(R.string.TRUE_NORTH);
            magneticNorth = context.getResources().getString(R.string.MAGNETIC_NORTH);
        } else {
            north = context.getResources().getString(R.string.s_north_full);
            northWest = context.getResources().getString(R.string.NORTH_WEST_FULL);
            west = context.getResources().getString(R.string.s_west_full);
            southWest = context.getResources().getString(R.string.SOUTH_WEST_FULL);
            south = context.getResources().getString(R.string.s_south_full);
            southEast = context.getResources().getString(R.string.SOUTH_EAST_FULL);
            east = context.getResources().getString(R.string.s_east_full);
            northEast = context.getResources().getString(R.string.NORTH_EAST_FULL);
            trueNorth = context.getResources().getString(R.string.TRUE_NORTH_FULL);
            magneticNorth = context.getResources().getString(R.string.MAGNETIC_NORTH);
        }

    }

    /**
     * Each label covers a 45° sector centred on its direction; north is split across 337.5–360 and
     * 0–22.5. For example, 30 gives northEast and 350 gives north. Negative values and values of
     * 360 or more give "??", so pass a normalized azimuth.
     */
    public static String nameForAzimuth(float azimuth) {
        return azimuth >= 0.0F && azimuth < 22.5F ? north : (azimuth >= 22.5F && azimuth < 67.5F ? northEast : (azimuth >= 67.5F && azimuth < 112.5F ? east : (azimuth >= 112.5F && azimuth < 157.5F ? southEast : (azimuth >= 157.5F && azimuth < 202.5F ? south : (azimuth >= 202.5F && azimuth < 247.5F ? southWest : (azimuth >= 247.5F && azimuth < 292.5F ? west : (azimuth >= 292.5F && azimuth < 337.5F ? northWest : (azimuth >= 337.5F && azimuth < 360.0F ? north : "??"))))))));
    }
}
