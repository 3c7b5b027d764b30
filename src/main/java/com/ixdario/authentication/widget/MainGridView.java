/*
 * A GridView subclass that only forwards each constructor to GridView and adds no behaviour of its
 * own.
 */
package com.ixdario.authentication.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * gridView
 */
public class MainGridView extends GridView {

    public MainGridView(Context context) {
        super(context);
    }

    public MainGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
