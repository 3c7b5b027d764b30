package com.ixdario.authentication.ui;

import com.megvii.livenessdetection.Detector.DetectionFailedType;

class ActionEventRunnable implements Runnable {
    final FaceLiveDetectActivity activity;
    final DetectionFailedType paramAdd;

    ActionEventRunnable(FaceLiveDetectActivity activity, DetectionFailedType paramAdd) {
        this.activity = activity;
        this.paramAdd = paramAdd;
    }

    @Override
    public void run() {

        activity.resultTracker.record(activity.sessionTag, paramAdd.name());
    }
}
