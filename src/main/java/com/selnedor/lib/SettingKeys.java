/*
 * Holds the keys as public, non-final statics, so every reader and writer of a switch goes through
 * the same field.
 */
package com.selnedor.lib;

/**
 * Names of the ad switches kept in the app's settings; each holds "1" for on.
 */
public class SettingKeys {
    public static String keyInterOnStart = "key_inter_on_start";
    public static String keyInterActivity = "key_inter_activity";
    public static String keyAdExchangeExit = "key_ad_exchange_exit";
    public static String keySelfBanner = "key_self_banner";
}
