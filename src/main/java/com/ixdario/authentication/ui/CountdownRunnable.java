/*
 * Runnable that shows the remaining detection time on the activity's timeout text, and it must run
 * on the UI thread because it updates a view.
 */
package com.ixdario.authentication.ui;

class CountdownRunnable implements Runnable {
    final FaceLiveDetectActivity activity;
    final long countDownSeconds;

    CountdownRunnable(FaceLiveDetectActivity activity, long timeLeft) {
        this.activity = activity;
        this.countDownSeconds = timeLeft;
    }

    @Override
    public void run() {
        // The millisecond value is divided by 1000 with integer truncation, so 9500 displays "9".
        activity.timeoutText.setText("" + countDownSeconds / 1000);
    }
}
