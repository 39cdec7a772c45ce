/*
 * Builds an AppGridAdapter for one AppExchange on a plain Robolectric activity, inflates row 0
 * through getView and clicks its install button. The started store intent is read from the
 * activity's shadow. The listener records the package name it was handed, so the test checks both
 * the navigation and the callback.
 */
package com.solsalio.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pro.app.compass.R;
import com.selnedor.lib.model.AppExchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppGridAdapterTest {

    /** A row shows the app; its install button opens the store page and tells the listener. */
    @Test
    public void installButtonOpensStoreAndTellsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicked = new ArrayList<>();
        // The name comes first and the package fifth; the label and the store link below come from
        // these two.
        AppExchange app = new AppExchange("Sample Level", "", "", "", "com.sample.level", "", 0, "1");
        AppGridAdapter adapter = new AppGridAdapter(activity, Collections.singletonList(app),
                new AppActions.OnAppClickListener() {
                    @Override
                    public void onAppClick(String packageName) {
                        clicked.add(packageName);
                    }
                });
        // With a null convertView, getView builds a new row. The FrameLayout only serves as its
        // parent.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("Sample Level", ((TextView) row.findViewById(R.id.grid_item_label)).getText().toString());
        row.findViewById(R.id.btnInstallApp).performClick();
        // Gives the intent the click started, or null if it started none.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.sample.level", store.getDataString());
        assertEquals(Collections.singletonList("com.sample.level"), clicked);
    }
}
