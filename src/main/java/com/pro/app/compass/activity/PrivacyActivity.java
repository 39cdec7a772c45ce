/*
 * Displays the privacy policy in a WebView with a back button and the shared action-bar menu. Page
 * loading starts in onCreate and the WebView settings are adjusted in the same call.
 */
package com.pro.app.compass.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsalio.ads.AppLauncher;
import com.pro.app.compass.AdConfig;
import com.pro.app.compass.PrefKeys;
import com.pro.app.compass.R;
import com.selnedor.lib.AppRegistry;

/**
 * Shows the privacy policy page from PrefKeys in a WebView.
 */
public class PrivacyActivity extends Activity {

  TextView titleView;

  Context context;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy);
    titleView = (TextView) findViewById(R.id.logo_textView);
    context = this;
     // The title comes from a string resource, so it follows the device language.
     titleView.setText(getResources().getString(R.string.setting_policy) );

    findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    WebView view = (WebView) findViewById(R.id.webview);
    view.loadUrl(PrefKeys.privacyPolicyUrl);
    view.getSettings().setLoadWithOverviewMode(true);
    view.getSettings().setUseWideViewPort(true);

    // Passing true also removes cached files on disk, not only the in-memory cache.
    view.clearCache(true);
    view.clearHistory();

    // JavaScript is turned on for the policy page, including letting its scripts open windows on
    // their own.
    view.getSettings().setJavaScriptEnabled(true);
    view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_help, menu);
    return true;
  }

  /**
   * The same three menu actions as the other screens. The rate item opens the page for the app
   * registered under AdConfig.catalogId.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {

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
}
