/*
 * Copies HomeFragment's gridView height and width into the fragment, then sends a what-1 message
 * to the fragment's handler.
 */
package com.ixdario.authentication.fragment;

import android.os.Message;

class ViewSizeTask implements Runnable {
    final HomeFragment homeFragment;

    ViewSizeTask(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void run() {
        // getHeight and getWidth return 0 until the view has been laid out, so the sizes are real
        // only if this runs after layout.
        homeFragment.gridHeight = homeFragment.gridView.getHeight();
        homeFragment.gridWidth = homeFragment.gridView.getWidth();
        Message msg = new Message();
        msg.what = 1;
        homeFragment.handler.sendMessage(msg);
    }
}
