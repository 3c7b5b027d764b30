/*
 * Shows HomeFragment's remaining countdown in whole seconds on timerView and clears the text when
 * time runs out.
 */
package com.ixdario.authentication.fragment;

import android.os.CountDownTimer;

class QCodeCountdownTimer extends CountDownTimer {
    final HomeFragment fragment;

    public QCodeCountdownTimer(HomeFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.timerView.setText("");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59500 ms remaining shows as 59.
        fragment.timerView.setText(millisUntilFinished / 1000 + "");
    }
}
