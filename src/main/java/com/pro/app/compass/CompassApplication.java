package com.pro.app.compass;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnedor.lib.Logger;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Application that keeps a static instance plus a locale and date formats captured once in
 * onCreate.
 */
public class CompassApplication extends Application {
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat dayFormat;
    Context appContext;
    public Locale locale;
    public static CompassApplication instance;

    public CompassApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.appContext = this;
        // The instance is set before any other setup so code reached during startup can already
        // use it.
        instance = this;

        try {
            // Runs only on API 26 and newer; any failure is logged and startup continues.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        FacebookSdk.sdkInitialize(this);
        Logger.init(this.getApplicationContext());
        Resources resources = this.getResources();
        Configuration conf = resources.getConfiguration();
        // The locale is read once here; the formats below keep it even if the configuration later
        // changes.
        this.locale = conf.locale;
        // SimpleDateFormat is not thread-safe, so these shared instances should be used from one
        // thread at a time.
        this.dayFormat = new SimpleDateFormat("EEE", this.locale);
        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", this.locale);
    }

    public void onLowMemory() {
        super.onLowMemory();
        this.clearImageCache();
    }

    /**
     * Exceptions are logged so that low-memory and trim callbacks never throw.
     */
    public void clearImageCache() {
        try {
            Logger.logDebug("clearMemoryCache...");
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Every trim level clears the cache, not only the severe ones.
     */
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        this.clearImageCache();
    }
}
