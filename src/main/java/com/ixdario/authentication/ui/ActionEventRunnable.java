package com.ixdario.authentication.ui;

class ActionEventRunnable implements Runnable {
    final FaceLiveDetectActivity activity;
    final com.megvii.livenessdetection.e paramAdd;

    ActionEventRunnable(FaceLiveDetectActivity activity, com.megvii.livenessdetection.e paramAdd) {
        this.activity = activity;
        this.paramAdd = paramAdd;
    }

    @Override
    public void run() {

        activity.resultTracker.record(activity.sessionTag, paramAdd.name());
    }
}
