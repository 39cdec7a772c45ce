/*
 * A help screen showing the app name and a grid of other apps. The grid is filled from a network
 * request when a connection is available; otherwise the grid is hidden. A failed or error response
 * falls back to exchanges stored on the device and then to a bundled JSON asset, which also
 * schedules a download for that category. The category comes from keyword matching on this app's
 * package name. Three long presses on one text view open the diagnostic info screen.
 */
package com.pro.app.compass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsalio.ads.AppGridAdapter;
import com.solsalio.ads.AppLauncher;
import com.pro.app.compass.AdConfig;
import com.pro.app.compass.R;
import com.pro.app.compass.view.GridViewScrollable;
import com.selnedor.lib.AppRegistry;
import com.selnedor.lib.Logger;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAdExchange;
import com.selnedor.lib.exchange.AppExchangeService;
import com.selnedor.lib.exchange.AppFilter;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.model.api.AdExchange;
import com.selnedor.lib.prefs.AppConstants;
import com.selnedor.lib.util.AssetLoader;
import com.selnedor.lib.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Help extends AppCompatActivity {
    /**
     * Counts long presses on textView5. It starts at zero each time this activity is created.
     */
    int infoTapCount = 0;
    String screenName = "Help";
    ImageView appIcon;
    TextView appNameView;
    Context context;
    GridViewScrollable gridView;
    /**
     * Static, so one list is shared by every Help instance. Each load replaces it before showGrid
     * reads it.
     */
    private static List<AppExchange> appList = null;

    static String languageCode = Locale.getDefault().getLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        appIcon = (ImageView) findViewById(R.id.imageViewIconApp);
        appNameView = (TextView) findViewById(R.id.tv_AppName);
        context = this;
        appNameView.setText(getResources().getString(R.string.app_name_v1));
        gridView = (GridViewScrollable) findViewById(R.id.gridTop);

        // With no network the grid is hidden and no fallback list is loaded at all.
        if (AppUtil.isNetworkAvailable(context)) {
            loadAdExchange();
        } else {
            gridView.setVisibility(View.GONE);
        }


        // Three long presses open the app info screen
        findViewById(R.id.textView5).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Every third long press opens the info screen. The count is reset after opening,
                // so three more presses are needed to open it again.
                infoTapCount++;
                if (infoTapCount == 3) {
                    Intent intent = new Intent(Help.this, AppInforActivity.class);
                    startActivity(intent);
                    infoTapCount = 0;
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action-bar up arrow, enabled in onCreate, behaves like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_more_tool:
                CompassSlideActivity.openMoreApps(context);

                return true;
            case R.id.menu_rate_app:
                AppLauncher.openAppPage(getApplicationContext(), AppRegistry.apps.get(AdConfig.catalogId).getPackageName());

                return true;
            case R.id.menulanguage:
                CompassSlideActivity.showLanguageDialog(context);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks run in order and the first match wins. "com.x.compass" gives 2, "com.x.englishgame"
     * gives 3 because english is tested before game, and "com.x.patternlocktool" gives 1 because
     * patternlock is tested first. Anything unmatched stays 1. packageName must not be null.
     */
    public static int classifyPackage(String packageName) {
        int type = 1;

        if (packageName.contains("patternlock")) {
            // pattern lock apps keep the default type
        } else if (packageName.contains("english") || packageName.contains("ielts")) {
            type = 3;
        } else if (packageName.contains("tool") || packageName.contains("compass") || packageName.contains("file") || packageName.contains("sms")) {
            type = 2;
        } else if (packageName.contains("game") || packageName.contains("trieuphu") || packageName.contains("word")) {
            type = 4;
        }
        return type;
    }

    /**
     * classifyPackage only returns 1 to 4, so the default branch is never taken.
     */
    public static String resolveCategoryValue(String packageName) {
        int packageType = classifyPackage(packageName);
        switch (packageType) {
            case 1:
                return AppConstants.categoryOther;
            case 2:
                return AppConstants.categoryTool;
            case 3:
                return AppConstants.categoryEnglish;
            case 4:
                return AppConstants.categoryGame;
            default:
                return AppConstants.categoryOther;
        }

    }


    private void loadAdExchange() {
        // The callback either shows the parsed list or falls back to local data.
        APIServices.getAdExchange("8", 30, new RequestCallback<ResponseAdExchange>() {
            @Override
            public void onResponse(ResponseAdExchange response) {
                handleExchangeResponse(response);
            }

            @Override
            public void onFailure(String errorMessage, String... errors) {
                // The failure message is shown to the user before the local fallback loads.
                Toast.makeText(Help.this, " errorMessage " + errorMessage, Toast.LENGTH_LONG).show();
                loadAppListFallback();
            }

            public void handleExchangeResponse(ResponseAdExchange response) {
                // Only a non-null response without an error flag is used. A filtered list that
                // comes out empty still replaces appList and shows an empty grid, with no
                // fallback.
                if (response != null && response.isHasError() == false) {
                    List<AdExchange> list = AppFilter.filterExchangeApps(response.getItems());
                    appList = toAppExchanges(list);
                    showGrid();
                } else {
                    loadAppListFallback();
                }

            }

        });

    }

    private void loadAppListFallback() {
        appList = AppExchangeService.getAppExchanges(context, resolveCategoryValue(context.getPackageName()), null, null);
        // A null or empty stored list switches to the asset file. The download scheduled below is
        // only asked for in that case.
        if (appList == null || appList.size() == 0) {
            Logger.info(screenName, "mAppList empty, load from asset file");
            appList = AssetLoader.loadAppExchanges(context, "app_exchange_fullscreen.json");

            // The download is scheduled for the same category that was queried above, with 10000
            // as its delay argument, on a Handler of the current thread.
            new AppExchangeService(context).scheduleDownload(new Handler(), resolveCategoryValue(context.getPackageName()), 10000);

        }
        // The grid is refreshed whichever source filled appList.
        showGrid();
    }

    private List<AppExchange> toAppExchanges(List<AdExchange> list) {
        List<AppExchange> newList = new ArrayList<>();
        // Null or empty input yields an empty list, never null. Each exchange copies package,
        // name, image and both language messages.
        if (list != null && list.size() > 0) {
            for (AdExchange adExchange : list) {
                AppExchange exchange = new AppExchange();
                exchange.setPackageName(adExchange.getApp_packagename());
                exchange.setName(adExchange.getApp_name());
                exchange.setPhoto(adExchange.getApp_image());
                exchange.setDes(adExchange.getMessage_english());
                exchange.setDesVi(adExchange.getMessage_vietnam());
                newList.add(exchange);
            }
        }
        return newList;

    }

    private void showGrid() {
        // A new adapter is built on each call, so the grid always reflects the current static
        // list.
        gridView.setAdapter(new AppGridAdapter(context, appList, null));
    }
}
