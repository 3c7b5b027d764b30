/*
 * Runnable that reports one liveness detection failure to the activity's result tracker. It tags
 * the entry with the activity's current session tag and records the failure constant's enum name
 * as the value.
 */
package com.ixdario.authentication.ui;

import com.megvii.livenessdetection.Detector.DetectionFailedType;

class ActionEventRunnable implements Runnable {
    final FaceLiveDetectActivity activity;
    final DetectionFailedType failure;

    ActionEventRunnable(FaceLiveDetectActivity activity, DetectionFailedType failure) {
        this.activity = activity;
        this.failure = failure;
    }

    @Override
    public void run() {

        activity.resultTracker.record(activity.sessionTag, failure.name());
    }
}
