/*
 * Starts a live-detection pass: it hides the progress hint, shows and animates the digits view,
 * begins detection, then schedules the pass to end.
 */
package com.ixdario.authentication.ui;

import android.view.View;

class ScanStartRunnable implements Runnable {
    final ElvetiaLiveDetectActivity activity;

    ScanStartRunnable(ElvetiaLiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressHintTextView.setVisibility(View.INVISIBLE);
        activity.digitsTextView.setVisibility(View.VISIBLE);
        activity.digitsTextView.startAnimation();
        activity.startLivingDetection();

        // Posting a ScanDelayRunnable on the activity's handler ends detection 4000 ms later, a
        // four-second window.
        activity.handler.postDelayed(new ScanDelayRunnable(this), 4000);
    }
}
