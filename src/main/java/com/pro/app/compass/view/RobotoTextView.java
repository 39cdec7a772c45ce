/*
 * A text view that adds nothing to AppCompatTextView; each of its three constructors passes its
 * arguments straight to the matching superclass constructor.
 */
package com.pro.app.compass.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context)
    {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
