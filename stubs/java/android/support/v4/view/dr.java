// Stand-in for android.support.v4.view.dr, the support library's ViewPager.OnPageChangeListener
// (obfuscated name).
package android.support.v4.view;

public interface dr {
    /** onPageScrollStateChanged: 0 idle, 1 dragging */
    void a(int state);

    /** onPageScrolled */
    void a(int position, float positionOffset, int positionOffsetPixels);

    /** onPageSelected */
    void b(int position);
}
