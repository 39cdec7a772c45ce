package com.pro.app.compass;

/**
 * Key strings used to store preferences; renaming one loses the value already saved under it.
 */
public class PrefKeys {
    public static String statusShowCalibrate = "STATUS_SHOW_CALIBRATE";
    public static String preManualVariation = "PRE_MANUAL_VARIATION";
    public static String preKeepScreenOn = "PRE_KEEP_SCREEN_ON";
    public static String preShortNavigationName = "PRE_SHORT_NAVIGATION_NAME";
    public static String preShowWeather = "PRE_SHOW_WEATHER";
    public static String preShowAddress = "PRE_SHOW_ADDRESS";
    public static String preShowLine = "PRE_SHOW_LINE";
    public static String preUseTrueNorth = "PRE_USE_TRUE_NORTH";
    public static String preCompassSkin = "PRE_COMPASS_SKIN";
    public static String preShowGps = "PRE_SHOW_GPS";
    public static String preMagneticField = "PRE_MAGNETIC_FIELD";
    public static String preMagneticFieldAlarm = "PRE_MAGNETIC_FIELD_ALARM";
    public static String preMagneticFieldBar = "PRE_MAGNETIC_FIELD_BAR";
    public static String preMagneticFieldProgress = "PRE_MAGNETIC_FIELD_PROGRESS";
    public static String lang = "LANG";
    public static String langIndex = "LANG_INDEX";
    public static String keyBubbleSound = "KEY_BUBBLE_SOUND";
    public static String keyScreenOn = "KEY_SCREEN_ON";
    public static String keyDoNotShowDialogGps = "KEY_DO_NOT_SHOW_DIALOG_GPS";
    /**
     * String form stored for an enabled flag.
     */
    public static String trueValue = "1";
    public static String privacyPolicyUrl = "http://policy.example/TK/Privacy_Policy.html";
    /**
     * Defaults used when no value has been stored yet.
     */
    public static boolean showLineDefault = true;
    public static boolean magneticFieldDefault = true;
    public static boolean useTrueNorthDefault = true;

    public PrefKeys() {
    }
}
