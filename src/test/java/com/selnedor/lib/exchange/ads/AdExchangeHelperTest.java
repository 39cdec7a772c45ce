/*
 * A Robolectric test that switches on a start interstitial in the default shared preferences,
 * builds the compass main screen, and then inspects its view tree and the toasts it left behind.
 */
package com.selnedor.lib.exchange.ads;

import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.pro.app.compass.R;
import com.pro.app.compass.StandIn;
import com.pro.app.compass.activity.CompassSlideActivity;
import com.selnedor.lib.SettingKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdExchangeHelperTest {

    /** The main screen's banner goes into lads; the start interstitial never fills. */
    @Test
    public void mainScreenLoadsNetworkAds() throws Exception {
        StandIn.up();
        // The value is written with commit before the activity is built, so it is already stored
        // when setup reads it. The test expects "1" to turn the start interstitial on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SettingKeys.keyInterOnStart, "1").commit();
        CompassSlideActivity main = Robolectric.buildActivity(CompassSlideActivity.class).setup().get();
        ViewGroup lads = (ViewGroup) main.findViewById(R.id.lads);
        // Child 0 of lads must be the banner view itself.
        assertTrue(lads.getChildAt(0) instanceof AdView);
        // The start interstitial's failed load can only be seen through this toast.
        assertTrue(ShadowToast.showedToast("Ad unloaded"));
    }
}
