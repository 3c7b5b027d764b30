// Stand-in for com.ashokvarma.bottomnavigation.e, the bottom navigation bar library's
// BottomNavigationBar.OnTabSelectedListener (obfuscated name).
package com.ashokvarma.bottomnavigation;

public interface e {
    /** onTabSelected */
    void a(int position);

    /** onTabUnselected */
    void b(int position);

    /** onTabReselected */
    void c(int position);
}
