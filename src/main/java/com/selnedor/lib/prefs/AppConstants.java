/*
 * Each address is built once, when the class loads, by appending a path under exchange/ to
 * PrefKeys.baseUrl, so a later change to baseUrl does not reach them.
 */
package com.selnedor.lib.prefs;

import com.selnedor.lib.PrefKeys;

/**
 * Addresses of the app exchange files: one per category, and the banner's list.
 */
public class AppConstants {
    public static String categoryOther = PrefKeys.baseUrl + "exchange/app_exchange_category_other.json";
    public static String categoryTool = PrefKeys.baseUrl + "exchange/app_exchange_category_tool.json";
    public static String categoryEnglish = PrefKeys.baseUrl + "exchange/app_exchange_category_english.json";
    public static String categoryGame = PrefKeys.baseUrl + "exchange/app_exchange_category_game.json";
    public static String APP_EXCHANGE_URL = PrefKeys.baseUrl + "exchange/app_exchange.json";
}
