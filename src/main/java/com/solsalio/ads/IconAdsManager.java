/*
 * Shows one promoted app as an icon in an ImageView and opens it when tapped. init stores the
 * application, handler and view, sets the click handler and calls loadAds. loadAds reuses a cached
 * list, or else requests exchange items, filters them and converts them to AppItem; if there is an
 * error or failure, it downloads an XML file named from this app's package and parses it in
 * FileLoadedListener. showNextAd shuffles the list and shows the first item, which is the one a
 * tap launches. application and handler are static, so each init overwrites them for every
 * instance.
 */
package com.solsalio.ads;

import android.app.Application;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.app.res.R;
import com.selnedor.lib.AppStore;
import com.selnedor.lib.FileDownloader;
import com.selnedor.lib.Logger;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAdExchange;
import com.selnedor.lib.data.AppItem;
import com.selnedor.lib.exchange.AppFilter;
import com.selnedor.lib.exchange.config.RemoteConfig;
import com.selnedor.lib.model.api.AdExchange;
import com.selnedor.lib.prefs.AppSettings;
import com.selnedor.lib.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class IconAdsManager {

    private static Application application;
    ImageView iconView;
    private static Handler handler;
    private String tag = IconAdsManager.class.getSimpleName();
    /**
     * Null until showNextAd picks an item; while null, a tap opens the remote "app_all_tool" link
     * instead.
     */
    AppItem currentAd;
    List<AppItem> adItems;

    /**
     * Any exception while storing the fields, setting the listener or starting the load is printed
     * and then swallowed.
     */
    public void init(final Application app, final Handler handler, final ImageView icon) {
        Logger.log(tag, "init SSAInAppIconAds");
        try {
            application = app;
            this.handler = handler;
            this.iconView = icon;
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onIconClicked();
                }
            });
            loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With an ad shown, a tap launches its package; otherwise it opens the market link in the
     * remote config's "app_all_tool" value, and only when that value is non-empty.
     */
    private void onIconClicked() {
        try {
            if (currentAd != null)
                AppLauncher.launch(application.getApplicationContext(), currentAd.getPackageName());
            else {
                if (RemoteConfig.getConfig(application.getApplicationContext()) != null) {
                    if (RemoteConfig.getConfig(application.getApplicationContext()).optString("app_all_tool") != null &&
                            RemoteConfig.getConfig(application.getApplicationContext()).optString("app_all_tool").length() > 0) {
                        AppUtil.openMarket(application, RemoteConfig.getConfig(application.getApplicationContext()).optString("app_all_tool"));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

private void loadAds(){
    // A list loaded earlier is reshuffled and shown again without another request.
    if (adItems!=null && adItems.size()>0){
        showNextAd();
    }else {
        APIServices.getAdExchange(AppSettings.getInstance(application).getExchangeExitId(), 30, new RequestCallback() {
            @Override
            public void onResponse(Object message) {
                handleResponse((ResponseAdExchange) message);
            }

            public void handleResponse(ResponseAdExchange response) {
                // A response with an error falls back to the XML file, just as a failure does.
                if (response != null && !response.isHasError()) {
                    List<AdExchange> adExchangeList = response.getItems();
                    Logger.log("APIServices.getAdExchange:size" + adExchangeList.size());
                    // Items are filtered before they become AppItem entries, and adItems is
                    // replaced even when the filtered list is empty.
                    List<AdExchange> fillteredItems = AppFilter.filterExchangeApps(adExchangeList);
                    Logger.log("APIServices.getAdExchange:size filtered" + fillteredItems.size());
                    adItems = toAdItems(fillteredItems);
                    showNextAd();
                } else {
                    downloadIconAdsFile();
                }
            }

            @Override
            public void onFailure(String errorMessage, String[] errors) {
                // The failure message is shown to the user as a toast before the fallback download
                // starts.
                Toast.makeText(application," errorMessage " + errorMessage,Toast.LENGTH_LONG).show();
                downloadIconAdsFile();
            }
        });
    }
}

/**
 * Runs the download on a new thread; the URL is baseUrl plus adsPath plus the name from
 * buildIconFileName, and the result goes to FileLoadedListener.
 */
private void downloadIconAdsFile() {
    Thread networkThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                FileDownloader downloader = new FileDownloader();
                String url = PrefKeys.baseUrl + PrefKeys.adsPath
                        + buildIconFileName(application);
                downloader.download(url, new FileLoadedListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    networkThread.start();
}

private static List<AppItem> toAdItems(List<AdExchange> fillteredItems){
    // Null or empty input yields an empty list, never null, so showNextAd then falls back to the
    // star image.
    List<AppItem> items = new ArrayList<>();
    if (fillteredItems !=null && fillteredItems.size()>0){
        for (AdExchange filteredItem: fillteredItems) {
            AppItem item = new AppItem();
            item.setPackageName(filteredItem.getApp_packagename());
            item.setImage(filteredItem.getApp_image());
            items.add(item);
        }
    }
    return items;
}

private void showNextAd(){
    try {
        if (adItems != null && adItems.size() > 0) {
            // Shuffling with a time-based seed and taking index 0 picks a random item; the shuffle
            // reorders the cached list itself.
            Collections.shuffle(adItems, new Random(System.nanoTime()));
            currentAd = adItems.get(0);
            AQuery imageLoader = new AQuery(application);
            imageLoader.id(iconView).image(currentAd.getImage(), true, false);
            Animation anim = AnimationUtils.loadAnimation(application, R.anim.show_iconapp);
            iconView.startAnimation(anim);

        } else iconView.setImageResource(R.drawable.rate_5_star);
    }catch (Exception e){
        e.printStackTrace();
    }
}

/**
 * Loads AppAdCatalog first if it is empty, then appends the suffix of each catalog entry whose
 * package matches this app, ignoring case. For example, a match with suffix "b" gives
 * "iconads_b.xml"; with no match the name is "iconads.xml"; two matching entries would add two
 * suffixes.
 */
private String buildIconFileName(Application application) {
    String path = "iconads";
    String current = application.getApplicationInfo().packageName;
    if (AppAdCatalog.items.size()==0) AppAdCatalog.load();
    for (int i = 0; i < AppAdCatalog.items.size(); i++) {
        if (current.equalsIgnoreCase(AppAdCatalog.items.get(i).getPackageName()))
            path = path + "_" + AppAdCatalog.items.get(i).getSuffix();
    }
    path = path + ".xml";
    Logger.log(tag, "icon path " + path);
    return path;
}

/**
 * Called on the download thread; after parsing it posts showNextAd to the handler so the view is
 * changed on the UI thread.
 */
public class FileLoadedListener implements FileDownloader.Listener {
    @Override
    public void onLoadCompleted(String content) {
        Logger.log(tag, "OnLoadIconAdsCompletedListener");
        // Content of 10 characters or fewer counts as no data and leaves adItems unchanged.
        if (content.length() > 10) {
            adItems = AppStore.parseItems(content);
            for (int i = 0; i < adItems.size(); i++) {
                // Entries for this app's own package are removed; i-- makes the loop check the
                // entry that moved into the removed slot.
                if (adItems.get(i).getPackageName().equalsIgnoreCase(application.getApplicationInfo().packageName)) {
                    adItems.remove(i);
                    i--;
                    Logger.log(tag, "OnLoadIconAdsCompletedListener remove self app");
                }
            }
            adItems = AppFilter.filterAdItems(adItems);
            // The download thread hands the view work to the UI handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNextAd();
                }
            });
        } else
            Logger.warn(tag, "OnLoadIconAdsCompletedListener but file length < 10");
    }
}
}
