/*
 * Each public filter walks its list once and keeps the items whose package name passes isWanted,
 * the one test all three share.
 */
package com.selnedor.lib.exchange;

import android.content.Context;

import com.selnedor.lib.data.AppItem;
import com.selnedor.lib.model.AppInfo;
import com.selnedor.lib.model.api.AdExchange;
import com.selnedor.lib.model.api.AppLatest;
import com.solsalio.ads.AppConfigService;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops from promotion lists the apps already installed (as AppConfigService lists them) and this
 * app itself (once init has run). Package names are compared ignoring case; each filter returns a
 * new list in the same order.
 */
public class AppFilter {
    /**
     * Null until init runs, then the package name of the context init was given.
     */
    private static String ownPackage;

    public static void init(Context context) {
        ownPackage = context.getPackageName();
    }

    public static List<AdExchange> filterExchangeApps(List<AdExchange> apps) {
        List<AdExchange> kept = new ArrayList<>();
        for (AdExchange app : apps) {
            if (isWanted(app.getApp_packagename())) kept.add(app);
        }
        return kept;
    }

    public static List<AppLatest> filterAppLatest(List<AppLatest> apps) {
        List<AppLatest> kept = new ArrayList<>();
        for (AppLatest app : apps) {
            if (isWanted(app.getApp_packagename())) kept.add(app);
        }
        return kept;
    }

    public static List<AppItem> filterAdItems(List<AppItem> apps) {
        List<AppItem> kept = new ArrayList<>();
        for (AppItem app : apps) {
            if (isWanted(app.getPackageName())) kept.add(app);
        }
        return kept;
    }

    private static boolean isWanted(String packageName) {
        // equalsIgnoreCase(null) is false, so before init nothing is dropped for being this app;
        // packageName must not be null or this throws. For example "com.Foo.App" matches
        // "com.foo.app".
        if (packageName.equalsIgnoreCase(ownPackage)) return false;
        // Fetched again for each item, so filtering n apps walks the installed list n times; a
        // null list means no app is dropped as installed.
        List<AppInfo> installed = AppConfigService.getInstalledApps();
        if (installed != null) {
            for (AppInfo app : installed) {
                if (packageName.equalsIgnoreCase(app.packageName)) return false;
            }
        }
        return true;
    }
}
