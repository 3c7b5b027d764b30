/*
 * Click handler for the refresh icon. Each tap calls loadUserInfo, which shows the progress dialog
 * and sends a new request.
 */
package com.ixdario.authentication.fragment;

import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener {
    final SetFragment fragment;

    RefreshClickListener(SetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadUserInfo();
    }
}
