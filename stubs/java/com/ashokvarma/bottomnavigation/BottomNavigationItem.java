// Stand-in for com.ashokvarma.bottomnavigation.BottomNavigationItem (bottom navigation bar
// library): icon, title and active colour of one tab.
package com.ashokvarma.bottomnavigation;

public class BottomNavigationItem {
    final int iconResource;
    final String title;
    int activeColorResource;

    public BottomNavigationItem(int iconResource, String title) {
        this.iconResource = iconResource;
        this.title = title;
    }

    public BottomNavigationItem setActiveColorResource(int colorResource) {
        activeColorResource = colorResource;
        return this;
    }
}
