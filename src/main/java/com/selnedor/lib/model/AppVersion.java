/*
 * Fields are package-private with no getters, so outside this package the values are read only
 * through toString.
 */
package com.selnedor.lib.model;

/**
 * A version of an app with its update messages in English and Vietnamese.
 */
public class AppVersion {
    int versionCode;
    String versionName;
    String messageEnglish;
    String messageVietnam;

    public AppVersion(int versionCode, String versionName, String messageEnglish, String messageVietnam) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.messageEnglish = messageEnglish;
        this.messageVietnam = messageVietnam;
    }

    @Override
    public String toString() {
        // For (3, "1.2", "a", "b") this gives AppVersion{versionCode=3, versionName='1.2',
        // messageEnglish='a', messageVietnam='b'}; a null string prints as 'null'.
        return "AppVersion{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", messageEnglish='" + messageEnglish + '\'' +
                ", messageVietnam='" + messageVietnam + '\'' +
                '}';
    }
}
