/*
 * Derived once, when the class is loaded, from PrefKeys.baseUrl; a later change to baseUrl leaves
 * these values as they were.
 */
package com.selnedor.lib;

/**
 * Addresses of the data and config files on the server, built from PrefKeys.baseUrl.
 */
public class FilePaths {
    public static String basePath = PrefKeys.baseUrl + "data/";
    public static String popupDir = "popup/";
    public static String configPath = PrefKeys.baseUrl + "config/";
    public static String extension = ".json";
}
