package com.ixdario.authentication.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class GuidePagerAdapter extends android.support.v4.view.bo {
    final WelcomeGuideActivity activity;

    GuidePagerAdapter(WelcomeGuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int a() {
        if (activity.pages == null || activity.pages.size() == 0) {
            return 0;
        } else {
            return activity.pages.size();
        }
    }

    @Override
    public Object a(ViewGroup container, int position) {
        ((ViewPager) container).addView(activity.pages.get(position), 0);
        return activity.pages.get(position);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView(activity.pages.get(position));
    }

    @Override
    public boolean a(View view, Object object) {
        return view == object;
    }
}
