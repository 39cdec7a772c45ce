/*
 * Fields keep the server's snake_case names and have only getters; AppFilter needs app_packagename
 * to be non-null.
 */
package com.selnedor.lib.model.api;

/**
 * An app as the server's app lists give it.
 */
public class AppLatest {

    private String app_name;

    private String app_packagename;

    private String app_image;

    public String getApp_name() {
        return app_name;
    }

    public String getApp_packagename() {
        return app_packagename;
    }

    public String getApp_image() {
        return app_image;
    }
}
