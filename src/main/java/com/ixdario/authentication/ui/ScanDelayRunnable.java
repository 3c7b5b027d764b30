/*
 * Delayed task that ends live detection on the activity reached through the ScanStartRunnable that
 * scheduled it.
 */
package com.ixdario.authentication.ui;

class ScanDelayRunnable implements Runnable {
    final ScanStartRunnable parent;

    ScanDelayRunnable(ScanStartRunnable scanStartRunnable) {
        this.parent = scanStartRunnable;
    }

    @Override
    public void run() {
        parent.activity.finishLivingDetection();
    }
}
