/*
 * A GridView that, on each touch event it handles, asks its parents not to intercept the rest of
 * the gesture, so scrolling inside the grid is not taken over by a scrolling or drawer container
 * around it.
 */
package com.pro.app.compass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewScrollable extends GridView {

    public GridViewScrollable(Context context) {
        super(context);
    }

    public GridViewScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewScrollable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // keep parent views from taking over the scroll gesture
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

}
