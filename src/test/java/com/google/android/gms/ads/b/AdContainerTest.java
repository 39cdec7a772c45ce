/*
 * Lays out one 320 by 50 child in a 400 by 100 b_2 and checks its edges: left (400 − 320) / 2 =
 * 40, top (100 − 50) / 2 = 25, right 40 + 320 = 360.
 */
package com.google.android.gms.ads.b;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdContainerTest {

    /** The ad container centres its one child. */
    @Test
    public void centresItsChild() {
        b_2 container = new b_2(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        container.addView(child, new ViewGroup.LayoutParams(320, 50));
        // EXACTLY specs fix the container at 400 by 100 whatever the child asks for.
        container.measure(makeMeasureSpec(400, EXACTLY), makeMeasureSpec(100, EXACTLY));
        // Laid out at the origin, so the child's edges read directly as offsets inside the
        // container.
        container.layout(0, 0, 400, 100);
        assertEquals(40, child.getLeft());
        assertEquals(25, child.getTop());
        assertEquals(360, child.getRight());
    }
}
