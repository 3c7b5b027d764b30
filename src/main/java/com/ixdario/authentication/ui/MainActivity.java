/*
 * Hosts a three-tab bottom navigation (home, footprints, personal). initBottomNavigation builds
 * the bar, makes a fragment list in the same order as the tabs, puts the home fragment in place,
 * and only then registers the tab listener. On each selection the other two fragments are removed
 * and the chosen one is shown, being added first if needed. FLAG_SECURE is set on the window, and
 * the back key closes every activity registered with AgentApplication.
 */
package com.ixdario.authentication.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;
import com.ixdario.authentication.fragment.HomeFragment;
import com.ixdario.authentication.fragment.LoginFragment;
import com.ixdario.authentication.fragment.SetFragment;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements BottomNavigationBar.OnTabSelectedListener {

    /* 底部导航栏 */
    public BottomNavigationBar bottomNavigationBar;

    /* Fragment */
    public HomeFragment homeFragment;

    /**
     * Index i holds the fragment for tab i; onTabSelected relies on this order.
     */
    private ArrayList fragments;

    /* 初始化导航栏视图 */
    private void initBottomNavigation() {
        // Created before the list, so buildFragmentList and showHomeFragment use the same
        // instance.
        homeFragment = HomeFragment.newInstance("主页");

        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);

        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        new TextBadgeItem()
                .setBorderWidth(4)
                .setBackgroundColor(Color.RED)
                .setText("5")
                .setHideOnSelect(true);

        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.ic_home_white_24dp, "主页").setActiveColorResource(R.color.orange))
                .addItem(new BottomNavigationItem(R.mipmap.ic_tv_white_24dp, "足迹").setActiveColorResource(R.color.brown))
                .addItem(new BottomNavigationItem(R.mipmap.ic_videogame_asset_white_24dp, "个人").setActiveColorResource(R.color.grey))
                .initialise();

        fragments = buildFragmentList();
        // replace puts home into layFrame directly, since the listener is not set yet when the bar
        // is initialised.
        showHomeFragment();

        // Registered last, so setup itself triggers no tab transaction.
        bottomNavigationBar.setTabSelectedListener(this);
    }

    private void showHomeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layFrame, homeFragment);
        ft.commit();
    }

    private ArrayList buildFragmentList() {
        ArrayList f = new ArrayList();
        f.add(homeFragment);
        f.add(LoginFragment.newInstance("足迹"));
        f.add(SetFragment.newInstance("个人"));

        return f;
    }

    @Override
    public void onTabSelected(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // position is 0 to 2, matching the three items added above.
        Fragment fragment = (Fragment) fragments.get(position);
        switch (position) {
            case 0:
                if (fragment.isAdded()) {
                    // Removing the two other tabs means they must be added again when reselected,
                    // which the else branches do when isAdded() is false.
                    ft.remove((Fragment) fragments.get(1));
                    ft.remove((Fragment) fragments.get(2));
                    hideAllFragments(ft, fragments);
                    ft.show(fragment).commit();
                } else {
                    ft.remove((Fragment) fragments.get(1));
                    ft.remove((Fragment) fragments.get(2));
                    hideAllFragments(ft, fragments);
                    // Not yet added: it is put into layFrame and shown in the same commit.
                    ft.add(R.id.layFrame, fragment).show(fragment).commit();
                }
                break;
            case 1:
                if (fragment.isAdded()) {
                    ft.remove((Fragment) fragments.get(0));
                    ft.remove((Fragment) fragments.get(2));
                    hideAllFragments(ft, fragments);
                    ft.show(fragment).commit();
                } else {
                    ft.remove((Fragment) fragments.get(0));
                    ft.remove((Fragment) fragments.get(2));
                    hideAllFragments(ft, fragments);
                    ft.add(R.id.layFrame, fragment).show(fragment).commit();
                }
                break;
            case 2:

                if (fragment.isAdded()) {
                    ft.remove((Fragment) fragments.get(0));
                    ft.remove((Fragment) fragments.get(1));
                    hideAllFragments(ft, fragments);
                    ft.show(fragment).commit();
                } else {
                    ft.remove((Fragment) fragments.get(0));
                    ft.remove((Fragment) fragments.get(1));
                    hideAllFragments(ft, fragments);
                    ft.add(R.id.layFrame, fragment).show(fragment).commit();
                }
                break;
        }
    }

    public void hideAllFragments(FragmentTransaction ft, ArrayList fragments) {
        // Hides every non-null entry, the selected one included; the show() that follows makes
        // only that one visible.
        for (Fragment f : (ArrayList<Fragment>) fragments) {
            if (f != null) {
                ft.hide(f);
            }
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AgentApplication.getInstance().addActivity(this);

        // Marks the window secure, so Android blocks screenshots and its display on non-secure
        // screens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        initBottomNavigation();
    }


    // 按下返回键结束
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Closes every activity registered with AgentApplication, not just this one.
            AgentApplication.getInstance().finishAll();
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
