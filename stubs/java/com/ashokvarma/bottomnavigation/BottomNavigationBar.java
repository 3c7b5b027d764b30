// Stand-in for com.ashokvarma.bottomnavigation.BottomNavigationBar (bottom navigation bar
// library): one cell per item (icon above title), the selected cell in its item's active colour;
// a tap selects the cell and tells the listener.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BottomNavigationBar extends LinearLayout implements View.OnClickListener {
    /** Default: fixed up to three items, else shifting; shifting: title of the selected only. */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIXED = 1;
    public static final int MODE_SHIFTING = 2;
    /** Default: static when fixed, else ripple; ripple: bar in the active colour. */
    public static final int BACKGROUND_STYLE_DEFAULT = 0;
    public static final int BACKGROUND_STYLE_STATIC = 1;
    public static final int BACKGROUND_STYLE_RIPPLE = 2;

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private int mode;
    private int backgroundStyle;
    private final ArrayList<BottomNavigationItem> items = new ArrayList<BottomNavigationItem>();
    private OnTabSelectedListener listener;
    private int selected = -1;
    private final int inactiveColor = Color.LTGRAY;
    private final int barColor = Color.WHITE;
    private final int defaultActiveColor = Color.rgb(0x21, 0x96, 0xF3);

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public BottomNavigationBar setBackgroundStyle(int style) {
        backgroundStyle = style;
        return this;
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the cells and selects the first without telling the listener. */
    public void initialise() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (6 * density);
        for (int i = 0; i < items.size(); i++) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, pad, 0, pad);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(items.get(i).iconResource);
            cell.addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView title = new TextView(getContext());
            title.setText(items.get(i).title);
            title.setTextSize(12);
            cell.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            cell.setTag(i);
            cell.setOnClickListener(this);
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selected = -1;
        select(0, false);
    }

    @Override
    public void onClick(View cell) {
        select((Integer) cell.getTag(), true);
    }

    private boolean shifting() {
        return mode == MODE_SHIFTING || (mode == MODE_DEFAULT && items.size() > 3);
    }

    private int activeColor(BottomNavigationItem item) {
        return item.activeColorResource == 0 ? defaultActiveColor
                : getResources().getColor(item.activeColorResource, getContext().getTheme());
    }

    private void select(int position, boolean callListener) {
        int previous = selected;
        selected = position;
        boolean ripple = backgroundStyle == BACKGROUND_STYLE_RIPPLE
                || (backgroundStyle == BACKGROUND_STYLE_DEFAULT && shifting());
        setBackgroundColor(ripple ? activeColor(items.get(position)) : barColor);
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) getChildAt(i);
            boolean on = i == selected;
            int color = !on ? inactiveColor : ripple ? barColor : activeColor(items.get(i));
            ((ImageView) cell.getChildAt(0)).setColorFilter(color);
            TextView title = (TextView) cell.getChildAt(1);
            title.setTextColor(color);
            title.setVisibility(on || !shifting() ? VISIBLE : GONE);
            cell.setSelected(on);
        }
        if (callListener && listener != null) {
            if (previous == position) {
                listener.onTabReselected(position);
            } else {
                listener.onTabSelected(position);
                if (previous != -1) {
                    listener.onTabUnselected(previous);
                }
            }
        }
    }
}
