/*
 * Mutable holder with a setter for each field and a copy constructor for taking an independent
 * copy.
 */
package com.selnedor.lib.data;

/**
 * A self interstitial ad: the app, its picture, its kind (0 app, else game) and its developer.
 */
public class AdItem {
    private String packageName;
    private String image;
    private int type;
    private String developer;

    /**
     * Leaves the strings null and type 0, which counts as an app under the kind rule.
     */
    public AdItem() {
    }

    /**
     * Every field is a String or an int, so the copy shares nothing mutable with item; item must
     * not be null.
     */
    public AdItem(AdItem item) {
        this.packageName = item.packageName;
        this.image = item.image;
        this.type = item.type;
        this.developer = item.developer;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }
}
