/*
 * A diagnostic screen that gathers stored ad, app and remote configuration values into one text
 * block and shows it in a single TextView. Creation and the reload button both run loadAppInfo,
 * which rebuilds the whole string from scratch each time. The action-bar menu offers the same
 * more-apps, rate-app and language actions as the other screens in this package.
 */
package com.pro.app.compass.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solsalio.ads.AppConfigService;
import com.solsalio.ads.AppLauncher;
import com.pro.app.compass.AdConfig;
import com.pro.app.compass.R;
import com.selnedor.lib.AppRegistry;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.exchange.config.RemoteConfig;
import com.selnedor.lib.prefs.AppSettings;

/**
 * Reached from Help after three long presses, so it is not a normal navigation target.
 */
public class AppInforActivity extends Activity {
    /**
     * Set to the activity itself in onCreate, before the first loadAppInfo call. Every AppSettings
     * and PrefStore lookup needs it.
     */
    Context context;

    TextView appDetailView;

    /**
     * Rebuilt by each loadAppInfo call and then copied into the TextView. It holds no value
     * between reloads.
     */
    String infoText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info_screen);
        appDetailView = (TextView) findViewById(R.id.tv_app_detail);
        context = this;
        // The back button acts like the system back key, which finishes this screen.
        findViewById(R.id.buttonAboutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Reload rereads every value, so changes stored since the last load show up without
        // reopening the screen.
        findViewById(R.id.buttonReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAppInfo();
            }
        });

        // The first fill happens during creation, so the text is already in place when the screen
        // appears.
        loadAppInfo();

    }

    // Builds a text dump of the stored ad and app configuration values.
    private void loadAppInfo() {
        // fetchAppDetails runs before any value is read. The reads below take whatever is stored
        // at that moment.
        new AppConfigService();
        AppConfigService.fetchAppDetails();
        // Clearing first is what lets a reload replace the previous dump instead of appending to
        // it.
        infoText = "";
        infoText += "=======Admob======";

        // Each entry is a label, a colon, the value and a newline. A fresh
        // AppSettings.getInstance(context) call is made for every value.
        infoText += "Banner:" + AppSettings.getInstance(context).getAdsBannerId() + "\n";
        infoText += "Inter:" + AppSettings.getInstance(context).getInterId() + "\n";
        infoText += "getKEY_LASTUSE_YYYYMMDD:" + AppSettings.getInstance(context).getLastUseYyyymmdd() + "\n";
        infoText += "getDevelopId:" + AppSettings.getInstance(context).getDeveloperId() + "\n";
        infoText += "getDefaultPathDownload:" + AppSettings.getInstance(context).getDownloadLocation() + "\n";
        infoText += "getHomeAdExchange:" + AppSettings.getInstance(context).getDefaultAppList() + "\n";
        infoText += "getMessageEn:" + AppSettings.getInstance(context).getMessageUpdateEn() + "\n";
        infoText += "getMessageVi:" + AppSettings.getInstance(context).getMessageUpdateVn() + "\n";
        infoText += "getAppIconUrl:" + AppSettings.getInstance(context).getAppIcon() + "\n";
        infoText += "getDateUsed:" + AppSettings.getInstance(context).getDateUsed() + "\n";
        infoText += "getDateFirstLaunch:" + AppSettings.getInstance(context).getDateFirstLaunch() + "\n";
        infoText += "getShowExitApp:" + AppSettings.getInstance(context).getAdsExitApp() + "\n";
        infoText += "getPriority:" + AppSettings.getInstance(context).getPriority() + "\n";
        infoText += "getVersionCode:" + AppSettings.getInstance(context).getNewVersion() + "\n";
        infoText += "getNextShowAd:" + AppSettings.getInstance(context).getNextShowAdTime() + "\n";
        infoText += "getNextShowAd:" + AppSettings.getInstance(context).getAdExchangeCategory() + "\n";
        infoText += "getAdExchangeFullScreen:" + AppSettings.getInstance(context).getAdExchangeFullScreen() + "\n";
        infoText += "getNextShowAd:" + AppSettings.getInstance(context).getAdExchangeInApp() + "\n";
        infoText += "getAdExchangeExit:" + AppSettings.getInstance(context).getAdExchangeExit() + "\n";
        infoText += "getAdmobAppId:" + AppSettings.getInstance(context).getAdmobAppId() + "\n";

        infoText += "getNextShowAd:" + AppSettings.getInstance(context).getNextShowAdTime() + "\n";


        // Exchange ids come from the same AppSettings store, grouped under their own header.
        infoText += "\n=======Ad exchange id======";
        infoText += "getExchange_app_icon_id:" + AppSettings.getInstance(context).getExchangeAppIconId() + "\n";
        infoText += "getExchange_banner_id:" + AppSettings.getInstance(context).getExchangeBannerId() + "\n";
        infoText += "getExchange_exit_id:" + AppSettings.getInstance(context).getExchangeExitId() + "\n";
        infoText += "getExchange_left_menu_id:" + AppSettings.getInstance(context).getExchangeLeftMenuId() + "\n";
        infoText += "getExchange_tool_id:" + AppSettings.getInstance(context).getExchangeToolId() + "\n";

        infoText += "\n=======App Version======";
        infoText += "getApp_status:" + AppSettings.getInstance(context).getAppStatus() + "\n";
        infoText += "getReplace_package:" + AppSettings.getInstance(context).getReplacePackage() + "\n";

        infoText += "\n=======AppConfigSynService======";
        // The whole remote section is skipped when no config is stored, but its header above is
        // still printed. getConfig is called again for each key.
        if (RemoteConfig.getConfig(context) != null) {
            infoText += "app_all_tool:" + RemoteConfig.getConfig(context).optString("app_all_tool") + "\n";
            infoText += "in_app_on_back_delay:" + RemoteConfig.getConfig(context).optInt("in_app_on_back_delay") + "\n";
            infoText += "in_app_left_menu_delay:" + RemoteConfig.getConfig(context).optInt("in_app_left_menu_delay") + "\n";
            infoText += "in_app_on_back_delay:" + RemoteConfig.getConfig(context).optInt("in_app_on_back_delay") + "\n";
            infoText += "in_app_icon_delay:" + RemoteConfig.getConfig(context).optInt("in_app_icon_delay") + "\n";
            infoText += "in_app_on_back_exit_enable:" + RemoteConfig.getConfig(context).optBoolean("in_app_on_back_exit_enable") + "\n";
            infoText += "in_app_on_back_exit_ads_enable:" + RemoteConfig.getConfig(context).optBoolean("in_app_on_back_exit_ads_enable") + "\n";
        }


        // From here on, values come straight from PrefStore by key rather than through AppSettings
        // getters.
        infoText += "=======Ads config======";

        PrefStore prefStore = new PrefStore(context);
        // The default is "", so a key that was never stored shows its label followed by nothing.
        infoText += "KEY_BANNER_CONFIG:" + prefStore.getString(PrefKeys.keyBannerConfig, "") + "\n";
        infoText += "KEY_INTER_START_CONFIG:" + prefStore.getString(PrefKeys.keyInterStartConfig, "") + "\n";
        infoText += "KEY_INTER_END_CONFIG:" + prefStore.getString(PrefKeys.keyInterEndConfig, "") + "\n";
        infoText += "KEY_IN_APP_ICON_CONFIG:" + prefStore.getString(PrefKeys.keyInAppIconConfig, "") + "\n";
        infoText += "KEY_IN_EXIT_CONFIG:" + prefStore.getString(PrefKeys.keyInExitConfig, "") + "\n";
        infoText += "KEY_IN_SLIDE_CONFIG:" + prefStore.getString(PrefKeys.keyInSlideConfig, "") + "\n";

        infoText += "KEY_IN_APP_BANNER:" + prefStore.getString(PrefKeys.keyInAppBanner, "") + "\n";
        infoText += "KEY_IN_APP_BANNER_TIME:" + prefStore.getString(PrefKeys.keyInAppBannerTime, "") + "\n";
        infoText += "KEY_IN_APP_INTER:" + prefStore.getString(PrefKeys.keyInAppInter, "") + "\n";

        infoText += "KEY_ASK_RATE_AGAIN:" + prefStore.getString(PrefKeys.keyAskRateAgain, "") + "\n";
        infoText += "KEY_EXIT_DIALOG:" + prefStore.getString(PrefKeys.keyExitDialog, "") + "\n";
        infoText += "KEY_SELF_BANNER_INTERVAL:" + prefStore.getString(PrefKeys.keySelfBannerInterval, "") + "\n";
        infoText += "KEY_IN_APP_POPUP:" + prefStore.getString(PrefKeys.keyInAppPopup, "") + "\n";
        infoText += "KEY_SELF_BANNER_ID:" + prefStore.getString(PrefKeys.keySelfBannerId, "") + "\n";
        infoText += "KEY_SELF_INTER_ID:" + prefStore.getString(PrefKeys.keySelfInterId, "") + "\n";

        // The text is replaced in one call, so the view never shows a partly built dump.
        appDetailView.setText(infoText);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_help, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            // Each handled item returns true to mark the selection consumed. The helpers are
            // static methods on CompassSlideActivity and take this activity as their context.
            case R.id.menu_more_tool:
                CompassSlideActivity.openMoreApps(context);
                return true;
            case R.id.menu_rate_app:
                // The rate page opened is the one for the package of the app registered under
                // AdConfig.catalogId, not necessarily this screen's own package.
                AppLauncher.openAppPage(getApplicationContext(), AppRegistry.apps.get(AdConfig.catalogId).getPackageName());
                return true;
            case R.id.menulanguage:
                CompassSlideActivity.showLanguageDialog(context);
                return true;
        }

        // Items not matched above are passed to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }
}
