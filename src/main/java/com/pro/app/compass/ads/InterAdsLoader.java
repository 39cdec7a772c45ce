/*
 * Downloads the promotional ad list when the stored day-of-year differs from today's, keeps the
 * JSON in PrefStore, and builds adList from it for launchAd. On a mismatch, init downloads on a
 * background thread and AdsDownloadListener saves the data and the day; otherwise the cached JSON
 * is used. Both paths end in prepareAds, which drops ads for installed apps and for packages in
 * the ignored-apps preference, restores the list when nothing remains, and prefetches each image.
 * adsJson is static, so every instance shares its latest value.
 */
package com.pro.app.compass.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solsalio.ads.AppConfigService;
import com.selnedor.lib.FileDownloader;
import com.selnedor.lib.AppStore;
import com.selnedor.lib.Logger;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.data.AdItem;
import com.selnedor.lib.model.AppInfo;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class InterAdsLoader {
    public static String adsJson = "";
    AdItem currentAd;
    Context context;
    List<AdItem> adList;
    PrefStore prefs;
    /**
     * Holds the DAY_OF_YEAR of the last successful download. The fallback 0 matches no real day,
     * since days run from 1 to 366.
     */
    String loadDayKey = "key_load_inter";
    String dataKey = "key_inter_data";
    String pathSuffix;

    public InterAdsLoader(Context context, Handler handler, String pathSuffix) {
        init(context, handler, pathSuffix);
    }

    public void init(Context context, Handler fistResumeHandler, String pathSuffix) {

        try {
            Logger.info("Init Inter");
            this.context = context;
            this.pathSuffix = pathSuffix;

            prefs = new PrefStore(context);
            Calendar now = Calendar.getInstance();
            // Example: last download on day 45 and today is day 46, so the list is downloaded; on
            // day 45 itself the cached JSON is used.
            if (now.get(Calendar.DAY_OF_YEAR) != prefs.getInt(loadDayKey, 0)) {
                downloadAds();
            } else {
                adsJson = prefs.getString(dataKey, "");
                Logger.info("Downloaded Inter Ads: " + adsJson);
                prepareAds();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the request off the caller's thread. The URL is the library base URL, then the ads
     * path, then this loader's pathSuffix.
     */
    private void downloadAds() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    FileDownloader downloader = new FileDownloader();
                    String path = PrefKeys.baseUrl + PrefKeys.adsPath + pathSuffix;
                    Logger.info("Inter: path:" + path);
                    downloader.download(path, new AdsDownloadListener());
                } catch (Exception e) {
                    Logger.error(e);
                }

            }
        }).start();
    }


    /**
     * Removes every ad whose package matches an installed app, ignoring case. The j-- after a
     * removal keeps the index on the element that shifted into the freed slot, so adjacent matches
     * are not skipped.
     */
    private void filterInstalledApps() {
        List<AppInfo> apps = AppConfigService.getInstalledApps();
        if (adList != null && adList.size() > 0 && apps != null && apps.size() > 0) {

            for (int i = 0; i < apps.size(); i++) {
                for (int j = 0; j < adList.size(); j++) {
                    if (adList.get(j).getPackageName().equalsIgnoreCase(apps.get(i).packageName)) {
                        adList.remove(j);
                        j--;
                    }

                }
            }
        }

    }

    /**
     * synchronized together with launchAd, so a rebuild after a download and a launch do not
     * interleave on adList.
     */
    private synchronized void prepareAds() {
        try {
            // Data of 10 characters or fewer is treated as empty, the same threshold the listener
            // uses before saving.
            if (adsJson != null && adsJson.length() > 10) {
                adList = AppStore.parseAds(adsJson);
                filterInstalledApps();

                // Copies are made after the installed-app filter but before the ignored filter, so
                // the fallback never holds installed apps.
                List<AdItem> fallbackAds = new LinkedList<AdItem>();
                for (int i = 0; i < adList.size(); i++) {
                    fallbackAds.add(new AdItem(adList.get(i)));
                }


                String shownApps = prefs.getString(PrefKeys.keyIgnoredApps, "");
                if (adList != null && adList.size() > 0) {
                    for (int i = 0; i < adList.size(); i++) {

                        // Substring test against the stored list: ",a,b" removes the ads for a and
                        // b. The i-- rechecks the same index after a removal.
                        if (shownApps.contains(adList.get(i).getPackageName())) {
                            Logger.info("InterAds---Filter:remove displayed app:" + adList.get(i).getPackageName());
                            adList.remove(i);
                            i--;
                        }

                    }

                    // When every remaining ad has been shown, the ignored list is cleared and the
                    // copied list brings them back, so the rotation starts over.
                    if (adList == null || adList.size() == 0) {
                        prefs.putString(PrefKeys.keyIgnoredApps, "");
                        adList = fallbackAds;
                    }

                    // Images are only fetched here, with memory and file caching, so later loads
                    // of the same URLs can use the cache; the callback just logs.
                    showFeedAds();
                } else {
                    Logger.info("List Inter ads empty after fil installed, nothing to show");
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFeedAds() {
        try {

            if (adList != null && adList.size() > 0) {
                AQuery loader = new AQuery(context);
                for (AdItem ads : adList) {
                    ImageView img = new ImageView(context);
                    loader.id(img).image(ads.getImage(), true, true, 480, 0, new BitmapAjaxCallback() {

                        @Override
                        public void callback(String imageUrl, ImageView view,
                                             Bitmap loadedBitmap, AjaxStatus status) {
                            if (loadedBitmap != null && loadedBitmap.getHeight() > 0) {

                                Logger.info("Feed Ads oke for " + imageUrl);
                            }

                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always takes the first remaining ad and stores the current time under keyLastShown before
     * starting. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
     */
    public synchronized void launchAd(Class<?> prefferedActivity) {
        try {


            if (adList != null && adList.size() > 0) {
                prefs.putLong(PrefKeys.keyLastShown, System.currentTimeMillis());
                currentAd = adList.get(0);
                Intent interAdIntent = new Intent(context, prefferedActivity);
                interAdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                interAdIntent.putExtra("PACKAGE", currentAd.getPackageName());
                interAdIntent.putExtra("IMAGE", currentAd.getImage());
                interAdIntent.putExtra("TYPE", currentAd.getType());
                interAdIntent.putExtra("DEVELOPER", currentAd.getDeveloper());
                context.startActivity(interAdIntent);

            } else {
                Logger.info("InterAds---List ads empty after filter");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Called after a download. A usable result stores the JSON and today's day, so a later init on
     * the same day skips the network, and then rebuilds the list.
     */
    public class AdsDownloadListener implements FileDownloader.Listener {


        @Override
        public void onLoadCompleted(String adsData) {
            Logger.info("Inter:OnLoadIconAdsCompletedListener:" + adsData);
            if (adsData.length() > 10) {


                adsJson = adsData;

                prefs.putString(dataKey, adsJson);
                prefs.putInt(loadDayKey,
                        Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                prepareAds();
            } else {
                Logger.info("InterAds---Download data null");
            }

        }


    }
}
