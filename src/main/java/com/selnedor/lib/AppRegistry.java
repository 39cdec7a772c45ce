/*
 * The map is filled once, when the class is loaded, and because it is public any caller can still
 * change it afterwards.
 */
package com.selnedor.lib;

import com.selnedor.lib.data.AppItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The maker's apps by catalogue id; id 12 is this compass app.
 */
public class AppRegistry {
    public static Map<Integer, AppItem> apps = new HashMap<>();

    static {
        AppItem compass = new AppItem();
        compass.setPackageName("com.pro.app.compass");
        compass.setName("Compass 360");
        apps.put(12, compass);
    }
}
