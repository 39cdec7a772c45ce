package com.pro.app.compass;

import com.selnedor.lib.FilePaths;

/**
 * Ad and file settings held in static fields; the file paths stay null until applyConfig runs.
 */
public class AdConfig {
    public static String interstitialAdUnitId;
    public static String bannerAdUnitId;
    public static int configVersion = 7;
    public static int catalogId = 12;
    public static String appId = "YOUR_APP_ID";
    public static String mdataFile = null;
    public static String popupAdsFile = null;
    public static String compassFile = null;
    public static String bannerLayoutFile = "banner_tool.xml";
    public static String interLayoutFile = "inter_tool.xml";

    public AdConfig() {
    }

    public static void applyConfig() {
        // Only version 7 sets values; any other version keeps the defaults, including null file
        // paths.
        if (configVersion == 7) {
            interstitialAdUnitId = "YOUR_AD_UNIT_ID_1";
            bannerAdUnitId = "YOUR_AD_UNIT_ID_2";
            appId = "YOUR_APP_ID_2";
            // Paths are built as basePath + name + extension, for example basePath +
            // "mdata_compass_360" + extension.
            mdataFile = FilePaths.basePath + "mdata_compass_360" + FilePaths.extension;
            popupAdsFile = FilePaths.basePath + FilePaths.popupDir + "popup_ads_360" + FilePaths.extension;
            compassFile = FilePaths.configPath + "compass360_2" + FilePaths.extension;
            catalogId = 12;
        }

    }
}
