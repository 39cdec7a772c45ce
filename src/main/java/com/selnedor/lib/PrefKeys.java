/*
 * Everything is fixed when the class is loaded. serverUrl copies baseUrl at that moment, so a
 * later assignment to baseUrl does not change serverUrl. The key fields are plain strings; all but
 * the last five are non-final and can be reassigned at run time.
 */
package com.selnedor.lib;

/**
 * Server addresses and preference keys of the library. baseUrl is the setting
 * compass.server.url; every other library address is built from it.
 */
public class PrefKeys {
    /**
     * The system property is read once, at class initialisation, so setting it later has no effect
     * here.
     */
    public static String baseUrl = System.getProperty("compass.server.url", "http://apps.example/");
    public static String serverUrl = baseUrl;
    public static String adsPath = "ads/";

    public static String keyIgnoredApps = "key_ignored_apps";
    public static String keyLastShown = "key_last_shown";
    public static String displayedAppsKey = "key_displayed_apps";
    public static String keyExitAdsDay = "key_exit_ads_day";
    public static String keyVersionDay = "key_version_day";
    public static String keyOpenCounter = "key_open_counter";

    public static String keyBannerConfig = "KEY_BANNER_CONFIG";
    public static String keyInterStartConfig = "KEY_INTER_START_CONFIG";
    public static String keyInterEndConfig = "KEY_INTER_END_CONFIG";
    public static String keyInAppIconConfig = "KEY_IN_APP_ICON_CONFIG";
    public static String keyInExitConfig = "KEY_IN_EXIT_CONFIG";
    public static String keyInSlideConfig = "KEY_IN_SLIDE_CONFIG";
    public static String keyInAppBanner = "KEY_IN_APP_BANNER";
    public static String keyInAppBannerTime = "KEY_IN_APP_BANNER_TIME";
    public static String keyInAppInter = "KEY_IN_APP_INTER";
    public static String keyAskRateAgain = "KEY_ASK_RATE_AGAIN";
    public static String keyExitDialog = "KEY_EXIT_DIALOG";
    public static String keySelfBannerInterval = "KEY_SELF_BANNER_INTERVAL";
    public static String keyInAppPopup = "KEY_IN_APP_POPUP";
    public static String keySelfBannerId = "KEY_SELF_BANNER_ID";
    public static String keySelfInterId = "KEY_SELF_INTER_ID";

    /**
     * Being final string constants, these are inlined into the code that uses them, so callers
     * must be recompiled after any change.
     */
    public static final String KEY_APP_LIST = "KEY_APP_LIST";
    public static final String KEY_FIRST_INT_OPTION = "KEY_FIRST_INT_OPTION";
    public static final String KEY_SECOND_INT_OPTION = "KEY_SECOND_INT_OPTION";
    public static final String KEY_THIRD_INT_OPTION = "KEY_THIRD_INT_OPTION";
    public static final String KEY_TEXT_OPTION = "KEY_TEXT_OPTION";
}
