/*
 * Immutable holder: the constructor sets all three fields and nothing changes them afterwards.
 */
package com.selnedor.lib.data;

/**
 * A newer version named by the version file: the package to install and the update messages.
 */
public class UpdateInfo {
    private String packageName;
    private String messageEn;
    private String messageVn;

    /**
     * Values are stored as given, with no null check, so the getters may return null.
     */
    public UpdateInfo(String packageName, String messageEn, String messageVn) {
        this.packageName = packageName;
        this.messageEn = messageEn;
        this.messageVn = messageVn;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMessageEn() {
        return messageEn;
    }

    public String getMessageVn() {
        return messageVn;
    }
}
