/*
 * Click handler on the welcome guide that opens NoRealNameActivity on top of WelcomeGuideActivity;
 * the guide is not finished, so going back returns to it.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.view.View;

class NoRealNameClickListener implements View.OnClickListener {
    final WelcomeGuideActivity activity;

    NoRealNameClickListener(WelcomeGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, NoRealNameActivity.class);
        activity.startActivity(intent);
    }
}
