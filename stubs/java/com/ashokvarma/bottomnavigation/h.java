// Stand-in for com.ashokvarma.bottomnavigation.h, the bottom navigation bar library's
// BottomNavigationItem (obfuscated name): icon, title and active colour of one tab.
package com.ashokvarma.bottomnavigation;

public class h {
    final int iconResource;
    final String title;
    int activeColorResource;

    public h(int iconResource, String title) {
        this.iconResource = iconResource;
        this.title = title;
    }

    /** setActiveColorResource */
    public h a(int colorResource) {
        activeColorResource = colorResource;
        return this;
    }
}
