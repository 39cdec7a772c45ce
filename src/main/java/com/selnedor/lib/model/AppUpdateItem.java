/*
 * Holds an app's update and ad settings, filled either from one JSON record or from explicit
 * values. The JSON constructor builds an AppVersion from the version number and the two update
 * messages. It also wraps each ad unit id it finds in an AdmobId and reads the content and ad-flag
 * keys, each with its own default. Getters and setters expose every field, and toString prints all
 * twenty fields, with nested objects rendered through their own toString.
 */
package com.selnedor.lib.model;

import com.selnedor.lib.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateItem {
    /**
     * These fields have package access, so any class in com.selnedor.lib.model can read and write
     * them directly without the accessors.
     */
    String appName;
    String appPackageName;
    String appIcon;
    AppVersion appVersion;
    String appAdmobAppid;
    AdmobId appAdmobBanner;
    AdmobId appAdmobInter;
    AdmobId appAdmobNative;
    String albums;
    String albumRingtones;
    String category;
    String createDate;
    String developerId;
    String priority;
    String ringtone;
    String homeAdExchanges;
    /**
     * These are boxed Integer values. The JSON constructor always sets them to a number, but the
     * ten-argument constructor leaves all three null, so unboxing them on that path throws
     * NullPointerException.
     */
    Integer adFullWelcome;
    Integer adFullExit;
    Integer adExchangeExit;
    String startAppId;

    /**
     * category, createDate, developerId, priority and albumRingtones are never assigned here. They
     * stay null until their setters are called.
     */
    public AppUpdateItem(JSONObject obj) {
        try {
            this.appName = obj.optString("appName");
            this.appPackageName = obj.optString("appPackageName");
            this.appIcon = obj.optString("appIcon");

            // The same number is passed twice, once as an int and once as text. A version of 12
            // becomes (12, "12", ...), and a missing key gives 0 and "0".
            this.appVersion = new AppVersion(obj.optInt("appVersion"),
                    obj.optInt("appVersion") + "",
                    obj.optString("updateMessageEnglish"),
                    obj.optString("updateMessageVietnam")
            );

            this.appAdmobAppid = obj.optString("");
            // Each ad id is wrapped only when its key is present, otherwise the field is null. The
            // wrappers are tagged "Banner", "Intern" or "Native". If a getString call throws
            // JSONException, control jumps to the catch, and every field assigned after it stays
            // null.
            this.appAdmobBanner = obj.has("adsBannerId") ? new AdmobId("Banner", obj.getString("adsBannerId"), "") : null;
            this.appAdmobInter = obj.has("adsInterId") ? new AdmobId("Intern", obj.getString("adsInterId"), "") : null;
            this.appAdmobNative = obj.has("adsNativeId") ? new AdmobId("Native", obj.getString("adsNativeId"), "") : null;
            // A missing album, ringtone or start_app_id key gives "", but a missing
            // home_ad_exchange key gives null, so homeAdExchanges can be null even after a clean
            // parse.
            this.albums = obj.has("album") ? obj.optString("album") : "";
            this.ringtone = obj.has("ringtone") ? obj.optString("ringtone") : "";
            this.homeAdExchanges = obj.has("home_ad_exchange") ? obj.optString("home_ad_exchange") : null;
            this.startAppId = obj.has("start_app_id") ? obj.optString("start_app_id") : "";
            // An absent key gives 0 here, and optInt also returns 0 for a present value it cannot
            // read as a number, so 0 covers both cases before being boxed into the Integer field.
            this.adFullWelcome = obj.has("ad_full_welcome") ? obj.optInt("ad_full_welcome") : 0;
            this.adFullExit = obj.has("ad_full_exit") ? obj.optInt("ad_full_exit") : 0;
            this.adExchangeExit = obj.has("ad_exchange_exit") ? obj.optInt("ad_exchange_exit") : 0;
        } catch (JSONException e) {
            // The exception is logged and swallowed, so the constructor still returns an object
            // that is partly filled.
            Logger.log(e);
        }
    }

    /**
     * Sets ten fields. ringtone, homeAdExchanges, startAppId, category, createDate, developerId,
     * priority and the three Integer ad flags all stay null.
     */
    public AppUpdateItem(String appName, String appPackageName, String appIcon, AppVersion appVersion, String appAdmobAppid, AdmobId appAdmobBanner, AdmobId appAdmobInter, AdmobId appAdmobNative, String albums, String albumRingtones) {
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.appIcon = appIcon;
        this.appVersion = appVersion;
        this.appAdmobAppid = appAdmobAppid;
        this.appAdmobBanner = appAdmobBanner;
        this.appAdmobInter = appAdmobInter;
        this.appAdmobNative = appAdmobNative;
        this.albums = albums;
        this.albumRingtones = albumRingtones;
    }

    public void parseFromJson(JSONObject obj) {

    }

    public AdmobId getAppAdmobNative() {
        return appAdmobNative;
    }

    public void setAppAdmobNative(AdmobId appAdmobNative) {
        this.appAdmobNative = appAdmobNative;
    }

    public String getAppAdmobAppid() {
        return appAdmobAppid;
    }

    public void setAppAdmobAppid(String appAdmobAppid) {
        this.appAdmobAppid = appAdmobAppid;
    }

    public AdmobId getAppAdmobBanner() {
        return appAdmobBanner;
    }

    public void setAppAdmobBanner(AdmobId appAdmobBanner) {
        this.appAdmobBanner = appAdmobBanner;
    }

    public AdmobId getAppAdmobInter() {
        return appAdmobInter;
    }

    public void setAppAdmobInter(AdmobId appAdmobInter) {
        this.appAdmobInter = appAdmobInter;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public String getAlbums() {
        return albums;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public String getAlbumRingtones() {
        return albumRingtones;
    }

    public void setAlbumRingtones(String albumRingtones) {
        this.albumRingtones = albumRingtones;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getHomeAdExchanges() {
        return homeAdExchanges;
    }

    public void setHomeAdExchanges(String homeAdExchanges) {
        this.homeAdExchanges = homeAdExchanges;
    }

    public Integer getAdFullWelcome() {
        return adFullWelcome;
    }

    public void setAdFullWelcome(Integer adFullWelcome) {
        this.adFullWelcome = adFullWelcome;
    }

    public Integer getAdFullExit() {
        return adFullExit;
    }

    public void setAdFullExit(Integer adFullExit) {
        this.adFullExit = adFullExit;
    }

    public Integer getAdExchangeExit() {
        return adExchangeExit;
    }

    public void setAdExchangeExit(Integer adExchangeExit) {
        this.adExchangeExit = adExchangeExit;
    }

    public String getStartAppId() {
        return startAppId;
    }

    public void setStartAppId(String startAppId) {
        this.startAppId = startAppId;
    }

    @Override
    public String toString() {
        // Concatenation turns null fields into the word null, and text fields are wrapped in
        // single quotes, so a null text field prints as 'null'.
        return "AppUpdateItem{" +
                "appName='" + appName + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", appIcon='" + appIcon + '\'' +
                ", appVersion=" + appVersion +
                ", appAdmobAppid='" + appAdmobAppid + '\'' +
                ", appAdmobBanner=" + appAdmobBanner +
                ", appAdmobInter=" + appAdmobInter +
                ", appAdmobNative=" + appAdmobNative +
                ", albums='" + albums + '\'' +
                ", albumRingtones='" + albumRingtones + '\'' +
                ", category='" + category + '\'' +
                ", createDate='" + createDate + '\'' +
                ", developerId='" + developerId + '\'' +
                ", priority='" + priority + '\'' +
                ", ringtone='" + ringtone + '\'' +
                ", homeAdExchanges='" + homeAdExchanges + '\'' +
                ", adFullWelcome=" + adFullWelcome +
                ", adFullExit=" + adFullExit +
                ", adExchangeExit=" + adExchangeExit +
                ", startAppId='" + startAppId + '\'' +
                '}';
    }
}
