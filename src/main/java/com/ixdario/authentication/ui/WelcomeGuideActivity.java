/*
 * First-run guide that shows three inflated layouts in a ViewPager with a row of indicator dots.
 * The dot for the current page is disabled and the others enabled. Reaching the last page wires
 * its start image to a NoRealNameClickListener. Leaving the screen for any reason records
 * "firstOpen" as true in the "open" preferences and finishes, which is how SplashActivity knows
 * the guide was seen.
 */
package com.ixdario.authentication.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdario.authentication.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    List<View> pages;
    private ImageView[] dotImages;
    private int currentPage;

    /**
     * Ignores out-of-range or unchanged positions. For example, moving from page 0 to 1 disables
     * dot 1, re-enables dot 0 and sets currentPage to 1.
     */
    private void setCurrentDot(int position) {
        if ((position <= (pages.size() - 1)) && position >= 0 && currentPage != position) {
            dotImages[position].setEnabled(false);
            dotImages[currentPage].setEnabled(true);
            currentPage = position;
        }
    }

    /**
     * Must run before initDots, which sizes the dot array from pages.
     */
    private void initPages() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pages = new ArrayList();
        pages.add(inflater.inflate(R.layout.new_one, null));
        pages.add(inflater.inflate(R.layout.new_two, null));
        pages.add(inflater.inflate(R.layout.new_three, null));
        pagerAdapter = new GuidePagerAdapter(this);
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    private void initDots() {
        LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.llayout);
        dotImages = new ImageView[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            // Assumes the indicator layout has at least one ImageView child per page, in page
            // order.
            dotImages[i] = (ImageView) indicatorLayout.getChildAt(i);
            dotImages[i].setEnabled(true);
        }
        currentPage = 0;
        // Starts with page 0's dot disabled to mark it as current.
        dotImages[currentPage].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentDot(position);
        // The start listener is attached each time the last page is selected, replacing any
        // earlier one on that view.
        if (position == (pages.size() - 1)) {
            ImageView btnNoRealName = (ImageView) pages.get(position).findViewById(R.id.iv_start);
            btnNoRealName.setOnClickListener(new NoRealNameClickListener(this));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        initPages();
        initDots();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sp = WelcomeGuideActivity.this.getSharedPreferences("open", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Set on every pause, not only after the last page, so backing out of the guide also
        // counts as having seen it.
        editor.putBoolean("firstOpen", true);
        editor.commit();
        finish();
    }

}
