/*
 * Shows a grid of apps from the latest-apps API. It falls back to a saved list and then a default
 * list when the request fails or returns an error. loadLatestApps converts API items to AppItems
 * in cachedApps, and showApps orders them with filterByCategory and hands them to AppGridAdapter.
 * When there are no apps at all, the screen closes itself. The left nav button goes back and the
 * right one passes this app's package name to AppLauncher.openAppPage.
 */
package com.pro.app.compass.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.solsalio.ads.AppLauncher;
import com.pro.app.compass.R;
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

public class PikachuFreeApp extends Activity {
    Context context;
    AppGridAdapter gridAdapter;
    /**
     * "-1" means no preferred category. Any other value moves that category to the front.
     */
    String categoryFilter = "-1";

    /**
     * Static, so the last lists outlive the activity and are shared by all its instances.
     */
    private static List<AppItem> visibleApps;
    private static List<AppItem> cachedApps;

    GridView appGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls that follow.
        initLayout();
        context = this;
        appGrid = (GridView) findViewById(R.id.grid_free);

        // appGrid is assigned before the request because the response path sets its adapter.
        loadLatestApps();

        findViewById(R.id.nav_freeapp_rate_l).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        findViewById(R.id.nav_freeapp_rate_r).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.openAppPage(getApplicationContext(), getPackageName());

                    }
                });

    }

    /**
     * Stable partition. With category "2" and items [a(1), b(2), c(2)] the result is [b, c, a]. A
     * null category matches nothing, so the original order is kept.
     */
    private List<AppItem> filterByCategory(String category, List<AppItem> items) {
        List<AppItem> filteredApps = new ArrayList<AppItem>();

        if (category == null || !category.equalsIgnoreCase("-1")) {
            // matching category first, then the rest
            List<AppItem> otherApps = new ArrayList<AppItem>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCategory().equalsIgnoreCase(category)) {
                    filteredApps.add(items.get(i));
                } else {
                    otherApps.add(items.get(i));
                }
            }
            filteredApps.addAll(otherApps);

        } else {
            for (int i = 0; i < items.size(); i++) {
                filteredApps.add(items.get(i));
            }
        }

        return filteredApps;
    }


    public void initLayout() {
        setContentView(R.layout.activity_freeapp);
    }

    private void loadLatestApps() {
        // Asks for 30 items; the result passes through AppFilter before conversion.
        APIServices.getAppLatest(30, new RequestCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((ResponseAppLatest) response);
            }

            public void handleResponse(ResponseAppLatest response) {
                if (response != null && !response.isHasError()) {
                    List<AppLatest> items = AppFilter.filterAppLatest(response.getItems());
                    cachedApps = toAppItems(items);
                    showApps();
                } else {
                    // An error response falls back the same way as a transport failure.
                    loadCachedApps();
                }
            }

            @Override
            public void onFailure(String errorMessage, String[] errors) {
                Toast.makeText(PikachuFreeApp.this, " errorMessage "
                        + errorMessage, Toast.LENGTH_LONG).show();
                // Shows the error text in a toast, then uses the stored lists.
                loadCachedApps();
            }
        });
    }

    /**
     * Uses the saved list first and the default list only when the saved one is null or empty.
     */
    private void loadCachedApps() {
        cachedApps = AppStore.loadSavedApps(context);
        if (cachedApps == null || cachedApps.size() == 0) {
            cachedApps = AppStore.loadDefaultApps(context);
            Toast.makeText(context, "LoadF", Toast.LENGTH_SHORT).show();
        }
        showApps();
    }

    private List<AppItem> toAppItems(List<AppLatest> items) {
        List<AppItem> appItems = new ArrayList<AppItem>();
        if (items != null && items.size() > 0) {
            for (AppLatest item : items) {
                AppItem appItem = new AppItem();
                appItem.setPackageName(item.getApp_packagename());
                appItem.setName(item.getApp_name());
                appItem.setImage(item.getApp_image());
                // The API image serves as both the image and the icon.
                appItem.setIcon(item.getApp_image());
                appItems.add(appItem);
            }
        }
        return appItems;
    }

    private void showApps() {

        // With nothing to show the screen is closed, and the return skips building an adapter.
        if (cachedApps == null || cachedApps.size() == 0) {
            onBackPressed();
            return;
        }
        visibleApps = filterByCategory(categoryFilter, cachedApps);
        gridAdapter = new AppGridAdapter(context, visibleApps);
        appGrid.setAdapter(gridAdapter);
    }
}
