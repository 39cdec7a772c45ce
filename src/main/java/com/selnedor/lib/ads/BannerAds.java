/*
 * Shows the library's own banner ads in a container layout, rotating a random preloaded banner
 * image at a fixed interval and telling the owner through BannerHideListener when a banner's
 * display time ends. The constructor sizes the banner, then either downloads the banner list on a
 * background thread or reuses the copy cached in PrefStore. Both paths end in loadCachedBanners,
 * which drops installed and already shown apps and preloads every image URL. scheduleBanner starts
 * a Timer whose task posts showBanner to the handler, and showBanner picks a preloaded image, adds
 * it to the container once its bitmap arrives and posts the hide callbacks. bannerData is static,
 * so every instance sees the last downloaded or cached text.
 */
package com.selnedor.lib.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.solsalio.ads.AppConfigService;
import com.solsalio.ads.AppLauncher;
import com.google.android.gms.ads.AdView;
import com.selnedor.lib.FileDownloader;
import com.selnedor.lib.AppStore;
import com.selnedor.lib.Logger;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.data.BannerItem;
import com.selnedor.lib.model.AppInfo;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BannerAds {

    public static String bannerData = "";
    private BannerHideListener listener;
    public void setListener(BannerHideListener listener){
        this.listener = listener;
    }
    public interface BannerHideListener{
        void hide();
    }

    ImageView bannerView;
    /**
     * The time showBanner started loading the current image. The bitmap callback uses it to
     * shorten the hide delay when loading took longer than displayDuration.
     */
    long shownTime;
    int interval;

    List<BannerItem> bannerList;
    BannerItem currentBanner;
    Random random = new Random();
    final int loadTimeout = 15000;
    /**
     * The minimum gap in milliseconds since the last displayed banner, whose time is stored under
     * lastShowKey, before showBanner shows another one.
     */
    final int minInterval = 10000;
    /**
     * Also the floor for the timer period: scheduleBanner raises any smaller interval to 40000 ms.
     */
    final int defaultInterval = 40000;
    /**
     * How long a banner stays before the hide listener runs. It drops to 15000 ms if the
     * constructor's sizing code throws.
     */
    int displayDuration = 20000;
    int bannerHeight = 0;
    boolean hasBannerData = false;
    /**
     * Set when showBanner starts a load and cleared by the bitmap callback. The default hide
     * runnable only calls the listener while it is still set.
     */
    boolean isDisplayed = false;
    public boolean isScheduled = false;

    Timer timer = new Timer();

    int loadedCount;
    int shownCount;
    /**
     * URLs whose bitmaps preloadImages received with a positive height. While this list is
     * non-empty, showBanner only picks images that are in it.
     */
    List<String> loadedImageUrls;
    AdView adView;
    Context context;
    Handler handler;
    PrefStore prefs;

    /**
     * Preference keys for the day of year of the last download, the cached banner text and the
     * time of the last shown banner.
     */
    String loadTimeKey = "KEY_BannerAds_load";
    String bannerDataKey = "key_BannerAds_data";
    String bannerPath;
    String lastShowKey = "key_last_show_banner";
    RelativeLayout.LayoutParams layoutParams;
    AQuery imageLoader;
    RelativeLayout container;

    public static BannerAds create(Context context, AdView adView, Handler handler, String path, RelativeLayout container) {
        return new BannerAds(context, adView, handler, path, container);
    }

    public BannerAds(Context context, AdView adView, Handler handler, String path, RelativeLayout container) {
        super();
        Logger.log("Init Banner");
        loadedImageUrls = new LinkedList<>();
        this.adView = adView;
        this.context = context;
        this.handler = handler;
        this.container = container;
        imageLoader = new AQuery(context);
        try {
            bannerPath = path;
            prefs = new PrefStore(context);
            // The banner is 25dp tall in landscape and 50dp otherwise, so 50dp at density 2.0
            // gives 100 px. If the adView's layout height is larger, the adView's measured height
            // is used instead.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bannerHeight = dpToPx(context, 25);
            } else {
                bannerHeight = dpToPx(context, 50);
            }
            if (adView.getLayoutParams().height > bannerHeight) {
                bannerHeight = adView.getHeight();
            }
        } catch (Exception ex) {
            displayDuration = 15000;
            ex.printStackTrace();
        }
        // Full-width params, centred horizontally, with the height fixed to bannerHeight. They are
        // reused for every banner added to the container.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.height = bannerHeight;

        // Without a container nothing is loaded, so bannerList stays null and showBanner falls
        // through to showing adView.
        if (container != null) {
            // Banner data is downloaded at most once per day
            Calendar c = Calendar.getInstance();
            // For example, a stored day of 45 and a current day of 45 reuses the cached text. Any
            // other day downloads again, including the first run, when the stored default is 0.
            if (c.get(Calendar.DAY_OF_YEAR) != prefs.getInt(loadTimeKey, 0)) {
                loadSelfBanner();
            } else {
                bannerData = prefs.getString(bannerDataKey, "");
                Logger.log("Downloaded Banner Data Ads: " + bannerData);
                loadCachedBanners();
            }
        }
    }

    private void loadSelfBanner() {
        // The download runs on its own thread from a path built from the server URL, the ads path
        // and bannerPath. SelfBannerLoadCallback receives the text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileDownloader downloader = new FileDownloader();
                    String path = PrefKeys.serverUrl + PrefKeys.adsPath + bannerPath;
                    Logger.log("Load Self Banner: path:" + path);
                    downloader.download(path, new SelfBannerLoadCallback());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Removes, in place, every banner whose package name matches an installed app ignoring case,
     * and returns the same list. Null or empty input, or no installed apps, returns the input
     * untouched. j steps back after each removal so the element that shifted into slot j is still
     * checked.
     */
    public static List<BannerItem> removeInstalledApps(List<BannerItem> listAds) {
        List<AppInfo> installedApps = AppConfigService.getInstalledApps();
        if (listAds != null && listAds.size() > 0 && installedApps != null && installedApps.size() > 0) {
            for (int i = 0; i < installedApps.size(); i++) {
                for (int j = 0; j < listAds.size(); j++) {
                    if (listAds.get(j).getPackageName().equalsIgnoreCase(installedApps.get(i).packageName)) {
                        listAds.remove(j);
                        j--;
                    }
                }
            }
        }
        return listAds;
    }

    private synchronized void loadCachedBanners() {
        // Text of 10 characters or fewer counts as no data and leaves hasBannerData false.
        if (bannerData != null && bannerData.length() > 10) {
            bannerList = AppStore.parseBanners(bannerData);
            if (bannerList != null) {
                String displayedApps = prefs.getString(PrefKeys.displayedAppsKey, "");

                List<BannerItem> back = new LinkedList<>();
                bannerList = removeInstalledApps(bannerList);

                //Keep a copy of the list before filtering displayed apps
                for (int i = 0; i < bannerList.size(); i++) {
                    back.add(new BannerItem(bannerList.get(i)));
                }

                if (bannerList != null && bannerList.size() > 0) {
                    //Filter out apps whose banners were already displayed
                    for (int i = 0; i < bannerList.size(); i++) {
                        if (displayedApps.contains(bannerList.get(i).getPackageName())) {
                            Logger.log("Banner---Filter:remove displayed app:" + bannerList.get(i).getPackageName());
                            bannerList.remove(i);
                            i--;
                        }
                    }

                    // If every remaining app was already shown, the shown-apps preference is reset
                    // and the copy taken before this filter is restored, so the rotation starts
                    // over. For example, three banners that are all listed as shown come back as
                    // all three.
                    if (bannerList == null || bannerList.size() == 0) {
                        prefs.putString(PrefKeys.displayedAppsKey, "");
                        bannerList = back;
                        Logger.logError("listAds empty after filter displayed app, clone previous list");
                    }
                    preloadImages();
                    // hasBannerData is set only once a non-empty list has been kept and its images
                    // requested.
                    hasBannerData = true;
                } else {
                    Logger.logError("listAds empty after filter installed app, return");
                }
            }
        }
    }

    private void preloadImages() {
        // Each image URL is fetched into a throwaway ImageView at a 480 px target width with
        // memory and file caching, so later loads in showBanner can come from the cache. Only
        // bitmaps with a positive height are recorded in loadedImageUrls.
        if (bannerList == null || bannerList.size() <= 0) return;
        AQuery loader = new AQuery(context);
        for (BannerItem banner : bannerList) {
            List<String> urls = banner.getImages();
            for (String url : urls) {
                loader.id(new ImageView(context))
                        .image(url, true, true, 480, 0, new com.androidquery.callback.BitmapAjaxCallback() {
                            @Override
                            public void callback(String url, ImageView imageView, Bitmap bitmap, com.androidquery.callback.AjaxStatus status) {
                                if (bitmap != null && bitmap.getHeight() > 0) {
                                    loadedImageUrls.add(url);
                                    Logger.log("Feed Ads oke for " + url);
                                }
                            }
                        });
            }
        }
    }


    public void scheduleBanner(int interval) {
        // Only the first call starts the timer; later calls just log. For example,
        // scheduleBanner(15000) runs every 40000 ms, while 60000 is kept. The first run happens at
        // once because the delay is 0.
        if (!isScheduled) {
            isScheduled = true;
            this.interval = interval;
            if (interval < defaultInterval) {
                this.interval = defaultInterval;
            }
            Logger.log("Scheduler showBanner in " + this.interval);
            timer.scheduleAtFixedRate(timerTask, 0, this.interval);
        } else {
            Logger.log("Banner already show interval, do nothing now");
        }
    }

    /**
     * Ends the rotation for good, and a later scheduleBanner does nothing; the owner calls it when
     * its screen is destroyed.
     */
    public void cancelSchedule() {
        isScheduled = true;
        timer.cancel();
    }

    /**
     * Runs on the Timer's background thread and only posts showBanner to the handler, so the view
     * work in showBanner happens on the handler's thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showBanner();
                }
            });
        }
    };

    /**
     * Returns false on every path. Installed apps are removed again on each call, and the method
     * stops early while the container is present but not VISIBLE.
     */
    public synchronized boolean showBanner() {
        Logger.log("showBanner");

        bannerList = removeInstalledApps(bannerList);
        if (container != null && container.getVisibility() != RelativeLayout.VISIBLE) {
            Logger.log("Adholder not visible, not show banner!!!");
            return false;
        }
        long lastShowBanner = prefs.getLong(lastShowKey, 0L);
        // For example, a banner shown 8000 ms ago is within minInterval, so adView is made visible
        // and enabled instead.
        if ((System.currentTimeMillis() - lastShowBanner) > minInterval) {
            if (bannerList != null && bannerList.size() > 0) {
                boolean isLoaded = true;
                String bannerUrl = "noimageurl";
                int i = 0;
                // Pick a random banner image that has already been preloaded
                while (loadedImageUrls.size() > 0 && !loadedImageUrls.contains(bannerUrl) && i < bannerList.size() * 4) {
                    // With 3 banners the loop tries up to 12 random banner and image pairs and
                    // stops at the first URL found in loadedImageUrls. isLoaded becomes false only
                    // if the twelfth pick is still not preloaded.
                    int randIdx = random.nextInt(bannerList.size());
                    currentBanner = bannerList.get(randIdx);
                    List<String> urls = currentBanner.getImages();
                    int randUrlIdx = random.nextInt(urls.size());
                    bannerUrl = urls.get(randUrlIdx);
                    i++;
                    if (i >= bannerList.size() * 4 && !loadedImageUrls.contains(bannerUrl)) {
                        isLoaded = false;
                    }
                }

                if (!isLoaded) {
                    // When the tries run out, a random banner is chosen with one of its own images.
                    int randIdx = random.nextInt(bannerList.size());
                    currentBanner = bannerList.get(randIdx);
                    bannerUrl = currentBanner.getImages().get(random.nextInt(currentBanner.getImages().size()));
                }

                if (currentBanner != null) {
                    Logger.log("Load banner completed " + currentBanner.getPackageName());

                    bannerView = new ImageView(context);
                    bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBannerClick();
                        }
                    });

                    // shownTime is taken before the asynchronous load, so the callback can measure
                    // how long the load took.
                    shownTime = System.currentTimeMillis();
                    imageLoader
                            .id(bannerView)
                            .image(bannerUrl, true, true, 480, 0, new com.androidquery.callback.BitmapAjaxCallback() {
                                @Override
                                public void callback(String url, ImageView iv, Bitmap bm, com.androidquery.callback.AjaxStatus status) {
                                    Logger.log("BitmapAjaxCallback for " + url);
                                    if (bm == null) {
                                        Logger.log("Bitmap null, visible adview");
                                    } else {
                                        Logger.log("load Bitmap oke, adview GONE");
                                        // The container is cleared before the new banner is added,
                                        // so it holds one banner at a time. lastShowKey is written
                                        // only when a bitmap arrives, so a failed load does not
                                        // start the minInterval gap.
                                        container.removeAllViewsInLayout();
                                        iv.setImageBitmap(bm);

                                        prefs.putLong(lastShowKey, System.currentTimeMillis());
                                        int hideDelay = displayDuration;
                                        long showed = System.currentTimeMillis() - shownTime;
                                        // For example, with displayDuration at 20000, a load that
                                        // took 25000 ms halves the delay to 10000 ms.
                                        if (displayDuration < showed) {
                                            Logger.log("Timeout, adview is visible, need invisible it");
                                            hideDelay = displayDuration / 2;
                                        }
                                        if (container != null) {
                                            container.addView(bannerView, layoutParams);
                                        }
                                        // Clearing isDisplayed makes the default hide runnable
                                        // below skip the listener if it runs after this point.
                                        isDisplayed = false;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.log("displayed Banner expired and hide Banner, visible Adview");
                                                if (listener != null) {
                                                    listener.hide();
                                                }
                                                isDisplayed = false;
                                            }
                                        }, hideDelay);

                                    }
                                }
                            });

                    isDisplayed = true;
                    // This is the fallback hide after displayDuration. It calls the listener only
                    // if no bitmap callback has cleared isDisplayed, such as when the load returns
                    // a null bitmap.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDisplayed) {
                                Logger.log("Default hide Banner, visible Adview");
                                if (listener != null) {
                                    listener.hide();
                                }
                            }
                        }
                    }, displayDuration);
                }
            } else {
                // With no banners left, any earlier banner view is hidden and disabled, and adView
                // is shown and enabled.
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                    bannerView.setEnabled(false);
                    bannerView.setClickable(false);
                }
                Logger.log("List ads empty, nothing to show");
                if (adView != null) {
                    adView.setEnabled(true);
                    adView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            Logger.log("Banner shown at leat 30s ago. No quatar to show more");
            if (adView != null) {
                adView.setEnabled(true);
                adView.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    private int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Opens the current banner's app page, or the store front when no banner has been picked yet.
     * Any exception is printed and swallowed.
     */
    private void onBannerClick() {
        try {
            if (currentBanner != null) {
                AppLauncher.openAppPage(context, currentBanner.getPackageName());
            } else {
                AppLauncher.openStore(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class SelfBannerLoadCallback implements FileDownloader.Listener {

        @Override
        public void onLoadCompleted(String data) {
            Logger.log("Load Self Banner Inter:OnLoadIconAdsCompletedListener:" + data);

            // Text of 10 characters or fewer is ignored, and the stored day is not updated, so the
            // next construction tries the download again.
            if (data.length() > 10) {
                bannerData = data;
                prefs.putString(bannerDataKey, bannerData);
                Calendar c = Calendar.getInstance();
                prefs.putInt(loadTimeKey, c.get(Calendar.DAY_OF_YEAR));

                loadCachedBanners();
            } else {
                Logger.log("Banner---load data null");
            }
        }
    }
}
