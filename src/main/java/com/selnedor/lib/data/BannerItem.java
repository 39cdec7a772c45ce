/*
 * Holds one app's banner pictures in a list that starts empty.
 */
package com.selnedor.lib.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A self banner: the app and one or more banner pictures of it.
 */
public class BannerItem {
    private String packageName;
    private List<String> images = new ArrayList<>();

    public BannerItem(String packageName) {
        this.packageName = packageName;
    }

    public BannerItem(BannerItem item) {
        this.packageName = item.packageName;
        // A new list, so adding to or removing from the copy's images leaves item's list as it
        // was.
        this.images = new ArrayList<>(item.images);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the held list itself, so callers add pictures through it.
     */
    public List<String> getImages() {
        return images;
    }
}
