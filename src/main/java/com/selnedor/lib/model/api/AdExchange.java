/*
 * Extends AppLatest with three more strings, app_name_vi plus English and Vietnamese message text.
 * Each is exposed through a plain getter and setter, with no checks or defaults.
 */
package com.selnedor.lib.model.api;

public class AdExchange extends AppLatest {

    private String app_name_vi;

    private String message_english;

    private String message_vietnam;

    public String getApp_name_vi() {
        return app_name_vi;
    }

    public void setApp_name_vi(String app_name_vi) {
        this.app_name_vi = app_name_vi;
    }

    public String getMessage_english() {
        return message_english;
    }

    public void setMessage_english(String message_english) {
        this.message_english = message_english;
    }

    public String getMessage_vietnam() {
        return message_vietnam;
    }

    public void setMessage_vietnam(String message_vietnam) {
        this.message_vietnam = message_vietnam;
    }
}
