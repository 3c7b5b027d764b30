/*
 * Pager adapter over the welcome guide's page views, which are held in WelcomeGuideActivity.pages.
 * Each view serves as its own page object: instantiateItem adds the view to the pager and returns
 * it, and isViewFromObject matches pages by identity.
 */
package com.ixdario.authentication.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class GuidePagerAdapter extends PagerAdapter {
    final WelcomeGuideActivity activity;

    GuidePagerAdapter(WelcomeGuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages, so the pager shows nothing instead of failing.
        if (activity.pages == null || activity.pages.size() == 0) {
            return 0;
        } else {
            return activity.pages.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(activity.pages.get(position), 0);
        // Returning the view itself is what allows isViewFromObject to compare by identity.
        return activity.pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are removed by position, so the pages list must not change while the pager is
        // showing them.
        container.removeView(activity.pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
