/*
 * Runs a full-screen activity that shows a grid of recent apps, with two rate buttons that open
 * the host app's own store page. onCreate reads the launch extras and then asks APIServices for
 * the latest apps. A good response is filtered and converted, while a failure or error response
 * loads saved or bundled apps. showApps orders the list by the requested type before giving it to
 * an AppGridAdapter, and an empty list leaves the screen through the same back handling the user
 * gets.
 */
package com.selnedor.lib.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.solsalio.ads.AppLauncher;
import com.app.res.R;
import com.selnedor.lib.AppStore;
import com.selnedor.lib.adapter.AppGridAdapter;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAppLatest;
import com.selnedor.lib.data.AppItem;
import com.selnedor.lib.exchange.AppFilter;
import com.selnedor.lib.model.api.AppLatest;

import java.util.ArrayList;
import java.util.List;

public class FreeApp_Activity extends Activity {
    public static String exitOnBackKey = "exitOnBack";
    public static String showAdmobKey = "showAdmob";
    public static String showStarappAdsKey = "showStarappAds";
    public static String appTypeKey = "BK_APPType";
    /**
     * Static, so the last loaded list outlives the activity; each load replaces it.
     */
    private static List<AppItem> cachedApps;
    private static List<AppItem> filteredApps;
    AppGridAdapter adapter;
    Context context;
    GridView gridView;
    /**
     * 0 when the extra is missing, which makes back go to the home screen.
     */
    int exitOnBack;
    int showAdmob;
    int showStarappAds;
    /**
     * Overwritten by the intent extra, which is null when the extra is absent.
     */
    String appType = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_1_);

        gridView = findViewById(R.id.grid);
        readIntent();
        context = this;

        loadLatestApps();

        findViewById(R.id.nav_freeapp_rate_l).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLauncher
                        .openAppPage(getApplicationContext(),
                                getPackageName());
            }

        });

        findViewById(R.id.nav_freeapp_rate_r).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLauncher
                        .openAppPage(getApplicationContext(),
                                getPackageName());
            }

        });
    }

    // Puts apps of the given type first; "-1" keeps the original order
    private List<AppItem> filterByType(String type, List<AppItem> allApps) {
        // For example, type "game" with [A tool, B game, C game] gives [B, C, A]. A null type
        // takes the else branch, where equalsIgnoreCase(null) is false for every app, so the
        // original order is kept.
        List<AppItem> filteredApps = new ArrayList<>();

        if (type != null && type.equalsIgnoreCase("-1")) {
            for (int i = 0; i < allApps.size(); i++) {
                filteredApps.add(allApps.get(i));
            }
            return filteredApps;
        } else {
            List<AppItem> otherTypeApps = new ArrayList<>();
            for (int i = 0; i < allApps.size(); i++) {
                if (allApps.get(i).getType().equalsIgnoreCase(type)) {
                    filteredApps.add(allApps.get(i));
                } else {
                    otherTypeApps.add(allApps.get(i));
                }
            }
            filteredApps.addAll(otherTypeApps);
            return filteredApps;
        }
    }

    /**
     * Runs before context is set and only reads extras. Any failure is printed and leaves the
     * remaining defaults in place.
     */
    public void readIntent() {

        try {
            Intent intent = getIntent();
            exitOnBack = intent.getIntExtra(exitOnBackKey, 0);
            showAdmob = intent.getIntExtra(showAdmobKey, 0);
            showStarappAds = intent.getIntExtra(showStarappAdsKey, 0);
            appType = intent.getStringExtra(appTypeKey);
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Starts the home screen in a new task and finishes only this activity.
     */
    public void goHome() {
        Intent goback = new Intent(Intent.ACTION_MAIN);
        goback.addCategory(Intent.CATEGORY_HOME);
        goback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goback);
        finish();

    }

    @Override
    public void onBackPressed() {
        // An exitOnBack of 0 sends the user home. Any other value uses normal back navigation, and
        // the activity is finished if that throws.
        if (exitOnBack == 0) {
            Log.i("", "exit self ads");
            goHome();

        } else
            try {
                super.onBackPressed();
            } catch (Exception ex) {
                finish();
            }
    }

    private void loadLatestApps() {
        // On failure the error message is shown as a toast, and the activity falls back to local
        // apps.
        APIServices.getAppLatest(30, new RequestCallback() {
            @Override
            public void onResponse(Object object) {
                onLatestResponse((ResponseAppLatest) object);
            }

            @Override
            public void onFailure(String errorMessage, String[] errors) {
                Toast.makeText(FreeApp_Activity.this, " errorMessage " + errorMessage, Toast.LENGTH_LONG).show();
                loadFallbackApps();
            }
        });
    }

    public void onLatestResponse(ResponseAppLatest response) {
        // A null or error response falls back to local apps. Otherwise the items pass through
        // AppFilter.filterAppLatest before conversion.
        if (response == null || response.isHasError()) {
            loadFallbackApps();
        } else {
            List<AppLatest> fetchApps = response.getItems();
            List<AppLatest> filteredApps = AppFilter.filterAppLatest(fetchApps);
            cachedApps = convertLatest(filteredApps);
            showApps();
        }
    }

    private void loadFallbackApps() {
        // Saved apps are used first, and the bundled defaults only when none are saved. No
        // AppFilter pass is applied on this path.
        cachedApps = AppStore.loadSavedApps(context);
        if (cachedApps == null || cachedApps.size() == 0) {
            cachedApps = AppStore.loadDefaultApps(context);
        }
        showApps();
    }

    private List<AppItem> convertLatest(List<AppLatest> fetchApps) {
        List<AppItem> allApps = new ArrayList<>();
        if (fetchApps == null || fetchApps.size() <= 0) return allApps;
        for (AppLatest app : fetchApps) {
            AppItem item = new AppItem();
            item.setPackageName(app.getApp_packagename());
            item.setName(app.getApp_name());
            // The same app_image value fills both the icon and the image.
            item.setIcon(app.getApp_image());
            item.setImage(app.getApp_image());
            allApps.add(item);
        }

        return allApps;
    }

    private void showApps() {
        // An empty list calls onBackPressed, so with exitOnBack at 0 the user lands on the home
        // screen.
        if (cachedApps == null || cachedApps.size() == 0) {
            onBackPressed();
            return;
        }
        filteredApps = filterByType(appType, cachedApps);
        adapter = new AppGridAdapter(context, filteredApps);
        gridView.setAdapter(adapter);
    }
}
