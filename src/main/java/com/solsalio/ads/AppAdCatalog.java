/*
 * Keeps the catalog in a public static list that starts empty and that load fills.
 */
package com.solsalio.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps that have their own icon ads file, "iconads_" + suffix + ".xml" under the ads path.
 */
public class AppAdCatalog {
    /**
     * Public and mutable, so any code can change it between loads.
     */
    public static List<Item> items = new ArrayList<>();

    public static void load() {
        // Cleared first, so calling load again leaves one entry rather than two.
        items.clear();
        items.add(new Item("com.pro.app.compass", "compass"));
    }

    public static class Item {
        private String packageName;
        private String suffix;

        public Item(String packageName, String suffix) {
            this.packageName = packageName;
            this.suffix = suffix;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getSuffix() {
            return suffix;
        }
    }
}
