/*
 * Starts detection on the activity, then shows the first detection step with 10L as the second
 * argument.
 */
package com.ixdario.authentication.ui;

class StartLivenessRunnable implements Runnable {
    final FaceLiveDetectActivity activity;

    StartLivenessRunnable(FaceLiveDetectActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.startDetection();
        // The step is shown only when the overlay's step list exists; otherwise detection starts
        // without showing one.
        if (activity.stepOverlay.detectionSteps != null) {
            activity.showStep(activity.stepOverlay.detectionSteps.get(0), 10L);
        }
    }
}
