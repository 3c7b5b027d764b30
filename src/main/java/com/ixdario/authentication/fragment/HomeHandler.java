/*
 * Handles UI-thread messages for HomeFragment. Message 1 builds a MainGridAdapter from the
 * fragment's stored grid width and height and sets it on the grid; other codes are ignored.
 */
package com.ixdario.authentication.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixdario.authentication.widget.MainGridAdapter;

class HomeHandler extends Handler {
    final HomeFragment fragment;

    HomeHandler(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            MainGridAdapter adapter = new MainGridAdapter(fragment.getActivity(), fragment.gridWidth, fragment.gridHeight);
            fragment.gridView.setAdapter(adapter);
        }
    }
}
