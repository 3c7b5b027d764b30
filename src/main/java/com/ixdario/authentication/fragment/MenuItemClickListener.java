/*
 * Opens a screen for HomeFragment's menu items by adapter position: position 0 opens
 * PoiKeywordSearchActivity and position 3 opens AboutActivity. Clicks at any other position do
 * nothing, so reordering the menu adapter changes which item opens which screen.
 */
package com.ixdario.authentication.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixdario.authentication.ui.AboutActivity;
import com.ixdario.authentication.ui.PoiKeywordSearchActivity;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final HomeFragment fragment;

    MenuItemClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 3) {
            Intent intent = new Intent(fragment.getActivity(), AboutActivity.class);
            fragment.startActivity(intent);
        }
        if (position == 0) {
            Intent itnt = new Intent(fragment.getActivity(), PoiKeywordSearchActivity.class);
            fragment.startActivity(itnt);
        }
    }
}
