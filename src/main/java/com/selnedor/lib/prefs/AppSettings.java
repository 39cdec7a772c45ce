/*
 * Keeps app settings in one process-wide object backed by a preference store. getInstance creates
 * that object once and records the context, then initPrefs opens the store that every accessor
 * reads and writes. Each getter returns a fixed default when nothing is stored under its key. Most
 * keys are string fields in this class and a few come from PrefKeys, while some are built by
 * appending a url, prefix or file name to a base key. A group of public static strings holds
 * values in memory only, outside the store.
 */
package com.selnedor.lib.prefs;

import android.content.Context;

import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;

public class AppSettings {
    /**
     * Static, so every caller in the process shares this one object and the one store behind it.
     */
    protected static AppSettings instance;
    /**
     * Set only by the first getInstance call; later calls keep this context.
     */
    protected static Context context;
    protected static PrefStore prefs;

    /**
     * Reads the static context, so it depends on getInstance having stored one first; calling it
     * again replaces the store that every accessor shares.
     */
    public void initPrefs() {
        prefs = PrefStore.getInstance(context);
    }

    // Lazily creates the shared instance and its preference store on first use
    public static AppSettings getInstance(Context context) {
        // The context argument is used only while no instance exists; a later call with a
        // different context returns the first object unchanged.
        if (instance == null) {
            instance = new AppSettings();
            AppSettings.context = context;
            instance.initPrefs();
        }
        return instance;
    }

    /**
     * Fields without a modifier have package access, so other classes in com.selnedor.lib.prefs
     * can read them; changing a key's text leaves values saved under the old text out of reach of
     * these accessors.
     */
    String keyAcceptPrivacy = "KEY_ACCEPT_PRIVACY";
    /**
     * These start empty each time the class loads, and no method here copies them to or from the
     * store.
     */
    public static String firstSharedText = "";
    public static String secondSharedText = "";
    public static String thirdSharedText = "";
    public static String fourthSharedText = "";
    public static String fifthSharedText = "";
    /**
     * The ad unit ids last received from the server, kept in memory only like the texts above.
     */
    public static String currentBannerId = "";
    /**
     * setInterId and getInterId use the stored entry, not this field, so the two values can
     * differ.
     */
    public static String currentInterId = "";
    String keyPrefShowAd = "KEY_PREF_SHOWAD";
    String keyNextShowAd = "KEY_NEXT_SHOW_AD";
    String keyLastSyncPrefix = "KEY_LAST_SYNC_PREFIX";
    /**
     * Public and static, unlike the other keys, so outside code can reach it, for example to pass
     * it to setFlag.
     */
    public static String keyNoDownloadPopup = "KEY_NO_DOWNLOAD_POPUP";
    String keyFreeLesson = "KEY_FREE_LESSON";
    String keyLang = "KEY_LANG";
    String keyLangPos = "KEY_LANG_POS";
    String keyFloatPositionY = "KEY_FLOAT_POSITION_Y";
    String keyFloatPositionX = "KEY_FLOAT_POSITION_X";
    String keyVocsListPosPrefix = "KEY_VOCS_LIST_POS_PREFIX";
    String keyVocPos = "KEY_VOC_POS";
    String keyAutoUpdateApp = "KEY_AUTO_UPDATE_APP";
    String keyLastUpdateAppExchange = "KEY_LAST_UPDATE_APP_EXCHANGE";
    String keyLastUpdatePopupAds = "KEY_LAST_UPDATE_POPUP_ADS";

    /**
     * Returns 0 until a time has been stored under keyNextShowAd.
     */
    public long getNextShowAdTime() {
        return prefs.getLong(keyNextShowAd, 0L);
    }

    public boolean isPrivacyAccepted() {
        return prefs.getBoolean(keyAcceptPrivacy, false);
    }

    public void setPrivacyAccepted(boolean acceptPrivacy) {
        prefs.putBoolean(keyAcceptPrivacy, acceptPrivacy);
    }

    String keyAppConfigData = "KEY_APP_CONFIG_DATA";
    String keyNeedUpdateApp = "KEY_NEED_UPDATE_APP";
    String keyNativeId = "KEY_NATIVE_ID";
    String keyInterId = "KEY_INTER_ID";

    String keyAdsBannerId = "KEY_ADS_BANNER_ID";
    String keyLastUpdateData = "KEY_LAST_UPDATE_DATA";
    String keyLastNewVersion = "KEY_LAST_NEW_VERSION";
    String keyShowRateApp = "KEY_SHOW_RATE_APP";
    String keyEnableAudio = "KEY_ENABLE_AUDIO";
    String keyFileCategoryAppExchange = "KEY_FILE_CATEGORY_APP_EXCHANGE";
    String keyOpenCounter = "KEY_OPEN_COUNTER";
    String keyDateFirstLaunch = "KEY_DATE_FIRST_LAUNCH";
    String keyDoNotShowRateApp = "KEY_DO_NOT_SHOW_RATE_APP";
    String keyAdsExitApp = "KEY_ADS_EXIT_APP";
    String keyAdmobAppId = "KEY_ADMOB_APP_ID";
    String keyAdmobBannerDelay = "KEY_ADMOB_BANNER_DELAY";
    String keyAdmobInterstitialDelay = "KEY_ADMOB_INTERSTITIAL_DELAY";
    String keyDownloadLocation = "KEY_DOWNLOAD_LOCATION";
    String keyPriority = "KEY_PRIORITY";
    String keyAlbumWallpapers = "KEY_ALBUM_WALLPAPERS";
    String keyRingtones = "KEY_RINGTONES";
    String keyDeveloperId = "KEY_DEVELOPER_ID";
    String keyAppIcon = "KEY_APP_ICON";
    String keyMessageUpdateVn = "KEY_MESSAGE_UPDATE_VN";
    String keyMessageUpdateEn = "KEY_MESSAGE_UPDATE_EN";
    String keyCategoryApp = "KEY_CATEGORY_APP";

    String keyLastTimeShowRate = "KEY_LAST_TIME_SHOW_RATE";
    String keyAdExchangeExit = "KEY_AD_EXCHANGE_EXIT";
    String keyAdExchangeLeft = "KEY_AD_EXCHANGE_LEFT";
    String keyAdExchangeFullScreen = "KEY_AD_EXCHANGE_FULL_SCREEN";
    String keyAdExchangeCategory = "KEY_AD_EXCHANGE_CATEGORY";
    String keyAdExchangeInApp = "KEY_AD_EXCHANGE_IN_APP";

    String keyLastSyncConfig = "KEY_LAST_SYNC_CONFIG";
    /**
     * These two hold file names, not preference keys.
     */
    String appExchangeCategoryToolFile = "app_exchange_category_tool.json";
    String appExchangeCategoryWallpaperFile = "app_exchange_category_wallpaper.json";
    String keyLastuseYyyymmdd = "KEY_LASTUSE_YYYYMMDD";
    String keyDateUsed = "KEY_DATE_USED";


    /**
     * The keys from here down are private, so only this class's own accessors use them.
     */
    private String keyAppStatus = "key_app_status";
    private String keyReplacePackage = "key_replace_package";
    private String keyExchangeExitId = "key_exchange_exit_id";
    private String keyExchangeToolId = "key_exchange_tool_id";
    private String keyExchangeBannerId = "key_exchange_banner_id";
    private String keyExchangeLeftMenuId = "key_exchange_left_menu_id";
    private String keyExchangeAppIconId = "key_exchange_app_icon_id";
    private String keyDefaultConfig = "key_default_config";
    private String keyAdFullExit = "key_ad_full_exit";
    private String keyAdFullWelcome = "key_ad_full_welcome";
    private String keyStartAppId = "key_start_app_id";
    private String keyFileDownloadedPrefix = "key_file_downloaded_";
    private String keyRetryCount = "key_retry_count";

    /**
     * Defaults to 1 until setNewVersion stores a value.
     */
    public int getNewVersion() {
        return prefs.getInt(keyLastNewVersion, 1);
    }

    public void setNewVersion(int version) {
        prefs.putInt(keyLastNewVersion, version);
    }

    public String getAdmobAppId() {
        // this.prefs refers to the same static store as the unqualified prefs used elsewhere.
        return this.prefs.getString(keyAdmobAppId, "");
    }

    /**
     * Reads the stored banner id, which is independent of the in-memory currentBannerId.
     */
    public String getAdsBannerId() {
        return this.prefs.getString(keyAdsBannerId, "");
    }

    public void setAdsBannerId(String id) {
        this.prefs.putString(keyAdsBannerId, id);
    }

    public String getInterId() {
        return this.prefs.getString(keyInterId, "");
    }

    public void setInterId(String id) {
        this.prefs.putString(keyInterId, id);
    }

    public void setNativeId(String id) {
        this.prefs.putString(keyNativeId, id);
    }

    /**
     * Returns 0 when nothing has been stored; this class has no setter for this key.
     */
    public int getAdsExitApp() {
        return prefs.getInt(keyAdsExitApp, 0);
    }

    public boolean isNeedUpdateApp() {
        return prefs.getBoolean(keyNeedUpdateApp, false);
    }

    public void setNeedUpdateApp(boolean value) {
        prefs.putBoolean(keyNeedUpdateApp, value);
    }

    public void setAppConfigData(String configData) {
        prefs.putString(keyAppConfigData, configData);
    }

    /**
     * Writes the bare key, which is separate from the per-url entries below.
     */
    public void setLastUpdateAppExchange(int dayOfYear) {
        prefs.putInt(keyLastUpdateAppExchange, dayOfYear);
    }

    /**
     * The per-url key is the base key with the url appended and no separator. For example,
     * "http://x/a.json" reads "KEY_LAST_UPDATE_APP_EXCHANGEhttp://x/a.json".
     */
    public int getLastUpdateAppExchange(String url) {
        return prefs.getInt(keyLastUpdateAppExchange + url, 0);
    }

    /**
     * Writes the entry that getLastUpdateAppExchange(url) reads, so a url never written here reads
     * back as 0.
     */
    public void setLastUpdateAppExchange(int dayOfYear, String url) {
        prefs.putInt(keyLastUpdateAppExchange + url, dayOfYear);
    }

    public void setAutoUpdateApp(boolean value) {
        prefs.putBoolean(keyAutoUpdateApp, value);
    }

    /**
     * Only stores and returns the count; the caller does any increment, e.g.
     * setOpenCounter(getOpenCounter() + 1) turns 3 into 4.
     */
    public int getOpenCounter() {
        return prefs.getInt(keyOpenCounter, 0);
    }

    public void setOpenCounter(int value) {
        prefs.putInt(keyOpenCounter, value);
    }


    /**
     * Returns 0 until setDateFirstLaunch stores a value, so 0 marks that no date has been saved.
     */
    public long getDateFirstLaunch() {
        return prefs.getLong(keyDateFirstLaunch, 0L);
    }

    public void setDateFirstLaunch(long value) {
        prefs.putLong(keyDateFirstLaunch, value);
    }


    public String getDownloadLocation() {
        return prefs.getString(keyDownloadLocation, "");
    }

    /**
     * Writes a boolean under any key the caller gives, with no check against the keys defined in
     * this class.
     */
    public void setFlag(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public String getAdExchangeFullScreen() {
        return prefs.getString(keyAdExchangeFullScreen, "");
    }


    public String getAdExchangeCategory() {
        return prefs.getString(keyAdExchangeCategory, "");
    }


    public String getAdExchangeInApp() {
        return prefs.getString(keyAdExchangeInApp, "");
    }


    /**
     * Defaults to -1 rather than 0, so a stored 0 can be told apart from a priority that was never
     * set.
     */
    public int getPriority() {
        return prefs.getInt(keyPriority, -1);
    }

    public void setPriority(int value) {
        prefs.putInt(keyPriority, value);
    }

    public void setAlbumWallpapers(String value) {
        prefs.putString(keyAlbumWallpapers, value);
    }

    public void setRingtones(String value) {
        prefs.putString(keyRingtones, value);
    }

    public String getDeveloperId() {
        return prefs.getString(keyDeveloperId, "");
    }

    public void setDeveloperId(String value) {
        prefs.putString(keyDeveloperId, value);
    }


    public String getAppIcon() {
        return prefs.getString(keyAppIcon, "");
    }


    public String getMessageUpdateVn() {
        return prefs.getString(keyMessageUpdateVn, "");
    }

    public void setMessageUpdateVn(String value) {
        prefs.putString(keyMessageUpdateVn, value);
    }

    public String getMessageUpdateEn() {
        return prefs.getString(keyMessageUpdateEn, "");
    }

    public void setMessageUpdateEn(String value) {
        prefs.putString(keyMessageUpdateEn, value);
    }

    public void setCategoryApp(String value) {
        prefs.putString(keyCategoryApp, value);
    }


    /**
     * These options use keys from PrefKeys; of the three, only the third has a getter here, and it
     * defaults to 1.
     */
    public void setFirstIntOption(int value) {
        prefs.putInt(PrefKeys.KEY_FIRST_INT_OPTION, value);
    }

    public void setSecondIntOption(int value) {
        prefs.putInt(PrefKeys.KEY_SECOND_INT_OPTION, value);
    }

    public int getThirdIntOption() {
        return prefs.getInt(PrefKeys.KEY_THIRD_INT_OPTION, 1);
    }

    public void setThirdIntOption(int value) {
        prefs.putInt(PrefKeys.KEY_THIRD_INT_OPTION, value);
    }

    // Comma-separated "packageName:title" entries
    public String getDefaultAppList() {
        // The built-in four-entry list is returned only while nothing is stored under
        // KEY_APP_LIST; once setDefaultAppList has written a value, that value replaces it whole.
        return prefs.getString(PrefKeys.KEY_APP_LIST, "com.example.ielts.tips.ieltsvocabularies:Ielts Vocabulary,com.battery.history.indicator:Battery Widget,com.example.browser:Bit Browser,com.pro.app.compass:Compass 360");
    }

    public void setDefaultAppList(String appList) {
        prefs.putString(PrefKeys.KEY_APP_LIST, appList);
    }

    public String getTextOption() {
        return prefs.getString(PrefKeys.KEY_TEXT_OPTION, "");
    }

    public void setTextOption(String value) {
        prefs.putString(PrefKeys.KEY_TEXT_OPTION, value);
    }

    /**
     * Each prefix has its own timestamp; for example, prefix "ads" reads KEY_LAST_SYNC_CONFIGads,
     * and a prefix never written reads 0.
     */
    public long getLastSyncConfig(String prefix) {
        return prefs.getLong(keyLastSyncConfig + prefix, 0L);
    }

    public void setLastSyncConfig(long lastSyncTime, String prefix) {
        prefs.putLong(keyLastSyncConfig + prefix, lastSyncTime);
    }


    public String getLastUseYyyymmdd() {
        return prefs.getString(keyLastuseYyyymmdd, "");
    }

    public void setLastUseYyyymmdd(String value) {
        prefs.putString(keyLastuseYyyymmdd, value);
    }

    /**
     * Returns 0 until setDateUsed has stored a count.
     */
    public int getDateUsed() {
        return prefs.getInt(keyDateUsed, 0);
    }

    public void setDateUsed(int value) {
        prefs.putInt(keyDateUsed, value);
    }


    /**
     * Like the exchange id getters below it, this returns an empty string when nothing is stored.
     */
    public String getAppStatus() {
        return prefs.getString(keyAppStatus, "");
    }

    public void setAppStatus(String status) {
        prefs.putString(keyAppStatus, status);
    }

    public String getReplacePackage() {
        return prefs.getString(keyReplacePackage, "");
    }

    public void setReplacePackage(String id) {
        prefs.putString(keyReplacePackage, id);
    }

    public String getExchangeExitId() {
        return prefs.getString(keyExchangeExitId, "");
    }

    public void setExchangeExitId(String id) {
        prefs.putString(keyExchangeExitId, id);
    }

    public String getExchangeToolId() {
        return prefs.getString(keyExchangeToolId, "");
    }

    public void setExchangeToolId(String id) {
        prefs.putString(keyExchangeToolId, id);
    }


    public String getExchangeBannerId() {
        return prefs.getString(keyExchangeBannerId, "");
    }

    public void setExchangeBannerId(String id) {
        prefs.putString(keyExchangeBannerId, id);
    }

    public String getExchangeLeftMenuId() {
        return prefs.getString(keyExchangeLeftMenuId, "");
    }

    public void setExchangeLeftMenuId(String id) {
        prefs.putString(keyExchangeLeftMenuId, id);
    }

    public String getExchangeAppIconId() {
        return prefs.getString(keyExchangeAppIconId, "");
    }

    public void setExchangeAppIconId(String id) {
        prefs.putString(keyExchangeAppIconId, id);
    }

    public void setDefaultConfig(boolean value) {
        prefs.putBoolean(keyDefaultConfig, value);
    }

    /**
     * Returns 0 when no value has been stored.
     */
    public int getAdExchangeExit() {
        return prefs.getInt(keyAdExchangeExit, 0);
    }

    public void setAdExchangeExit(int value) {
        prefs.putInt(keyAdExchangeExit, value);
    }

    /**
     * Both full-screen settings have only setters in this class.
     */
    public void setAdFullExit(int value) {
        prefs.putInt(keyAdFullExit, value);
    }

    public void setAdFullWelcome(int value) {
        prefs.putInt(keyAdFullWelcome, value);
    }

    public void setStartAppId(String id) {
        prefs.putString(keyStartAppId, id);
    }

    /**
     * The key is the prefix followed by the file name, e.g. "key_file_downloaded_a.json".
     */
    public void setFileDownloaded(String fileName, boolean value) {
        prefs.putBoolean(keyFileDownloadedPrefix + fileName, value);
    }

    /**
     * Stores the count as given; no reset or increment happens here.
     */
    public void setRetryCount(int value) {
        prefs.putInt(keyRetryCount, value);
    }


}
