/*
 * Full-screen promotion for one app, described by the same PACKAGE, IMAGE, TYPE and DEVELOPER
 * extras that InterAdsLoader.launchAd puts on its intent. It sets the heading texts from the type
 * and developer and loads the image with AQuery. On close, confirm or image tap it records the
 * package in the ignored-apps preference, which InterAdsLoader reads to skip ads already shown.
 * Confirm and image tap also leave the screen and then pass the package to
 * AppLauncher.openAppPage.
 */
package com.pro.app.compass.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solsalio.ads.AppLauncher;
import com.pro.app.compass.R;
import com.selnedor.lib.Logger;
import com.selnedor.lib.PrefKeys;
import com.selnedor.lib.PrefStore;
import com.selnedor.lib.data.AdItem;

public class InterAdsActivity extends Activity {
    PrefStore adPrefs;
    /**
     * Comma-joined package names, read once in onCreate and extended by ignoreCurrentApp.
     */
    String ignoredApps;
    AdItem adItem;
    TextView titleText;
    TextView addictiveText;
    TextView developerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_ads_inter);

        addictiveText = (TextView) findViewById(R.id.textViewadictive);
        titleText = (TextView) findViewById(R.id.textViewTitle);
        developerText = (TextView) findViewById(R.id.textViewDeveloper);

        Intent intent = getIntent();

        if (intent != null) {
            adItem = new AdItem();

            adItem.setPackageName(intent.getStringExtra("PACKAGE"));
            adItem.setImage(intent.getStringExtra("IMAGE"));
            adItem.setType(intent.getIntExtra("TYPE", 0));
            adItem.setDeveloper(intent.getStringExtra("DEVELOPER"));
            // TYPE 0 is also the fallback when the extra is missing, and it is shown as an app;
            // any other value is shown as a game.
            if (adItem.getType() == 0) {
                addictiveText.setText("The New Addictive App!");
                titleText.setText("APP OF THE DAY");
            } else {
                titleText.setText("GAME OF THE DAY");
                addictiveText.setText("The New Addictive Game!");
            }

            // A missing DEVELOPER extra gives a generic line instead of text ending in "null".
            if (adItem.getDeveloper() == null) {
                developerText.setText("FROM THE DEVELOPER OF GAME");
            } else {
                developerText.setText("FROM THE DEVELOPER OF " + adItem.getDeveloper());
            }

        } else {
            onBackPressed();
        }
        adPrefs = new PrefStore(this);
        ignoredApps = adPrefs.getString(PrefKeys.keyIgnoredApps, "");
        AQuery loader = new AQuery(this);

        findViewById(R.id.dialog_ads_confim_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ignoreCurrentApp();
                        onBackPressed();
                    }
                });

        findViewById(R.id.dialog_ads_confim_oke).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ignoreCurrentApp();
                        // onBackPressed runs first, so the activity is already finishing when the
                        // app page is opened with the application context.
                        onBackPressed();
                        openAdTarget();
                    }
                });
        ImageView img = (ImageView) findViewById(R.id.imageViewAdsImage);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ignoreCurrentApp();
                onBackPressed();
                openAdTarget();
            }
        });
        // Loads without memory caching but with file caching, scaled to width 480, with a fade-in.
        loader.id(img).image(adItem.getImage(), false, true, 480, 0, null, AQuery.FADE_IN, 0.0F);
    }

    /**
     * Appends "," plus the package only when the string does not already contain it. For example,
     * starting from "" and ignoring a and then b stores ",a,b".
     */
    private void ignoreCurrentApp() {
        if (ignoredApps == null) {
            ignoredApps = "";
        }
        if (!ignoredApps.contains(adItem.getPackageName())) {
            ignoredApps = ignoredApps + "," + adItem.getPackageName();

            adPrefs.putString(PrefKeys.keyIgnoredApps, ignoredApps);

        }
        Logger.info("Ignore App: " + adItem.getPackageName());
        Logger.info("Never show InterAds for app " + ignoredApps);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Falls back to the store home when there is no ad item. Any exception from the launch is
     * printed and swallowed.
     */
    private void openAdTarget() {
        try {
            if (adItem != null) {
                AppLauncher.openAppPage(getApplicationContext(),
                        adItem.getPackageName());
            } else {
                AppLauncher.openStoreHome(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adPrefs.putString(PrefKeys.keyIgnoredApps, adPrefs.getString(PrefKeys.keyIgnoredApps, "") + adItem.getPackageName());
    }
}
