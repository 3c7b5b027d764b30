package com.ixdario.authentication.ui;

class ActionEventRunnable implements Runnable {
    final FaceLiveDetectActivity activity;
    final com.megvii.livenessdetection.e failure;

    ActionEventRunnable(FaceLiveDetectActivity activity, com.megvii.livenessdetection.e failure) {
        this.activity = activity;
        this.failure = failure;
    }

    @Override
    public void run() {

        activity.resultTracker.record(activity.sessionTag, failure.name());
    }
}
