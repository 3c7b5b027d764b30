// Stand-in for android.support.v4.view.bo, the support library's PagerAdapter (obfuscated name),
// the page source of the ViewPager stand-in.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class bo {
    /** getCount */
    public abstract int a();

    /** instantiateItem: adds the page to the container, returns its key object */
    public abstract Object a(ViewGroup container, int position);

    /** destroyItem */
    public abstract void a(ViewGroup container, int position, Object object);

    /** isViewFromObject */
    public abstract boolean a(View view, Object object);
}
