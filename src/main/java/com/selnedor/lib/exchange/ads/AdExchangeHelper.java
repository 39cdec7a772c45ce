/*
 * All setters must run before load, which uses activity and containerId to find the container and
 * builds a new banner and interstitial on every call. isLoaded and show then work on the
 * interstitial from the latest load, and getAdView returns that load's banner.
 */
package com.selnedor.lib.exchange.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selnedor.lib.Logger;

/**
 * Network ads of a screen: a banner put into the container found by containerId and an
 * interstitial. The caller's interstitial unit comes as the fan id, its banner unit as the admob id.
 */
public class AdExchangeHelper {
    Context context;
    Activity activity;
    int containerId;
    String fanId;
    String admobId;
    AdView adView;
    InterstitialAd interstitialAd;

    public AdExchangeHelper(Context context) {
        this.context = context;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setFanId(String fanId) {
        this.fanId = fanId;
    }

    public void setAdmobId(String admobId) {
        this.admobId = admobId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the container's views by a new banner and loads it, then loads the interstitial.
     */
    public void load(int type) {
        // One listener serves both ads and only logs failures; nothing retries.
        AdListener failureLog = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.log("Ad failed to load, error " + errorCode);
            }
        };
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(admobId);
        adView.setAdListener(failureLog);
        // The view must exist in the activity's current layout, or the next line throws.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        // Cleared first so a second load replaces the earlier banner instead of adding another
        // beside it.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(fanId);
        interstitialAd.setAdListener(failureLog);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * False before any load, and while the newest interstitial has not finished loading.
     */
    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Must follow load, since interstitialAd is null until then; callers check isLoaded first.
     */
    public void show() {
        interstitialAd.show();
    }

    /**
     * The network banner view, which BannerAds shows again when it has no banner of its own.
     */
    public AdView getAdView() {
        return adView;
    }
}
