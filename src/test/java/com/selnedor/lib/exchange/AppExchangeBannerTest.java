/*
 * Checks AppExchangeBanner.showBanner on a plain activity with no exchange file. The container
 * gets a RecyclerView strip of the five built-in apps as its first child and an ImageView as its
 * second. Tapping a strip entry shows a Play install toast and starts that app's store page.
 */
package com.selnedor.lib.exchange;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pro.app.compass.Services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppExchangeBannerTest {

    /** With no exchange file, the strip shows the five built-in apps under the ad icon; a tap opens the store. */
    @Test
    public void stripOfBuiltInAppsOpensStore() throws Exception {
        Services.reset();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(screen);
        screen.setContentView(container);
        new AppExchangeBanner().showBanner(screen, container);
        // A measure and layout pass at 2000 by 300 makes the RecyclerView create its item views.
        // Without it, strip.getChildAt(1) would be null.
        container.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 2000, 300);

        RecyclerView strip = (RecyclerView) container.getChildAt(0);
        assertEquals(5, strip.getAdapter().getItemCount());
        assertTrue(container.getChildAt(1) instanceof ImageView);
        // Tapping the second laid-out entry must open the store page of com.lich.van.nien and show
        // the install toast.
        strip.getChildAt(1).performClick();
        assertEquals("Install on Google Play now.", ShadowToast.getTextOfLatestToast());
        assertNotNull(Services.started("details?id=com.lich.van.nien"));
    }
}
