/*
 * Counts down on RegisterActivity's get-code button, showing the whole seconds left with an "s"
 * suffix on each tick. When time runs out, it puts the resend label back and makes the button
 * clickable again.
 */
package com.ixdario.authentication.ui;

import android.os.CountDownTimer;

class RegisterCountdownTimer extends CountDownTimer {
    public RegisterCountdownTimer(RegisterActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59800 ms left shows as "59s".
        activity.getCodeButton.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        activity.getCodeButton.setText("重新发送验证码");
        activity.getCodeButton.setClickable(true);
    }

    final RegisterActivity activity;

}
