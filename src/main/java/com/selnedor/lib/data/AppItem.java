/*
 * Mutable holder filled through setters; only category and type start with a value.
 */
package com.selnedor.lib.data;

/**
 * An app shown in the promotion grids and icons.
 */
public class AppItem {
    /**
     * AppFilter.filterAdItems calls equalsIgnoreCase on this, so an item passed there must have it
     * set.
     */
    private String packageName;
    private String name;
    private String image;
    private String icon;
    /**
     * Starts as "" rather than null, so getCategory never returns null unless setCategory(null) is
     * called; type below works the same way.
     */
    private String category = "";
    private String type = "";
    private String messageEnglish;
    private String messageVietnam;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessageEnglish(String messageEnglish) {
        this.messageEnglish = messageEnglish;
    }

    public void setMessageVietnam(String messageVietnam) {
        this.messageVietnam = messageVietnam;
    }
}
