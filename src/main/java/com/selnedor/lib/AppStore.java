/*
 * Turns downloaded promotion JSON into item lists, and reads saved files from the app's private
 * storage. The three parse methods work the same way: they parse the text as an array and skip
 * entries that have no package name. On the first JSON error they log it and stop, returning
 * whatever was collected so far. loadItem and loadSavedApps read saved files through readFile,
 * while loadDefaultApps builds its list from a setting.
 */
package com.selnedor.lib;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selnedor.lib.data.AdItem;
import com.selnedor.lib.data.AppItem;
import com.selnedor.lib.data.BannerItem;
import com.selnedor.lib.data.UpdateInfo;
import com.selnedor.lib.prefs.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the promotion files. The ad, banner and item lists are JSON arrays of objects; an entry
 * without a packageName (or a banner without images) is skipped, and text that is not such an
 * array gives an empty list.
 */
public class AppStore {

    // [{"packageName":..,"image":..,"type":0,"developer":..}]
    public static List<AdItem> parseAds(String json) {
        List<AdItem> ads = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // optString gives "" for a missing key, so entries whose name is absent and
                // entries whose name is empty are both skipped.
                if (obj.optString("packageName").length() == 0) continue;
                AdItem ad = new AdItem();
                ad.setPackageName(obj.optString("packageName"));
                ad.setImage(obj.optString("image"));
                // optInt gives 0 when the key is missing or not a number.
                ad.setType(obj.optInt("type"));
                // The null fallback keeps developer null, not "", when the key is absent.
                ad.setDeveloper(obj.optString("developer", null));
                ads.add(ad);
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return ads;
    }

    // [{"packageName":..,"images":[..]}]
    public static List<BannerItem> parseBanners(String json) {
        List<BannerItem> banners = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONArray images = obj.optJSONArray("images");
                if (obj.optString("packageName").length() == 0 || images == null || images.length() == 0) continue;
                BannerItem banner = new BannerItem(obj.optString("packageName"));
                for (int j = 0; j < images.length(); j++) {
                    // An error here ends the whole parse. This banner is lost, because it is added
                    // only after its image loop.
                    banner.getImages().add(images.getString(j));
                }
                banners.add(banner);
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return banners;
    }

    // [{"packageName":..,"name":..,"image":..,"category":..,"type":..}]
    public static List<AppItem> parseItems(String json) {
        List<AppItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj.optString("packageName").length() == 0) continue;
                AppItem item = new AppItem();
                item.setPackageName(obj.optString("packageName"));
                item.setName(obj.optString("name"));
                item.setImage(obj.optString("image"));
                // The icon reuses the image address.
                item.setIcon(item.getImage());
                item.setCategory(obj.optString("category"));
                // Here type is kept as text, while parseAds reads it as an int.
                item.setType(obj.optString("type"));
                items.add(item);
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return items;
    }

    /**
     * Reads the version file saved under fileName, {"packageName":..,"versionCode":N,
     * "messageEn":..,"messageVn":..}. Returns null unless it names a versionCode above the
     * installed one, or when the file is missing or unreadable.
     */
    public static UpdateInfo loadItem(Context context, String fileName) {
        try {
            JSONObject obj = new JSONObject(readFile(context, fileName));
            // The versionCode of the app that is currently running.
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // An equal version counts as not newer. A missing versionCode throws and gives null.
            if (obj.getInt("versionCode") <= installed) return null;
            // packageName is required; a missing message falls back to "".
            return new UpdateInfo(obj.getString("packageName"), obj.optString("messageEn"), obj.optString("messageVn"));
        } catch (JSONException | IOException | PackageManager.NameNotFoundException e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * The apps of the exit apps file last downloaded; empty when there is none.
     */
    public static List<AppItem> loadSavedApps(Context context) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it gives an
            // empty list.
            return parseItems(readFile(context, FileDownloader.exitAppsFile));
        } catch (IOException e) {
            Logger.logError(e);
            return new ArrayList<>();
        }
    }

    /**
     * The built-in apps of AppSettings.getDefaultAppList(), "package:title" pairs split by commas.
     */
    public static List<AppItem> loadDefaultApps(Context context) {
        List<AppItem> apps = new ArrayList<>();
        // For example, "a.b:Maps,c.d" gives two items, the second named after its package, c.d.
        // The limit of 2 keeps any further colons in the title. An empty setting gives one item
        // with an empty package, because splitting "" yields one empty string.
        for (String entry : AppSettings.getInstance(context).getDefaultAppList().split(",")) {
            String[] parts = entry.split(":", 2);
            AppItem app = new AppItem();
            app.setPackageName(parts[0].trim());
            app.setName(parts.length > 1 ? parts[1].trim() : parts[0].trim());
            apps.add(app);
        }
        return apps;
    }

    private static String readFile(Context context, String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line is followed by '\n', so line endings are normalised and the text always
            // ends with a newline.
            text.append(line).append('\n');
        }
        reader.close();
        return text.toString();
    }
}
