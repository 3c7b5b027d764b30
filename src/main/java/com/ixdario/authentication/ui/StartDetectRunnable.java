/*
 * Runnable that has the activity's step overlay prepare its step views before detection steps are
 * shown.
 */
package com.ixdario.authentication.ui;

class StartDetectRunnable implements Runnable {
    final FaceLiveDetectActivity activity;

    StartDetectRunnable(FaceLiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.stepOverlay.prepareStepViews();
    }
}
