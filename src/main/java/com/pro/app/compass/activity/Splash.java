/*
 * Shows the splash layout and then opens CompassSlideActivity, either 1.5 seconds after the screen
 * resumes or at once when the icon is tapped. The delayed launch is one Runnable posted on a
 * Handler. onPause and onDestroy remove it and onResume posts it again, so each return to the
 * screen restarts the wait. Ad configuration is applied first, and the ad service is initialized
 * on its own thread so onCreate does not wait for it.
 */
package com.pro.app.compass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.solsalio.ads.AppConfigService;
import com.pro.app.compass.AdConfig;
import com.pro.app.compass.R;

public class Splash extends Activity {
    Context appContext;
    Handler handler = new Handler();
    Intent nextIntent;
    /**
     * Shared by the timer and the icon tap. finish() takes the splash off the back stack, so Back
     * from the compass screen does not return here.
     */
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(nextIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig.applyConfig();
        setContentView(R.layout.splash_screen);
        appContext = this;
        nextIntent = new Intent(Splash.this,
                CompassSlideActivity.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfigService.initialize(appContext);
            }
        }).start();
        findViewById(R.id.imageViewIc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the pending delayed launch so the tap is the only thing that starts the
                // compass screen.
                if (handler != null)
                    handler.removeCallbacks(launchRunnable);
                startActivity(nextIntent);
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // A launch still pending when the splash leaves the screen is dropped; onResume posts it
        // again.
        handler.removeCallbacks(launchRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(launchRunnable, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacks(launchRunnable);
        }
    }
}
