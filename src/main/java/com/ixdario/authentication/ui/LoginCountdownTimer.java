/*
 * Counts down on a LoginMessageHintActivity's timerText, showing the whole seconds left on each
 * tick and "0" when time runs out.
 */
package com.ixdario.authentication.ui;

import android.os.CountDownTimer;

class LoginCountdownTimer extends CountDownTimer {
    public LoginCountdownTimer(LoginMessageHintActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 4999 ms left shows as "4".
        activity.timerText.setText(millisUntilFinished / 1000 + "");
    }

    @Override
    public void onFinish() {
        activity.timerText.setText("0");
    }

    final LoginMessageHintActivity activity;

}
