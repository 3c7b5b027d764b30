/*
 * Animation listener whose only effect is to make the activity's timeout layout visible once the
 * animation ends. The start and repeat callbacks do nothing, so the layout changes only after the
 * animation finishes.
 */
package com.ixdario.authentication.ui;

import android.view.View;
import android.view.animation.Animation;

class ShowViewAnimationListener implements Animation.AnimationListener {
    final FaceLiveDetectActivity activity;

    ShowViewAnimationListener(FaceLiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {


    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.timeoutLayout.setVisibility(View.VISIBLE);
    }
}
