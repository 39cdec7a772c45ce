/*
 * Holds one app record as a mutable bean made of a Long id and 24 string fields. Each field is
 * reached through a getter and setter named after it, with its underscores kept. Nothing is
 * checked or defaulted, so every field stays null until it is set, and toString prints the whole
 * state.
 */
package com.selnedor.lib.model.api;

public class AppDetail {

    /**
     * The only field that is not a String. As a boxed Long it can be null, so a caller that
     * unboxes it to a long must check for null first.
     */
    private Long id;

    private String app_id;

    private String app_name;

    private String app_packagename;

    private String app_image;

    private String app_image_thumb;

    private String wallpaper_album;

    private String admob_banner;

    private String admob_inter;

    private String admob_native;

    /**
     * Kept as free text; nothing in this class limits it to a fixed set of values.
     */
    private String app_status;

    private String develop_name;

    private String app_version;

    /**
     * Stored as a string and never parsed here, so its format is whatever the setter was given.
     */
    private String update_date;

    private String replace_package;

    private String exchange_exit_id;

    private String exchange_tool_id;

    private String exchange_banner_id;

    private String exchange_left_menu_id;

    private String exchange_app_icon_id;

    private String ringtone_album;

    /**
     * A single string; any structure inside it is left to the code that reads it.
     */
    private String app_config;

    private String message_vietnam;

    private String message_english;

    private String start_app_id;

    /**
     * Leaves every field null, so an instance can be created empty and then filled through the
     * setters.
     */
    public AppDetail() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Stores the given reference as is, without a copy or a check, so passing null clears the id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_packagename() {
        return app_packagename;
    }

    public void setApp_packagename(String app_packagename) {
        this.app_packagename = app_packagename;
    }

    public String getApp_image() {
        return app_image;
    }

    public void setApp_image(String app_image) {
        this.app_image = app_image;
    }

    public String getApp_image_thumb() {
        return app_image_thumb;
    }

    public void setApp_image_thumb(String app_image_thumb) {
        this.app_image_thumb = app_image_thumb;
    }

    public String getWallpaper_album() {
        return wallpaper_album;
    }

    public void setWallpaper_album(String wallpaper_album) {
        this.wallpaper_album = wallpaper_album;
    }

    public String getAdmob_banner() {
        return admob_banner;
    }

    public void setAdmob_banner(String admob_banner) {
        this.admob_banner = admob_banner;
    }

    public String getAdmob_inter() {
        return admob_inter;
    }

    public void setAdmob_inter(String admob_inter) {
        this.admob_inter = admob_inter;
    }

    public String getAdmob_native() {
        return admob_native;
    }

    public void setAdmob_native(String admob_native) {
        this.admob_native = admob_native;
    }

    public String getApp_status() {
        return app_status;
    }

    public void setApp_status(String app_status) {
        this.app_status = app_status;
    }

    public String getDevelop_name() {
        return develop_name;
    }

    public void setDevelop_name(String develop_name) {
        this.develop_name = develop_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getReplace_package() {
        return replace_package;
    }

    public void setReplace_package(String replace_package) {
        this.replace_package = replace_package;
    }

    public String getExchange_exit_id() {
        return exchange_exit_id;
    }

    public void setExchange_exit_id(String exchange_exit_id) {
        this.exchange_exit_id = exchange_exit_id;
    }

    public String getExchange_tool_id() {
        return exchange_tool_id;
    }

    public void setExchange_tool_id(String exchange_tool_id) {
        this.exchange_tool_id = exchange_tool_id;
    }

    public String getExchange_banner_id() {
        return exchange_banner_id;
    }

    public void setExchange_banner_id(String exchange_banner_id) {
        this.exchange_banner_id = exchange_banner_id;
    }

    public String getExchange_left_menu_id() {
        return exchange_left_menu_id;
    }

    public void setExchange_left_menu_id(String exchange_left_menu_id) {
        this.exchange_left_menu_id = exchange_left_menu_id;
    }

    public String getExchange_app_icon_id() {
        return exchange_app_icon_id;
    }

    public void setExchange_app_icon_id(String exchange_app_icon_id) {
        this.exchange_app_icon_id = exchange_app_icon_id;
    }

    public String getRingtone_album() {
        return ringtone_album;
    }

    public void setRingtone_album(String ringtone_album) {
        this.ringtone_album = ringtone_album;
    }

    public String getApp_config() {
        return app_config;
    }

    public void setApp_config(String app_config) {
        this.app_config = app_config;
    }

    public String getMessage_vietnam() {
        return message_vietnam;
    }

    public void setMessage_vietnam(String message_vietnam) {
        this.message_vietnam = message_vietnam;
    }

    public String getMessage_english() {
        return message_english;
    }

    public void setMessage_english(String message_english) {
        this.message_english = message_english;
    }

    public String getStart_app_id() {
        return start_app_id;
    }

    public void setStart_app_id(String start_app_id) {
        this.start_app_id = start_app_id;
    }

    @Override
    public String toString() {
        // Lists all 25 fields in the order they are declared. String values are wrapped in single
        // quotes and id is not. An unset string shows as 'null' and an empty one as ''. For
        // example, with id 7 and app_id abc set and nothing else, the text starts AppDetail{id=7,
        // app_id='abc', app_name='null'. A new field appears here only if it is added by hand.
        return "AppDetail{" +
                "id=" + id +
                ", app_id='" + app_id + '\'' +
                ", app_name='" + app_name + '\'' +
                ", app_packagename='" + app_packagename + '\'' +
                ", app_image='" + app_image + '\'' +
                ", app_image_thumb='" + app_image_thumb + '\'' +
                ", wallpaper_album='" + wallpaper_album + '\'' +
                ", admob_banner='" + admob_banner + '\'' +
                ", admob_inter='" + admob_inter + '\'' +
                ", admob_native='" + admob_native + '\'' +
                ", app_status='" + app_status + '\'' +
                ", develop_name='" + develop_name + '\'' +
                ", app_version='" + app_version + '\'' +
                ", update_date='" + update_date + '\'' +
                ", replace_package='" + replace_package + '\'' +
                ", exchange_exit_id='" + exchange_exit_id + '\'' +
                ", exchange_tool_id='" + exchange_tool_id + '\'' +
                ", exchange_banner_id='" + exchange_banner_id + '\'' +
                ", exchange_left_menu_id='" + exchange_left_menu_id + '\'' +
                ", exchange_app_icon_id='" + exchange_app_icon_id + '\'' +
                ", ringtone_album='" + ringtone_album + '\'' +
                ", app_config='" + app_config + '\'' +
                ", message_vietnam='" + message_vietnam + '\'' +
                ", message_english='" + message_english + '\'' +
                ", start_app_id='" + start_app_id + '\'' +
                '}';
    }
}
