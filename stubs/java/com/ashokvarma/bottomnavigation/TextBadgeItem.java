// Stand-in for com.ashokvarma.bottomnavigation.TextBadgeItem (bottom navigation bar library):
// keeps the badge settings.
package com.ashokvarma.bottomnavigation;

import android.graphics.Color;

public class TextBadgeItem {
    int borderWidth;
    int backgroundColor = Color.RED;
    CharSequence text;
    boolean hideOnSelect;

    public TextBadgeItem setBorderWidth(int width) {
        borderWidth = width;
        return this;
    }

    public TextBadgeItem setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public TextBadgeItem setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public TextBadgeItem setHideOnSelect(boolean hide) {
        hideOnSelect = hide;
        return this;
    }
}
