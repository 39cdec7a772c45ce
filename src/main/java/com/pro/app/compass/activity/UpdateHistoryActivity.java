/*
 * Shows a help screen with the app name and an options menu whose items open more apps or the
 * language dialog through static helpers in CompassSlideActivity, or pass this app's package name
 * to AppLauncher.openAppPage.
 */
package com.pro.app.compass.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.ads.AppLauncher;
import com.pro.app.compass.R;

public class UpdateHistoryActivity extends Activity {
    ImageView appIcon;
    TextView appNameText;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // This activity is kept as the Context handed to the static helpers called from the menu.
        context = this;
        appIcon = (ImageView) findViewById(R.id.imageViewIconApp);
        appNameText = (TextView) findViewById(R.id.tv_AppName);
        appNameText.setText(getResources().getString(R.string.app_name_v1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_help, menu);
        return true;
    }

    /**
     * Handles all menu item selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item returns whatever the superclass returns.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_more_tool:
                CompassSlideActivity.openMoreApps(context);
                break;
            case R.id.menu_rate_app:
                AppLauncher.openAppPage(getApplicationContext(), context.getPackageName());
                break;
            // Chọn ngông ngữ
            case R.id.menulanguage:
                CompassSlideActivity.showLanguageDialog(context);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
