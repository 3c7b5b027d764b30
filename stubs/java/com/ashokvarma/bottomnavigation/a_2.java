// Stand-in for com.ashokvarma.bottomnavigation.a_2, the bottom navigation bar library's
// BadgeItem (obfuscated name): keeps the badge settings.
package com.ashokvarma.bottomnavigation;

import android.graphics.Color;

public class a_2 {
    int borderWidth;
    int backgroundColor = Color.RED;
    CharSequence text;
    boolean hideOnSelect;

    /** setBorderWidth */
    public a_2 b(int width) {
        borderWidth = width;
        return this;
    }

    /** setBackgroundColor */
    public a_2 a(int color) {
        backgroundColor = color;
        return this;
    }

    /** setText */
    public a_2 a(CharSequence text) {
        this.text = text;
        return this;
    }

    /** setHideOnSelect */
    public a_2 a(boolean hide) {
        hideOnSelect = hide;
        return this;
    }
}
